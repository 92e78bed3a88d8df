/*
 * Posts an order's JSON to ChannelAndroid.getPaydataUrl and hands the server's whole answer, or
 * the error, to a PayDataCallBack.
 */
package com.lorranor.zhanguo;

import com.lorranor.sdk.ChannelAndroid;

import org.json.JSONObject;

import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

public class PayData {

	// POSTs the order to the pay-data server on a worker thread: 0 and the answer, or -1 and the error
	public static void getWechatPayData(final JSONObject payData, final PayDataCallBack callBack) {
		new Thread(new Runnable() {
			public void run() {
				try {
					URLConnection conn = new URL(ChannelAndroid.getPaydataUrl).openConnection();
					conn.setDoOutput(true);
					conn.getOutputStream().write(payData.toString().getBytes("UTF-8"));
					// The \A delimiter makes next() read the entire body; any exception, such as
					// an unset URL or an empty body, reports -1 on this same worker thread.
					callBack.getPayDataResult(0, new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
				} catch (Exception e) {
					callBack.getPayDataResult(-1, e.toString());
				}
			}
		}).start();
	}
}
