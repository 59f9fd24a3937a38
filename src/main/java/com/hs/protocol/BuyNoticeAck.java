/*
 * Parses the server's reply to a buy notice, which is a text header of "Name:value" lines followed
 * by an XML body. parseResponse fills the inherited header fields from the lines up to
 * ContentLength, using parseValue on each one. It then reads ErrorId and ErrorInfo from the first
 * Return element of the body.
 */
package com.hs.protocol;

import com.hs.base.BaseMessage;
import com.hs.util.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BuyNoticeAck extends BaseMessage {
	public final String ackType = "BUY_NOTICE_ACK";

	/**
	 * Returns the text after the single colon, untrimmed, so "UserId: 42" gives " 42". Null input,
	 * no colon, or more than one colon (as in "From:a:b") gives null.
	 */
	private String parseValue(String value) {
		String value_return = null;
		if (value != null) {
			String[] arrayValue = value.split(":");
			if (arrayValue.length == 2) {
				value_return = arrayValue[1];
			}
		}
		return value_return;
	}

	public void parseResponse(String strResponse) {
		if (strResponse == null)
			return;

		String[] arrayResponse = strResponse.split("\n");
		int nLengthResposne = arrayResponse.length;
		String bodyResopne = null;
		boolean bFoundContentLength = false;
		for (int i = 0; i < nLengthResposne; i++) {
			String temp = arrayResponse[i];
			// After the ContentLength line, every later line, blank ones included, is rejoined
			// with "\n" into the body, and header names inside the body are no longer matched.
			if (bFoundContentLength) {
				if (bodyResopne != null) {
					bodyResopne += "\n" + temp;
				} else
					bodyResopne = temp;

				continue;
			}
			if (temp.indexOf("Command:") >= 0) {
				command = parseValue(temp);
			} else if (temp.indexOf("From:") >= 0) {
				from = parseValue(temp);
			} else if (temp.indexOf("Expries:") >= 0) {
				String szExpires = parseValue(temp);
				expires = Integer.parseInt(szExpires);
			} else if (temp.indexOf("UserId:") >= 0) {
				userId = parseValue(temp);
			} else if (temp.indexOf("ContentLength:") >= 0) {
				String szTemp = parseValue(temp);
				contentLength = Integer.parseInt(szTemp);
				bFoundContentLength = true;
			}
		}

		XmlParser xmlParser = new XmlParser();
		Document doc = xmlParser.parseDocument(bodyResopne);
		NodeList nodes = doc.getElementsByTagName("Return");
		if (nodes.getLength() > 0) {
			Element elemReturn = (Element) nodes.item(0);
			// Get error ID
			errorId = xmlParser.getElementText(elemReturn, "ErrorId");
			if (errorId != null && errorId.equals("None")) {
				errorId = null;
			}

			// Get error information
			errorInfo = xmlParser.getElementText(elemReturn, "ErrorInfo");
		}
	}
}
