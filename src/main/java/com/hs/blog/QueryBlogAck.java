/*
 * Decodes a QUERY_BLOG_ACK reply into the inherited message fields plus a list of blog entries.
 * parseResponse splits the raw text into lines and reads header values through parseValue until a
 * ContentLength line appears. It then joins the remaining lines into an XML body and parses it
 * with XmlParser. The first Return element supplies the error fields and lastQTime, plus one
 * BlogEntry per Step, each holding its Attach children as ContentBean objects.
 */
package com.hs.blog;

import android.util.Log;

import com.hs.base.BaseMessage;
import com.hs.util.AppUtils;
import com.hs.util.ContentBean;
import com.hs.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QueryBlogAck extends BaseMessage {
	public final String ackCommand = "QUERY_BLOG_ACK";
	
	public String lastQTime;
	/**
	 * Receives one BlogEntry per Step element, in document order; parseResponse only appends to
	 * it.
	 */
	public List steps;
	
	public QueryBlogAck() {
		this.steps = new ArrayList();
	}
	
	/**
	 * Returns the text after the single colon, or null when there is no colon or more than one;
	 * "UserId:42" gives "42", while "From:a:b" splits into three parts and gives null. Spaces
	 * around the value are kept.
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
			Log.i("TET:", "准备返回3：" + AppUtils.getCurrentDateTime());
			Log.i("TET:", "准备返回4：" + AppUtils.getCurrentDateTime());
			String[] lines = data.split("\n");
			Log.i("TET:", "准备返回5：" + AppUtils.getCurrentDateTime());

			String content = null;

			boolean isContent = false;

			// Header lines come first; every line after ContentLength belongs to the XML body
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i];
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
						// A null from parseValue, such as for a value that itself holds a colon,
						// makes parseInt throw NumberFormatException.
						expires = Integer.parseInt(parseValue(line));
					} else if (line.indexOf("UserId:") >= 0) {
						userId = parseValue(line);
					} else if (line.indexOf("ContentLength:") >= 0) {
						// Setting isContent here means any header line that follows is read as
						// body text.
						contentLength = Integer.parseInt(parseValue(line));
						isContent = true;
					}
				}
			}
			
			Log.i("TET:", "准备返回6：" + AppUtils.getCurrentDateTime());

			// 解析Content数据
			XmlParser xmlParser = new XmlParser();

			// 解析XMl返回值
			Document xmlRet = xmlParser.parse(content);

			NodeList xml_Returns = xmlRet.getElementsByTagName("Return");
			if (xml_Returns.getLength() > 0) {
				Element xml_Return = (Element) xml_Returns.item(0);

				errorId = xmlParser.getTagValue(xml_Return, "ErrorId");
				// The literal None becomes null, so a null errorId means the reply reported no
				// error.
				if (null != errorId && errorId.equals("None")) {
					errorId = null;
				}
				errorInfo = xmlParser.getTagValue(xml_Return, "ErrorInfo");
				lastQTime = xmlParser.getTagValue(xml_Return, "LastQTime");
				
				NodeList xml_Steps = xml_Return.getElementsByTagName("Step");
				for (int j = 0; j < xml_Steps.getLength(); j++) {
					BlogEntry e = new BlogEntry();
					
					Element xml_Step = (Element) xml_Steps.item(j);
					try
					{
						e.id = xmlParser.getTagValue(xml_Step, "Pmid");
						e.title = xmlParser.getTagValue(xml_Step, "Title");
						e.info = xmlParser.getTagValue(xml_Step, "Info");
						e.time = xmlParser.getTagValue(xml_Step, "Time");
						e.userId = xmlParser.getTagValue(xml_Step, "UserId");
					}catch(Exception ex){}
					
					NodeList xml_Attachs = xml_Step.getElementsByTagName("Attach");
					List attach = new ArrayList();
					
					for(int k = 0; k < xml_Attachs.getLength(); k++)
					{
						Element xml_Attach = (Element)xml_Attachs.item(k);
						ContentBean cb = new ContentBean();
						
						cb.name = xmlParser.getTagValue(xml_Attach, "Name");
						cb.extension = xmlParser.getTagValue(xml_Attach, "Ext");
						cb.size = xmlParser.getTagValue(xml_Attach, "Size");
						
						attach.add(cb);
					}
					e.attachments = attach;
					
					steps.add(e);
				}
			}
		}
	}
}
