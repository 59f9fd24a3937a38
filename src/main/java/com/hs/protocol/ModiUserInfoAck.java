/*
 * Parses the MODI_USER_INFO reply. Header lines up to ContentLength fill the inherited message
 * fields, and the XML after them gives errorId and errorInfo from the first Return element. If
 * there is no Return element, both keep their earlier values.
 */
package com.hs.protocol;

import com.hs.base.BaseMessage;
import com.hs.util.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 修改用户资料的回复协议类。MODI_USER_INFO_ACK
 *
 */
public class ModiUserInfoAck extends BaseMessage {
	public final String ackType = "MODI_USER_INFO_ACK";

	/**
	 * Returns the untrimmed text after a single colon, or null otherwise; for example, "Expries:
	 * 30" gives " 30".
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
			// The ContentLength line is the boundary. From the next line on, lines are rejoined
			// with "\n" into the body and are no longer checked as headers. Without such a line,
			// the body stays null.
			if (bFoundContentLength) {
				if (bodyResopne != null) {
					bodyResopne += "\n" + temp;
				} else
					bodyResopne = temp;
			} else {
				if (temp.indexOf("Command:") >= 0) {
					command = parseValue(temp);
				} else if (temp.indexOf("From:") >= 0) {
					from = parseValue(temp);
				} else if (temp.indexOf("Expries:") >= 0) {
					String szExpires = parseValue(temp);
					// parseInt throws NumberFormatException on null, on text such as " 30" with
					// its leading space, or on any value that is not digits.
					expires = Integer.parseInt(szExpires);
				} else if (temp.indexOf("UserId:") >= 0) {
					userId = parseValue(temp);
				} else if (temp.indexOf("ContentLength:") >= 0) {
					String szTemp = parseValue(temp);
					contentLength = Integer.parseInt(szTemp);
					bFoundContentLength = true;
				}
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
