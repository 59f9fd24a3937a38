/*
 * Turns the reply to a DELE_FAVORITE request into header fields and error details. parseResponse
 * walks the lines in order. It matches header lines by substring and cuts out their values with
 * parseValue until a ContentLength: line. Every line after that is collected as XML, and the first
 * Return element is read from it.
 */
package com.hs.favorite;

import com.hs.base.BaseMessage;
import com.hs.util.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeleteFavoriteAck extends BaseMessage {
	public final String ackCommand;

	
	public DeleteFavoriteAck()
	{
		this.ackCommand = "DELE_FAVORITE_ACK";

	}

	/**
	 * Splits on every colon and keeps the second part only when there are exactly two parts, so a
	 * value that itself holds a colon comes back null.
	 */
	private String parseValue(String line)
	{
		String ret = null;
		if (line != null)
		{
			String strlst[] = line.split(":");
			if (strlst.length == 2)
			{
				ret = strlst[1];
			}
		}

		return ret;
	}

	public void parseResponse(String message)
	{
		if (message != null)
		{
			String lines[] = message.split("\n");
			String xml = null;
			boolean isXml = false;
			for (String line : lines)
			{
				if (isXml)
				{
					if (xml != null)
					{
						xml += "\n" + line;
					}
					else
					{
						xml = line;
					}
				}
				else
				{
					// 开始构造数据
					if (line.indexOf("Command:") >= 0)
					{
						this.command = parseValue(line);
					}
					else if (line.indexOf("From:") >= 0)
					{
						this.from = parseValue(line);
					}
					else if (line.indexOf("Expries:") >= 0)
					{
						String value = parseValue(line);
						// A null value from parseValue, or one padded with spaces, makes
						// Integer.parseInt throw NumberFormatException, which leaves
						// parseResponse.
						this.expires = Integer.parseInt(value);
					}
					else if (line.indexOf("UserId:") >= 0)
					{
						this.userId = parseValue(line);
					}
					else if (line.indexOf("ContentLength:") >= 0)
					{
						String value = parseValue(line);
						this.contentLength = Integer.parseInt(value);
						isXml = true;
					}
				}
			}

			// 解析xml 消息体
			XmlParser parser = new XmlParser();
			Document doc = parser.parse(xml);
			NodeList list = doc.getElementsByTagName("Return");
			if (list.getLength() > 0)
			{
				Element element = (Element) list.item(0);
				this.errorId = parser.getChildText(element, "ErrorId");
				if ((this.errorId != null) && (this.errorId.equals("None")))
				{
					this.errorId = null;
				}
				this.errorInfo = parser.getChildText(element, "ErrorInfo");
			}
		} // end if (message)

	}

}
