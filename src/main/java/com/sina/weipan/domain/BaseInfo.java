package com.sina.weipan.domain;

import java.io.Serializable;

/**
 * Base of the domain records that lists hold and bundles carry.
 */
public class BaseInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
