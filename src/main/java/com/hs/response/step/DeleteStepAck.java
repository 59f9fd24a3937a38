/*
 * Reads the reply to a DELE_STEP request. parseResponse takes header values until a ContentLength:
 * line and gathers every later line as the XML body. It then copies ErrorId and ErrorInfo from the
 * first Return element, storing ErrorId None as null.
 */
package com.hs.response.step;

import com.hs.base.BaseMessage;
import com.hs.util.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeleteStepAck extends BaseMessage {
	public final String ackCommand;


	public DeleteStepAck()
	{
		this.ackCommand = "DELE_STEP_ACK";

	}

	/**
	 * Returns the second part of a colon split only if there are exactly two parts, with no
	 * trimming, so "Expries: 30" gives " 30", which Integer.parseInt rejects.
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
						// After this switch no later line is checked as a header, even one that
						// looks like one.
						isXml = true;
					}
				}
			}
			// 解析xml 消息体
			XmlParser parser = new XmlParser();
			Document doc = parser.parse(xml);
			// Only the first Return element is read; any others are ignored.
			NodeList list = doc.getElementsByTagName("Return");
			if (list.getLength() > 0)
			{
				Element element = (Element) list.item(0);
				this.errorId = parser.getChildText(element, "ErrorId");
				if ((this.errorId != null)&&(this.errorId.equals("None")))
				{
					this.errorId = null;
				}
				this.errorInfo = parser.getChildText(element, "ErrorInfo");
			}
		} // end if (message)

	}

}
