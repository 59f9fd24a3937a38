/*
 * Stand-in for the payment SDK's pay class that PayThread calls; the SDK itself is not rebuilt.
 * It answers every order as not paid (resultStatus 6001, cancelled by the user). Only a test's
 * own call to setPaid(true) makes it answer paid (9000); nothing in the app calls setPaid.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class a {
	private static volatile boolean paid = false;

	public a(Activity activity, Handler handler) {
	}

	public static void setPaid(boolean value) {
		paid = value;
	}

	public String a(String orderInfo) {
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
				: "resultStatus={6001};memo={cancelled};result={}";
	}
}
