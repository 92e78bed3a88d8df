/*
 * Alipay's outcome as a success flag plus the memo text.
 */
package com.lorranor.zhanguo.zhifubao;

public interface OnPayListener {
	void payResult(boolean result, String msg);
}
