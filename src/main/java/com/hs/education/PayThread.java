/*
 * Runs the payment SDK call on its own thread with the order info, then posts the returned result
 * string to the activity's handler as what 901.
 */
package com.hs.education;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

class PayThread extends Thread {
	final BuyActivity activity;
	private final String orderInfo;
	private final String inviteString;

	PayThread(BuyActivity activity, String orderInfo,
			String inviteString) {

		this.activity = activity;
		this.orderInfo = orderInfo;
		this.inviteString = inviteString;
	}

	@Override
	public void run() {
		// 构造支付对象
		com.alipay.android.app.sdk.a alipay = new com.alipay.android.app.sdk.a(this.activity, this.activity.handler);
		// 调用支付接口，获取支付结果
		String result = alipay.a(orderInfo);

		Message msg = new Message();
		msg.what = 901;
		// Order is fixed: BuyHandler reads index 0 as the payment result and index 1 as the invite
		// string.
		List resultList = new ArrayList();
		resultList.add(result);
		resultList.add(inviteString);
		msg.obj = resultList;
		this.activity.handler.sendMessage(msg);
	}

}
