/*
 * Turns the text reply to a game list request into fields. Header rows before ContentLength fill
 * the inherited command, from, expires, userId and contentLength, and every later row is joined
 * into an XML body. The first Return element of that body gives the error fields and time, one
 * TypeInfo in types per Type element and one ContentItem in items per Data element. Both lists are
 * only appended to, so a second parseResponse call keeps the earlier entries.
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
 * 游戏列表返回
 * 
 */
public class ApplyGameListAck extends BaseMessage {
	public final String ackCommand = "APPLY_GAME_GTLIST_ACK";// 应用协议请求返回
	public String time;// 时间戳
	public List types = new ArrayList();// 栏目列表
	public List items = new ArrayList();

	/**
	 * Returns the text after the only colon, or null for null input or any other part count:
	 * "UserId:42" gives "42", while "From:a:b" and "Command:" give null, and spaces after the
	 * colon are kept.
	 */
	private String parseValue(String text) {
		if (text == null)
			return null;
		String parts[] = text.split(":");
		if (parts.length == 2) {
			return parts[1];
		} else
			return null;
	}

	public void parseResponse(String resp) {
		if (resp != null) {
			Log.i("TET:","准备返回3："+AppUtils.getCurrentDateTime());
			Log.i("TET:","准备返回4："+AppUtils.getCurrentDateTime());
			String lines[] = resp.split("\n");
			Log.i("TET:","准备返回5："+AppUtils.getCurrentDateTime());
			boolean isStartBody = false;
			String text = null;
			for (int i = 0; i < lines.length; i++) {
				String row = lines[i];
				if (isStartBody) {
					if (text != null)
						text += "\n" + row;
					else
						text = row;
				} else {

					// Rows match by substring in this order, so the first key found in a row wins.
					// A missing or non-numeric Expries or ContentLength value makes parseInt throw
					// out of this method, and the body starts on the row after ContentLength.
					if (row.indexOf("Command:") >= 0) {
						command = parseValue(row);
					} else if (row.indexOf("From:") >= 0) {
						from = parseValue(row);
					} else if (row.indexOf("Expries:") >= 0) {
						expires = Integer.parseInt(parseValue(row));
					} else if (row.indexOf("UserId:") >= 0) {
						userId = parseValue(row);
					} else if (row.indexOf("ContentLength:") >= 0) {
						isStartBody = true;
						contentLength = Integer.parseInt(parseValue(row));
					}
				}
			}

			Log.i("TET:","准备返回6："+AppUtils.getCurrentDateTime());
			XmlParser parser = new XmlParser();
			Document doc = parser.parseDocument(text);

			NodeList returnNodes = doc.getElementsByTagName("Return");
			if (returnNodes.getLength() > 0) {
				Element ele = (Element) returnNodes.item(0);
				errorId = parser.getElementText(ele, "ErrorId");
				// An ErrorId of "None" is stored as null, the same as an absent one.
				if (errorId != null && errorId.equals("None"))
					errorId = null;

				errorInfo = parser.getElementText(ele, "ErrorInfo");
				time = parser.getElementText(ele, "Time");
				NodeList entryNodes = ele.getElementsByTagName("Type");
				for (int j = 0; j < entryNodes.getLength(); j++) {
					TypeInfo type = new TypeInfo();
					Element node = (Element) entryNodes.item(j);
					// A missing or non-numeric MCNT throws here and that Type entry is silently
					// dropped.
					try {

						type.typeId = parser.getElementText(node, "MTID");
						type.count = Integer.valueOf(parser.getElementText(node,
								"MCNT"));
						type.name = parser.getElementText(node, "Name");
						type.info = parser.getElementText(node, "Info");

						types.add(type);
					} catch (Exception ex) {
						
					}
					Log.i("TET:","准备返回7："+AppUtils.getCurrentDateTime());
				}

				entryNodes = ele.getElementsByTagName("Data");
				for (int j = 0; j < entryNodes.getLength(); j++) {
					ContentItem item = new ContentItem();
					Element node = (Element) entryNodes.item(j);
					// The same holds for a Data entry whose Size is not an integer.
					try {

						item.id = parser.getElementText(node, "Id");
						item.playUrl = parser.getElementText(node, "PlayUrl");
						item.sketch = parser.getElementText(node, "Sketch");
						item.srcType = parser.getElementText(node, "SrcType");
						item.size = Integer.parseInt(parser.getElementText(
								node, "Size"));
						item.name = parser.getElementText(node, "Name");
						item.info = parser.getElementText(node, "Info");

						this.items.add(item);
					} catch (Exception ex) {

					}
				}

			}
		}
	}
}
