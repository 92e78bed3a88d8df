/*
 * Runs one pay or web page screen under Robolectric, set up only from system properties, and
 * prints what the player would see and what the game gets back. A url property opens the web page
 * screen, otherwise the pay screen opens; an optional click property names a view id to press.
 * clickAndWait presses a view and waits for the threads the press starts, so callers, the tests
 * included, can check results right after.
 */
package com.lorranor.zhanguo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.lorranor.sdk.ChannelAndroid;
import com.lorranor.sdk.ChannelUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

// The start: plays the game (see README).
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		ChannelAndroid.getPaydataUrl = System.getProperty("paydataUrl");
		Intent intent = new Intent();
		// An unset property becomes a null extra, which getStringExtra reads the same as a missing
		// key.
		for (String key : new String[] { "url", "productName", "productDes", "chargeNum", "orderId", "ali_order", "attach", "cp_order" }) {
			intent.putExtra(key, System.getProperty(key));
		}
		boolean web = intent.getStringExtra("url") != null;
		Class<? extends Activity> screen = web ? SwitchActivity.class : payActivity.class;
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		String click = System.getProperty("click");
		if (click != null) {
			clickAndWait(activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName())));
		}
		if (web) {
			System.out.println("page: " + shadowOf((WebView) activity.findViewById(DynamicResource.change_view_id)).getLastLoadedUrl());
		} else {
			System.out.println("screen: " + ((payActivity) activity).pname.getText() + ", " + ((payActivity) activity).money.getText());
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("result to the game: " + ChannelUtils.result);
		System.out.println("closed: " + activity.isFinishing());
	}

	// clicks, waits for the threads that the click starts, then runs what they posted
	static void clickAndWait(View view) throws InterruptedException {
		// Snapshot of live threads, so only threads started by the click are joined below.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		view.performClick();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				// Each new thread gets at most 10 seconds; one still running after that is left
				// behind.
				thread.join(10000);
			}
		}
		// Runs what the threads posted to the main looper, so its effects are visible when this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
