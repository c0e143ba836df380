/*
 * Callback that receives the resolved image address plus the target views, progress arc and GIF
 * flag from an IClientRequest.
 */
package com.sina.weipan.domain;

import android.widget.ImageView;

import com.sina.weipan.view.SeekArc;

import pl.droidsonroids.gif.GifImageView;

/**
 * 
 * @see IClientRequest
 *
 */
public interface IImageClientRequestCallBack {
	public void onComplete(Object realUrl,final ImageView imageView, final GifImageView gifImageView, SeekArc seekArc, boolean useGif);
}
