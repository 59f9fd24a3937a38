/*
 * Decodes a REPLY_BLOG_ACK reply. Header lines before ContentLength fill the inherited command,
 * from, expires, userId and contentLength fields through parseValue, and the lines after it are
 * rejoined as the XML body. From the first Return element it reads ErrorId, with None mapped to
 * null, then ErrorInfo and SubBlogId; subBlogId stays null when no Return element is present.
 */
package com.hs.blog;

import com.hs.base.BaseMessage;
import com.hs.util.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReplyBlogAck extends BaseMessage {
	public final String ackCommand = "REPLY_BLOG_ACK";
	
	public String subBlogId;

	public ReplyBlogAck() {
		this.subBlogId = null;
	}

	/**
	 * Gives the value only when the line has exactly one colon; "From:srv" gives "srv", and
	 * "From:a:b" gives null.
	 */
	private String parseValue(String msg) {
		String value = null;
		if (null != msg) {
			String[] strarray = msg.split(":");
			if (2 == strarray.length) {
				value = strarray[1];
			}
		}
		return value;
	}

	public void parseResponse(String data) {
		if (null != data) {
			String[] lines = data.split("\n");

			String content = null;

			boolean isContent = false;

			// Header lines come first; every line after ContentLength belongs to the XML body
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i];
				// Body lines are rejoined with "\n", with no newline after the last one; the lines
				// "<a>" and "</a>" become "<a>\n</a>".
				if (isContent) {
					if (null != content) {
						content += "\n" + line;
					} else {
						content = line;
					}
				} else {
					if (line.indexOf("Command:") >= 0) {
						command = parseValue(line);
					} else if (line.indexOf("From:") >= 0) {
						from = parseValue(line);
					} else if (line.indexOf("Expries:") >= 0) {
						expires = Integer.parseInt(parseValue(line));
					} else if (line.indexOf("UserId:") >= 0) {
						userId = parseValue(line);
					} else if (line.indexOf("ContentLength:") >= 0) {
						contentLength = Integer.parseInt(parseValue(line));
						isContent = true;
					}
				}
			}

			// 解析Content数据
			XmlParser xmlParser = new XmlParser();

			// 解析XMl返回值
			Document xmlRet = xmlParser.parse(content);

			NodeList xml_Returns = xmlRet.getElementsByTagName("Return");
			if (0 < xml_Returns.getLength()) {
				Element xml_Return = (Element) xml_Returns.item(0);

				errorId = xmlParser.getTagValue(xml_Return, "ErrorId");
				if (null != errorId && errorId.equals("None")) {
					errorId = null;
				}
				errorInfo = xmlParser.getTagValue(xml_Return, "ErrorInfo");
				
				this.subBlogId = xmlParser.getTagValue(xml_Return, "SubBlogId");
			}
		}
	}
}
