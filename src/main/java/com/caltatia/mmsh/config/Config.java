/*
 * Process-wide screen metrics held in static fields; every value stays zero until some screen
 * writes it.
 */
package com.caltatia.mmsh.config;

/**
 * 屏幕参数，由MainActivity及证件页面填写
 */
public class Config {
	public static int displayWidth;
	public static int displayHeight;
	public static int densityDpi;
	public static int heightPixels;
	public static int widthPixels;
	public static float density;
}
