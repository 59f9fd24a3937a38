/*
 * Parses the reply to an ADD_STEP request. Header lines up to ContentLength: fill the inherited
 * fields, and every later line forms the XML body. The first Return element supplies ErrorId,
 * ErrorInfo and the new step's StepId.
 */
package com.hs.response.step;

import com.hs.base.BaseMessage;
import com.hs.util.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AddStepAck extends BaseMessage {
	public final String ackCommand;

	//===========消息体内容==========
	/**新增时创建的ID号*/
	public String stepId = null;
	
	public AddStepAck()
	{
		this.ackCommand = "ADD_STEP_ACK";
		
	}

	/**
	 * Keeps the text after the colon only when splitting on colons gives exactly two parts,
	 * untrimmed; "Command:ADD_STEP_ACK" gives "ADD_STEP_ACK", and "Command:" gives null.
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
			// Headers are matched with indexOf, so a header name anywhere in a line counts, and
			// the first matching branch wins.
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
				if ((this.errorId != null)&&(this.errorId.equals("None")))
				{
					this.errorId = null;
				}
				this.errorInfo = parser.getChildText(element, "ErrorInfo");
				// stepId keeps its initial null when the reply has no Return element.
				this.stepId = parser.getChildText(element, "StepId");
			
			}
		} // end if (message)

	}

}
