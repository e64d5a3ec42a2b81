package com.soldetra.soldetra.user;

/**
 * 定义业务操作的结果的回调接口
 */
public interface ResultCallback {

	/**
	 * 结果回调函数
	 * @param result 
	 *   0表示成功，非0表示失败
	 */
	void callBack(int result);
}
