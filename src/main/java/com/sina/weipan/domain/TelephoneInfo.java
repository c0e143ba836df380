/*
 * Holds device SDK level, phone model and OS version strings.
 */
package com.sina.weipan.domain;

/**
 * telepone information
 * 
 * 
 */
public class TelephoneInfo extends BaseInfo {
	public String sdkVersion;
	public String phoneModel;
	public String osVersion;
}
