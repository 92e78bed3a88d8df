/*
 * Payment-choice screen that takes order details as intent extras, shows the product name and
 * amount, and lets the user pay through Alipay or WeChat or back out. Each path reports its
 * outcome to ChannelUtils.onPayRespone as a JSON string with result, orderId and payType. result
 * is 1 on Alipay success and -1 on failure or back. The WeChat path first asks PayData for signed
 * prepay fields, then sends a PayReq through the WeChat SDK. showTip and getActivity both work
 * through the static appObj.
 */
package com.lorranor.zhanguo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorranor.sdk.ChannelUtils;
import com.lorranor.zhanguo.zhifubao.Alipay;
import com.lorranor.zhanguo.zhifubao.OnPayListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class payActivity extends Activity {

	private String productDes;
	private String orderid;
	private String chargeNum;
	private String productName;
	private String cp_order;
	private String ali_order;
	private String attach;

	private Float price = 0f;

	/**
	 * Set in onCreate and never cleared, so it points to the most recently created instance even
	 * after that one has finished.
	 */
	private static payActivity appObj = null;

	TextView pname;
	TextView money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(DynamicResource.payview);

		appObj = payActivity.this;

		RelativeLayout wxLayout = findViewById(DynamicResource.wxrelativeLayout);
		RelativeLayout alipay = findViewById(DynamicResource.alipayrelativeLayout);
		ImageView back = findViewById(DynamicResource.back);
		pname = findViewById(DynamicResource.pname);
		money = findViewById(DynamicResource.money);
		wxLayout.setOnClickListener(mylistener);
		alipay.setOnClickListener(mylistener);
		back.setOnClickListener(mylistener);

		// A missing extra leaves its field null. chargeNum is later parsed as a number by both
		// payment paths.
		Intent i = getIntent();
		productDes = i.getStringExtra("productDes");
		orderid = i.getStringExtra("orderId");
		chargeNum = i.getStringExtra("chargeNum");
		productName = i.getStringExtra("productName");
		cp_order = i.getStringExtra("cp_order");
		ali_order = i.getStringExtra("ali_order");
		attach = i.getStringExtra("attach");
		pname.setText(productName);
		money.setText(chargeNum);
	}

	/**
	 * One listener serves all three clickable views and tells them apart by view id.
	 */
	View.OnClickListener mylistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getId() == DynamicResource.alipayrelativeLayout) {
				Alipay alipay = new Alipay();
				alipay.startPay(ali_order, productName, productDes, chargeNum,
						orderid, onAlipay);
			} else if (v.getId() == DynamicResource.wxrelativeLayout) {
				JSONObject payData = new JSONObject();
				try {
					payData.put("appid", "YOUR_WECHAT_APP_ID");
					payData.put("body", productDes);
					payData.put("orderid", orderid);
					// chargeNum must be a whole number; it is multiplied by 100 and sent as a
					// string, so "6" becomes "600". "6.5" or null makes parseInt throw
					// NumberFormatException, which the JSONException catch does not handle.
					int pay = Integer.parseInt(chargeNum);
					payData.put("money", pay * 100 + "");
					payData.put("attach", attach);
					payData.put("acctype", "wx");
					payData.put("appv", "app");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				PayData.getWechatPayData(payData, new PayDataCallBack() {

					@Override
					public void getPayDataResult(int n, String ret) {
						// Only result code 0 leads to a payment request; any other n is ignored
						// without feedback.
						if (n == 0) {
							Log.e("zhanguo", "result = " + ret);
							String prepay_id = "";
							String noncestr = "";
							String timestamp = "";
							String sign = "";
							try {
								JSONObject data = new JSONObject(ret);
								int r = data.getInt("ret");
								// A nonzero "ret" stops here with a toast. If parsing throws
								// instead, the four fields stay empty strings and the request
								// below is still sent.
								if (r != 0) {
									showTip("获取sign失败");
									return;
								}
								prepay_id = data.getString("prepay_id");
								noncestr = data.getString("noncestr");
								timestamp = data.getString("timestamp");
								sign = data.getString("sign");
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							IWXAPI msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
							msgApi.registerApp("YOUR_WECHAT_APP_ID");
							PayReq request = new PayReq();
							request.appId = "YOUR_WECHAT_APP_ID";
							request.partnerId = "YOUR_WECHAT_PARTNER_ID";
							request.prepayId = prepay_id;
							request.packageValue = "Sign=WXPay";
							request.nonceStr = noncestr;
							request.timeStamp = timestamp;
							request.sign = sign;
							msgApi.sendReq(request);
						}
					}
				});
				
			} else if (v.getId() == DynamicResource.back) {
				// Backing out is reported as result -1 for this order before the screen closes.
				String result = String.format(
						"{\"result\":\"%d\",\"orderId\":\"%s\",\"payType\":\"%d\"}",
						-1, orderid, 4);
				ChannelUtils.onPayRespone(result);
				finish();
			}
		}
	};

	/**
	 * The message is always shown as a toast. Success reports result 1 and closes the screen.
	 * Failure reports -1 but leaves the screen open, so the payment buttons stay usable.
	 */
	OnPayListener onAlipay = new OnPayListener() {
		@Override
		public void payResult(boolean result, String msg) {
			showTip(msg);
			price = Float.parseFloat(chargeNum);
			if (result) {
				String response = String.format(
						"{\"result\":\"%d\",\"orderId\":\"%s\",\"payType\":\"%d\"}",
						1, orderid, 4);
				ChannelUtils.onPayRespone(response);
				finish();
			} else {
				String response = String.format(
						"{\"result\":\"%d\",\"orderId\":\"%s\",\"payType\":\"%d\"}",
						-1, orderid, 4);
				ChannelUtils.onPayRespone(response);
			}

		}
	};

	/**
	 * Returns the latest created instance, or null if none has been created yet.
	 */
	public static payActivity getActivity() {
		return appObj;
	}

	/**
	 * Posts the toast to the UI thread through appObj, so payment callbacks on other threads can
	 * call it. It shows on the latest instance, which need not be this one.
	 */
	private void showTip(final String msg) {
		appObj.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(appObj, msg, Toast.LENGTH_SHORT).show();

			}
		});
	}

}
