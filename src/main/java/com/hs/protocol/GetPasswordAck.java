/*
 * Parses the GET_PASSWORD reply. Header lines before ContentLength set the inherited command,
 * from, expires, userId and contentLength fields. The lines after it form an XML body, and the
 * first Return element of that body supplies errorId and errorInfo.
 */
package com.hs.protocol;

import com.hs.base.BaseMessage;
import com.hs.util.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 取回密码的回复协议类。GET_PASSWORD_ACK
 *
 */
public class GetPasswordAck extends BaseMessage
{
	public final String ackType = "GET_PASSWORD_ACK";

	/**
	 * Takes the part after the colon as it is. A line with no colon, or with several colons such
	 * as "From:a:b", yields null.
	 */
	private String parseValue(String value)
	{
		String value_return = null;
		if (value != null)
		{
			String[] arrayValue = value.split(":");
			if (arrayValue.length == 2)
			{
				value_return = arrayValue[1];
			}
		}
		return value_return;
	}

	public void parseResponse(String strResponse)
	{
		if (strResponse == null)
			return;

		String[] arrayResponse = strResponse.split("\n");
		int nLengthResposne = arrayResponse.length;
		String bodyResopne = null;
		boolean bFoundContentLength = false;
		for (int i = 0; i < nLengthResposne; i++)
		{
			String temp = arrayResponse[i];
			if (bFoundContentLength)
			{
				if (bodyResopne != null)
				{
					bodyResopne += "\n" + temp;
				}
				else
					bodyResopne = temp;
			}
			else
			{
				// Each line is matched by substring, and the first test that matches wins, so a
				// line sets at most one field. Header lines that match nothing are skipped.
				if (temp.indexOf("Command:") >= 0)
				{
					command = parseValue(temp);
				}
				else if (temp.indexOf("From:") >= 0)
				{
					from = parseValue(temp);
				}
				else if (temp.indexOf("Expries:") >= 0)
				{
					String szExpires = parseValue(temp);
					// If the value is missing, not numeric, or has a space in front,
					// Integer.parseInt throws NumberFormatException, and parseResponse stops
					// early.
					expires = Integer.parseInt(szExpires);
				}
				else if (temp.indexOf("UserId:") >= 0)
				{
					userId = parseValue(temp);
				}
				else if (temp.indexOf("ContentLength:") >= 0)
				{
					String szTemp = parseValue(temp);
					contentLength = Integer.parseInt(szTemp);
					bFoundContentLength = true;
				}
			}
		}

		XmlParser xmlParser = new XmlParser();
		Document doc = xmlParser.parseDocument(bodyResopne);
		NodeList nodes = doc.getElementsByTagName("Return");
		if (nodes.getLength() > 0)
		{
			Element elemReturn = (Element) nodes.item(0);
			// Get error ID
			errorId = xmlParser.getElementText(elemReturn, "ErrorId");
			if (errorId != null && errorId.equals("None"))
			{
				errorId = null;
			}

			// Get error information
			errorInfo = xmlParser.getElementText(elemReturn, "ErrorInfo");
		}
	}
}
