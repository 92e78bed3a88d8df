/*
 * PayData's outcome: 0 with the answer, -1 with the error text.
 */
package com.lorranor.zhanguo;

public interface PayDataCallBack {
	void getPayDataResult(int n, String ret);
}
