/*
 * Shows an http or https page, passed as the "url" intent extra, in a WebView and hands WeChat and
 * Alipay payment links from that page to the installed apps. onCreate configures the WebView and
 * exposes WebAppInterface to page scripts as "Android". It then checks the URL with isWebUrl and
 * loads it only if the check passes; any other launch finishes at once. The page can close the
 * activity itself by calling Android.backToApp() from JavaScript.
 */
package com.lorranor.zhanguo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class SwitchActivity extends Activity {

	private WebView mWebview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(DynamicResource.change_view_layout);
		mWebview = findViewById(DynamicResource.change_view_id);
		WebSettings webSettings = mWebview.getSettings();
		// JavaScript must be on for both the page and the "Android" bridge below, and
		// LOAD_NO_CACHE further down makes every open fetch the page from the network.
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAllowContentAccess(true);
		webSettings.setAppCacheEnabled(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(true);
		// When a setting is applied twice the last call wins, so built-in zoom ends up enabled.
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		
		// Registered before loadUrl so the first loaded page can already reach the bridge under
		// the name "Android".
		mWebview.addJavascriptInterface(new WebAppInterface(), "Android");
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		// A missing extra, or a scheme such as file: or javascript:, ends the activity without
		// loading anything.
		if (!isWebUrl(url)) {
			finish();
			return;
		}
		mWebview.loadUrl(url);
		mWebview.setWebViewClient(new WebViewClient() {
			// Returning true stops the WebView from loading the link itself, while the default
			// result lets it load in place. Only http(s) links load inside the view. WeChat pay
			// and Alipay links go to the system, and any other scheme is dropped.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 如果跳转微信类型的就打开微信系统
				if (url.startsWith("weixin://wap/pay?")) {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(SwitchActivity.this, "未检测到微信客户端，请安装后重试。", Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				// The "alipay" prefix also covers "alipays:". If no app handles the intent,
				// startActivity throws and a dialog offers to open the Alipay download page
				// instead.
				if (url.startsWith("alipays:") || url.startsWith("alipay")) {
					try {
						SwitchActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						new AlertDialog.Builder(SwitchActivity.this)
								.setMessage("未检测到支付宝客户端，请安装后重试。")
								.setPositiveButton(
										"立即安装",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Uri alipayUrl = Uri
														.parse("https://d.alipay.com");
												startActivity(new Intent(
														Intent.ACTION_VIEW,
														alipayUrl));
											}
										}).setNegativeButton("取消", null).show();

					}
					return true;

				} else if (url.startsWith("http") || url.startsWith("https")) {
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}
		});
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	public class WebAppInterface {
		@JavascriptInterface
		public void backToApp() {
			SwitchActivity.this.finish();
		}
	}
}
