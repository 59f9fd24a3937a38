/*
 * Parses the story-list reply of "Key:value" header lines followed by an XML body into the
 * inherited header fields, time, and the types and items lists. parseResponse reads headers until
 * ContentLength, rejoins the remaining lines as the body, parses it with XmlParser and reads only
 * the first Return element. The lists come from the constructor and are only appended to, so
 * parsing twice into one object accumulates entries.
 */
package com.hs.apply;

import android.util.Log;

import com.hs.base.BaseMessage;
import com.hs.util.AppUtils;
import com.hs.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 响应获取故事类型的请求
 * 
 */
public class StoryListResponse extends BaseMessage {
	//时间戳
	public String time;
	//命令
	public final String ackCommand = "APPLY_STORY_STLIST_ACK";
	//类型列表
	public List types;
	//内容列表
	public List items;
	
	public StoryListResponse(){
		this.types = new ArrayList();
		this.items = new ArrayList();
	}
	
	/**
	 * 获取冒号后面的值
	 * 
	 * @return 冒号后面的值
	 */
	private String parseValue(String line) {
		if (line == null)
			return null;
		// Returns the text after the colon only for exactly two split parts: "Expries:30" gives
		// "30", while "From:a:b" or "UserId:" give null. Nothing is trimmed.
		String[] words = line.split(":");
		if (words.length == 2) {
			return words[1];
		} else
			return null;
	}
	
	public void parseResponse(String msg) {
		if (msg == null)
			return;
		
		Log.i("TET:", "准备返回3：" + AppUtils.getCurrentDateTime());
		String bodyString = null;
		String[] lines = msg.split("\n");
		Log.i("TET:", "准备返回4：" + AppUtils.getCurrentDateTime());
		Log.i("TET:", "准备返回5：" + AppUtils.getCurrentDateTime());
		boolean isParseXml = false;
		for (String line : lines) {
			if (isParseXml) {
				if (bodyString != null)
					bodyString += "\n" + line;
				else
					bodyString = line;
			} else {
				// Headers are tested by substring in this order and unmatched lines are skipped;
				// Integer.parseInt throws on a null value, so a colon inside an Expries or
				// ContentLength value throws out of parseResponse.
				if (line.indexOf("Command:") >= 0) {
					this.command = parseValue(line);
				} else if (line.indexOf("From:") >= 0) {
					this.from = parseValue(line);
				} else if (line.indexOf("Expries:") >= 0) {
					this.expires = Integer.parseInt(parseValue(line));
				} else if (line.indexOf("UserId:") >= 0) {
					this.userId = parseValue(line);
				} else if (line.indexOf("ContentLength:") >= 0) {
					this.contentLength = Integer.parseInt(parseValue(line));
					// Every following line, blank ones included, is joined with newlines into the
					// XML body; the length value does not cut it.
					isParseXml = true;
				}
			}
		}
		Log.i("TET:", "准备返回6：" + AppUtils.getCurrentDateTime());
		XmlParser parser = new XmlParser();
		Document doc = parser.parseDocument(bodyString);
		NodeList returnNode = doc.getElementsByTagName("Return");
		if (returnNode.getLength() > 0) {
			// 解析详细信息
			Element returnElement = (Element) returnNode.item(0);
			this.errorId = parser.getTagValue(returnElement, "ErrorId");
			// A "None" id is stored as null, so errorId stays set only for other ids.
			if (this.errorId != null && this.errorId.equals("None"))
				this.errorId = null;
			this.errorInfo = parser.getTagValue(returnElement, "ErrorInfo");

			this.time = parser.getTagValue(returnElement, "Time");
			// 解析类型列表
			NodeList typeNodes = returnElement.getElementsByTagName("Type");
			int len = typeNodes.getLength();
			for (int i = 0; i < len; i++) {
				TypeInfo t = new TypeInfo();
				Element typeElement = (Element) typeNodes.item(i);
				// A Type whose MCNT fails integer parsing is caught and left out of types.
				try {
					t.typeId = parser.getTagValue(typeElement, "MTID");
					t.count = Integer.valueOf(parser.getTagValue(typeElement, "MCNT"));
					t.name = parser.getTagValue(typeElement, "Name");
					t.info = parser.getTagValue(typeElement, "Info");
					this.types.add(t);
				} catch (Exception e) {
				}
				Log.i("TET:", "准备返回7：" + AppUtils.getCurrentDateTime());
			}
			// 解析内容列表
			NodeList dataNodes = returnElement.getElementsByTagName("Data");
			// len is reused for the Data count once the Type loop is done.
			len = dataNodes.getLength();
			for (int i = 0; i < len; i++) {
				ContentItem s = new ContentItem();
				Element dataElement = (Element) dataNodes.item(i);
				// An item whose Size does not parse as an int is dropped rather than added with
				// size 0.
				try {
					s.id = parser.getTagValue(dataElement, "Id");
					s.playUrl = parser.getTagValue(dataElement, "PlayUrl");
					s.sketch = parser.getTagValue(dataElement, "Sketch");
					s.srcType = parser.getTagValue(dataElement, "SrcType");
					s.size = Integer.parseInt(parser.getTagValue(dataElement, "Size"));
					s.name = parser.getTagValue(dataElement, "Name");
					s.info = parser.getTagValue(dataElement, "Info");
					this.items.add(s);
				} catch (Exception e) {
				}
			}
		}
	}

}
