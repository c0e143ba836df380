package com.sina.weipan.gallery;

/**
 * One picture of an IImageList; the list hands images out and takes them back by identity.
 */
public interface IImage {
}
