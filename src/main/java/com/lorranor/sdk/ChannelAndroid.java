/*
 * Holds the address PayData posts orders to, null until assigned.
 */
package com.lorranor.sdk;

public class ChannelAndroid {
	// the pay-data server's address, set by the game
	public static String getPaydataUrl;
}
