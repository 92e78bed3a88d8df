package com.lorranor.sdk;

import android.app.Activity;
import android.content.Intent;

import com.lorranor.zhanguo.payActivity;

public class ChannelUtils {
	// hands the pay result to the game that started payActivity
	public static void onPayRespone(String result) {
		payActivity.getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("result", result));
	}
}
