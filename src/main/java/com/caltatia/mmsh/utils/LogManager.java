/*
 * Holds a fixed log tag and a static i method that takes a message string.
 */
package com.caltatia.mmsh.utils;

public class LogManager {
	private static final String TAG = "Babaytest";
	
	public static void i(String msg){
	}
}
