/*
 * Reads the reply to a MODI_STEP request. Header rows up to ContentLength fill command, from,
 * expires, userId and contentLength, later rows form an XML body, and only ErrorId and ErrorInfo
 * are taken from its first Return element, with "None" stored as null.
 */
package com.hs.response.step;

import com.hs.base.BaseMessage;
import com.hs.util.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ModifyStepAck extends BaseMessage {
	public final String ackCommand = "MODI_STEP_ACK";

	/**
	 * Returns the text after a single colon, else null, so "From:a:b" yields null.
	 */
	private String parseValue(String text) {
		if (text == null)
			return null;
		String temp[] = text.split(":");
		if (temp.length == 2) {
			return temp[1];
		} else
			return null;
	}

	public void parseResponse(String resp) {
		if (resp != null) {
			String temp[] = resp.split("\n");
			boolean isStartBody = false;
			String text = null;
			for (int i = 0; i < temp.length; i++) {
				String row = temp[i];
				if (isStartBody) {
					if (text != null)
						text += "\n" + row;
					else
						text = row;
				} else {

					if (row.indexOf("Command:") >= 0) {
						command = parseValue(row);
					} else if (row.indexOf("From:") >= 0) {
						from = parseValue(row);
					} else if (row.indexOf("Expries:") >= 0) {
						// A missing or non-numeric value here throws out of parseResponse.
						expires = Integer.parseInt(parseValue(row));
					} else if (row.indexOf("UserId:") >= 0) {
						userId = parseValue(row);
					} else if (row.indexOf("ContentLength:") >= 0) {
						// Rows after this one, not this one, make up the body.
						isStartBody = true;
						contentLength = Integer.parseInt(parseValue(row));
					}
				}
			}

			XmlParser parser = new XmlParser();
			Document doc = parser.parseDocument(text);

			NodeList items = doc.getElementsByTagName("Return");
			if (items.getLength() > 0) {
				Element ele = (Element) items.item(0);
				errorId = parser.getElementText(ele, "ErrorId");
				if (errorId != null && errorId.equals("None"))
					errorId = null;

				errorInfo = parser.getElementText(ele, "ErrorInfo");
			}

		}
	}

}
