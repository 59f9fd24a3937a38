/*
 * Keeps only the text between the braces after resultStatus=, so resultStatus={12};memo={x} gives
 * "12"; with no match the status stays null.
 */
package com.hs.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付结果，格式为 resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		Matcher m = Pattern.compile("resultStatus=\\{([^}]*)\\}").matcher(rawResult);
		if (m.find())
			resultStatus = m.group(1);
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
