/*
 * Static copies of R ids by which the pay screen, its views and the web page screen's WebView are
 * found, the tests included.
 */
package com.lorranor.zhanguo;

public class DynamicResource {
	public static int change_view_layout = R.layout.change_view_layout;
	public static int change_view_id = R.id.change_view_id;
	public static int payview = R.layout.payview;
	public static int wxrelativeLayout = R.id.wxrelativeLayout;
	public static int alipayrelativeLayout = R.id.alipayrelativeLayout;
	public static int back = R.id.back;
	public static int pname = R.id.pname;
	public static int money = R.id.money;
}
