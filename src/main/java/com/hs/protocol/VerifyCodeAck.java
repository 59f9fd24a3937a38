/*
 * Parses the VERIFY_CODE reply. Header lines before ContentLength fill the inherited fields. The
 * XML body after that line gives errorId, errorInfo, and the invite string from the InvateString
 * element of the first Return element.
 */
package com.hs.protocol;

import com.hs.base.BaseMessage;
import com.hs.util.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VerifyCodeAck extends BaseMessage {
	public final String ackType = "VERIFY_CODE_ACK";
	public String inviteString = null;

	/**
	 * Keeps the text after a lone colon without trimming. Null lines, lines with no colon, and
	 * lines with several colons give null.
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

	// 解析应答
	public void parseResponse(String strResponse) {
		if (strResponse == null)
			return;

		String[] arrayResponse = strResponse.split("\n");
		int nLengthResposne = arrayResponse.length;
		String bodyResopne = null;
		boolean bFoundContentLength = false;
		for (int i = 0; i < nLengthResposne; i++) {
			String temp = arrayResponse[i];
			if (bFoundContentLength) {
				if (bodyResopne != null) {
					bodyResopne += "\n" + temp;
				} else
					bodyResopne = temp;
			} else {
				// Header names are found with indexOf anywhere in the line and are checked in this
				// order. Only the ContentLength branch switches to reading the body.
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
		}

		XmlParser xmlParser = new XmlParser();
		Document doc = xmlParser.parseDocument(bodyResopne);
		NodeList nodes = doc.getElementsByTagName("Return");
		// If there is no Return element, errorId, errorInfo and inviteString keep whatever values
		// they had before this call.
		if (nodes.getLength() > 0) {
			Element elemReturn = (Element) nodes.item(0);
			// Get error ID
			errorId = xmlParser.getElementText(elemReturn, "ErrorId");
			if (errorId != null && errorId.equals("None")) {
				errorId = null;
			}

			// Get error information
			errorInfo = xmlParser.getElementText(elemReturn, "ErrorInfo");

			// Get invitation string
			inviteString = xmlParser.getElementText(elemReturn, "InvateString");
		}
	}
}
