/*
 * Starts an Alipay payV2 call for orderInfo from the current payActivity on a new thread.
 */
package com.lorranor.zhanguo.zhifubao;

import com.alipay.sdk.app.PayTask;
import com.lorranor.zhanguo.payActivity;

import java.util.Map;

public class Alipay {

	// pays orderInfo through the Alipay SDK on a worker thread; resultStatus 9000 is success
	public void startPay(final String orderInfo, String subject, String body, String price, String orderId,
			final OnPayListener listener) {
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> result = new PayTask(payActivity.getActivity()).payV2(orderInfo, true);
				// A missing resultStatus also counts as failure; the listener runs on this worker
				// thread, not the main one.
				listener.payResult("9000".equals(result.get("resultStatus")), result.get("memo"));
			}
		}).start();
	}
}
