/*
 * Parses the text reply to an ADD_FAVORITE request into the inherited BaseMessage fields.
 * parseResponse reads header lines until one holding ContentLength:, gathers every later line as
 * the XML body, then takes ErrorId and ErrorInfo from the first Return element, with ErrorId None
 * stored as null.
 */
package com.hs.favorite;

import com.hs.base.BaseMessage;
import com.hs.util.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AddFavoriteAck extends BaseMessage {
	public final String ackCommand;

	
	public AddFavoriteAck()
	{
		this.ackCommand = "ADD_FAVORITE_ACK";

	}

	/**
	 * Keeps the text after the colon only when splitting on colons gives exactly two parts, and
	 * does not trim it; "UserId:42" gives "42", while "From:a:b" or "Command:" gives null.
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
						// From here on every line is added to the body, even one that looks like a
						// header; the ContentLength line itself is not.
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
