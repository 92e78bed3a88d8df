/*
 * Checks the pay screen and the web page screen under Robolectric, reading outcomes from
 * ChannelUtils.result, the latest toast or dialog, started intents and isFinishing. Every pay
 * screen comes from pay(), which also clears the static result so one test's value cannot satisfy
 * another's assert. The WeChat path runs end to end against a local HttpServer set as the pay-data
 * URL, which records the posted order; web links go straight to the WebView's client.
 */
package com.lorranor.zhanguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.lorranor.sdk.ChannelAndroid;
import com.lorranor.sdk.ChannelUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

	/**
	 * What the pay screen hands to ChannelUtils for order o1 when payment fails or is abandoned.
	 */
	private static final String FAILED = "{\"result\":\"-1\",\"orderId\":\"o1\",\"payType\":\"4\"}";
	private static final String PAGE = "https://pay.example/o1";
	private static final String WX = "weixin://wap/pay?";
	private static final String ALI = "alipays:";

	/**
	 * Body last received by the local server, written on its handler thread.
	 */
	private String order;

	private static payActivity pay() {
		ChannelUtils.result = null;
		// chargeNum 6 is shown on screen and reaches the server as money 600.
		Intent intent = new Intent().putExtra("productName", "元宝").putExtra("chargeNum", "6").putExtra("orderId", "o1");
		return Robolectric.buildActivity(payActivity.class, intent).setup().get();
	}

	private void payByWechat(String answer) throws Exception {
		// Port 0 lets the system pick a free port, read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			order = new Scanner(exchange.getRequestBody()).useDelimiter("\\A").next();
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(answer.getBytes());
			exchange.close();
		});
		server.start();
		ChannelAndroid.getPaydataUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		// Joining PayData's thread means the answer was handled before the server stops.
		Example.clickAndWait(pay().findViewById(DynamicResource.wxrelativeLayout));
		server.stop(0);
	}

	@Test
	public void payScreenShowsProductAndPrice() {
		payActivity activity = pay();
		assertEquals("元宝", activity.pname.getText().toString());
		assertEquals("6", activity.money.getText().toString());
	}

	@Test
	public void backHandsFailureAndCloses() {
		payActivity activity = pay();
		// A newer screen shows back closes the screen it belongs to, not the latest one.
		payActivity newer = pay();
		activity.findViewById(DynamicResource.back).performClick();
		assertEquals(FAILED, ChannelUtils.result);
		assertTrue(activity.isFinishing());
		assertFalse(newer.isFinishing());
	}

	@Test
	public void alipayHandsFailureAndStaysOrSuccessAndCloses() throws Exception {
		payActivity activity = pay();
		Example.clickAndWait(activity.findViewById(DynamicResource.alipayrelativeLayout));
		assertEquals(FAILED, ChannelUtils.result);
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// A newer screen exists before the success call, so closing proves it hits the listener's
		// own screen; pay() also clears the result.
		pay();
		activity.onAlipay.payResult(true, "ok");
		// The only -1 in FAILED is the result value, so this expects the same order with result 1.
		assertEquals(FAILED.replace("-1", "1"), ChannelUtils.result);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wechatPostsOrderAndSendsPayReqOrShowsFailure() throws Exception {
		payByWechat("{\"ret\":0,\"prepay_id\":\"wx1\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");
		assertTrue(order, order.contains("\"orderid\":\"o1\",\"money\":\"600\""));
		// The WeChat SDK logs sendReq under this tag once a ret 0 answer has produced a pay
		// request.
		assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").toString().contains("sendReq"));
		// An answer with ret 1 and no sign fields ends in the failure toast.
		payByWechat("{\"ret\":1}");
		assertEquals("获取sign失败", ShadowToast.getTextOfLatestToast());
	}

	private static SwitchActivity web(String url) {
		return Robolectric.buildActivity(SwitchActivity.class, new Intent().putExtra("url", url)).setup().get();
	}

	private static WebView webView(Activity activity) {
		return activity.findViewById(DynamicResource.change_view_id);
	}

	private static boolean open(Activity activity, String url) {
		// True means the client took the URL itself; false lets the WebView load it.
		return shadowOf(webView(activity)).getWebViewClient().shouldOverrideUrlLoading(null, url);
	}

	@Test
	public void webPageLoadsWebUrlAndClosesWithoutOne() {
		assertEquals(PAGE, shadowOf(webView(web(PAGE))).getLastLoadedUrl());
		// No URL, or a non-web one such as file:, closes the page screen at once.
		assertTrue(web(null).isFinishing());
		assertTrue(web("file:///p").isFinishing());
	}

	@Test
	public void payLinksGoOutOrWarnWithoutAppAndWebLinksLoadInPlace() {
		SwitchActivity activity = web(PAGE);
		for (String url : new String[] { WX, ALI }) {
			assertTrue(open(activity, url));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW + url, intent.getAction() + intent.getDataString());
		}
		assertFalse(open(activity, PAGE));
		// Other schemes are handled but start nothing.
		assertTrue(open(activity, "tel:10086"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// From here starting an activity that no app resolves throws, as on a phone without WeChat
		// or Alipay.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		open(activity, WX);
		assertEquals("未检测到微信客户端，请安装后重试。", ShadowToast.getTextOfLatestToast());
		open(activity, ALI);
		assertEquals("未检测到支付宝客户端，请安装后重试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void backToAppClosesWebPage() {
		SwitchActivity activity = web(PAGE);
		((SwitchActivity.WebAppInterface) shadowOf(webView(activity)).getJavascriptInterface("Android")).backToApp();
		assertTrue(activity.isFinishing());
	}
}
