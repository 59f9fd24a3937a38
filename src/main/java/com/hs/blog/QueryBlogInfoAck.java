/*
 * Decodes a QUERY_BINFO_ACK reply, which has the same layout as the blog query reply. Header lines
 * before ContentLength fill the inherited command, from, expires, userId and contentLength fields.
 * The lines after it are rejoined with newlines and parsed as XML. The first Return element yields
 * errorId, errorInfo and lastQTime, and each Step beneath it becomes a BlogEntry with a list of
 * ContentBean attachments, appended to steps.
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

public class QueryBlogInfoAck extends BaseMessage {
	public final String ackCommand = "QUERY_BINFO_ACK";
	
	public String lastQTime;
	public List steps;
	
	public QueryBlogInfoAck() {
		this.steps = new ArrayList();
	}
	
	/**
	 * Yields the part after the colon only when the line splits into exactly two pieces;
	 * "Command:QUERY_BINFO_ACK" gives "QUERY_BINFO_ACK", and a value containing a colon gives
	 * null.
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
					// The checks run in order and the first match wins, so a line containing both
					// "Command:" and "From:" sets only command.
					if (line.indexOf("Command:") >= 0) {
						command = parseValue(line);
					} else if (line.indexOf("From:") >= 0) {
						from = parseValue(line);
					} else if (line.indexOf("Expries:") >= 0) {
						expires = Integer.parseInt(parseValue(line));
					} else if (line.indexOf("UserId:") >= 0) {
						userId = parseValue(line);
					} else if (line.indexOf("ContentLength:") >= 0) {
						// Once this flag is set, the loop stops matching headers, so ContentLength
						// has to be the last header line.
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
				// Mapping None to null lets callers treat a null errorId as success.
				if (null != errorId && errorId.equals("None")) {
					errorId = null;
				}
				errorInfo = xmlParser.getTagValue(xml_Return, "ErrorInfo");
				lastQTime = xmlParser.getTagValue(xml_Return, "LastQTime");
				
				// getElementsByTagName searches all descendants, so Step elements at any depth
				// under Return are collected.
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
