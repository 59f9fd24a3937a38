/*
 * Parses the reply to a QUERY_FAVORITE request into header fields, error details and two result
 * lists. Header lines are read until a ContentLength: line, and every later line forms the XML
 * body. From the first Return element, parseResponse takes ErrorId and ErrorInfo. It then builds a
 * TypeInfo for each Type element and a ContentItem for each Data element, adding them to types and
 * items. Log lines tagged TET: mark the time between steps.
 */
package com.hs.favorite;

import android.util.Log;

import com.hs.apply.ContentItem;
import com.hs.apply.TypeInfo;
import com.hs.base.BaseMessage;
import com.hs.util.AppUtils;
import com.hs.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QueryFavoriteAck extends BaseMessage {
	public final String ackCommand;
	//===========消息体内容==========
	public List types = new ArrayList();
	/**
	 * types and items are created once per instance and parseResponse only appends to them, so
	 * parsing a second reply into the same object keeps the first reply's entries.
	 */
	public List items = new ArrayList();
	
	public QueryFavoriteAck()
	{
		this.ackCommand = "QUERY_FAVORITE_ACK";
		
	}

	/**
	 * Yields the part after the colon only when splitting on colons gives exactly two parts,
	 * without trimming; "Expries:30" gives "30".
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
			Log.i("TET:", "准备返回3："+AppUtils.getCurrentDateTime());
			Log.i("TET:", "准备返回4："+AppUtils.getCurrentDateTime());
			String lines[] = message.split("\n");
			Log.i("TET:", "准备返回5："+AppUtils.getCurrentDateTime());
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
			Log.i("TET:", "准备返回6："+AppUtils.getCurrentDateTime());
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
				
				//加载Type
				NodeList types = element.getElementsByTagName("Type");
				// The local NodeList types hides the field, so results go to this.types;
				// getElementsByTagName matches Type at any depth below Return, not only direct
				// children.
				for (int i=0; i < types.getLength();++i)
				{
					TypeInfo type = new TypeInfo(); 
					Element ele = (Element)types.item(i);
					try
					{
						type.typeId = parser.getChildText(ele, "MTID");
						type.count = Integer.valueOf(parser.getChildText(ele,  "MCNT"));
						type.name = parser.getChildText(ele, "Name");
						type.info = parser.getChildText(ele, "Info");
						this.types.add(type);
					}
					catch(Exception ex)
					{
						
					}
					Log.i("TET:", "准备返回7："+AppUtils.getCurrentDateTime());
				}
				
				//content items
				NodeList data = element.getElementsByTagName("Data");
				for (int i=0; i < data.getLength(); ++i)
				{
					ContentItem item = new ContentItem();
					Element ele = (Element)data.item(i);
					try
					{
						item.id = parser.getChildText(ele, "Id");
						item.playUrl = parser.getChildText(ele, "PlayUrl");
						item.sketch = parser.getChildText(ele, "Sketch");
						item.srcType = parser.getChildText(ele, "SrcType");
						item.size = Integer.parseInt(parser.getChildText(ele, "Size"));
						item.name = parser.getChildText(ele, "Name");
						item.info = parser.getChildText(ele, "Info");
						items.add(item);
					}
					catch(Exception ex)
					{
					}
				}
			}
		} // end if (message)

	}

}
