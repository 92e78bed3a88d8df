/*
 * Keeps only the latest pay result; each call overwrites the previous one.
 */
package com.lorranor.sdk;

public class ChannelUtils {
	// the last pay result, read by the game that started payActivity
	public static String result;

	public static void onPayRespone(String result) {
		ChannelUtils.result = result;
	}
}
