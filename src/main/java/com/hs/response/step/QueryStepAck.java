/*
 * Parses the reply to a QUERY_STEP request into StepItem objects. Header rows up to ContentLength
 * fill the inherited fields and later rows form the XML body. Inside the first Return element each
 * Step element gives one StepItem, holding its text fields and a list of ContentBean built from
 * its Attach elements. Steps are appended in document order, and the list is never cleared between
 * calls.
 */
package com.hs.response.step;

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

public class QueryStepAck extends BaseMessage {
	public final String ackCommand = "QUERY_STEP_ACK";
	public List steps = new ArrayList();

	/**
	 * Returns the value after one colon, or null for null input or for rows such as "From:a:b"
	 * that split into other than two parts.
	 */
	private String parseValue(String text) {
		if (text == null)
			return null;
		String temp[] = text.split(":");
		if (temp.length == 2) {
			return temp[1];
		} else
			return null;
	}

	public void parseResponse(String resp) {
		if (resp != null) {
			Log.i("TET:","准备返回3："+AppUtils.getCurrentDateTime());
			Log.i("TET:","准备返回4："+AppUtils.getCurrentDateTime());
			String temp[] = resp.split("\n");
			Log.i("TET:","准备返回5："+AppUtils.getCurrentDateTime());
			boolean isStartBody = false;
			String text = null;
			for (int i = 0; i < temp.length; i++) {
				String row = temp[i];
				if (isStartBody) {
					if (text != null)
						text += "\n" + row;
					else
						text = row;
				} else {

					// The first matching key wins, and a bad Expries or ContentLength value makes
					// parseInt throw out of the parse.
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

			NodeList items = doc.getElementsByTagName("Return");
			if (items.getLength() > 0) {
				Element ele = (Element) items.item(0);
				errorId = parser.getElementText(ele, "ErrorId");
				// ErrorId "None" and a missing ErrorId both end up null.
				if (errorId != null && errorId.equals("None"))
					errorId = null;

				errorInfo = parser.getElementText(ele, "ErrorInfo");

				NodeList stepNodes = ele.getElementsByTagName("Step");
				for (int j = 0; j < stepNodes.getLength(); j++) {
					StepItem step = new StepItem();
					Element node = (Element) stepNodes.item(j);
					// A failure here only leaves later fields unset; the step is still added
					// below, unlike entries in the list acks.
					try {
						step.id = parser.getElementText(node, "StepId");
						step.title = parser.getElementText(node, "Title");

						step.info = parser.getElementText(node, "Info");
						step.time = parser.getElementText(node, "Time");
					} catch (Exception ex) {

					}

					// Name, Ext and Size go into name, extension and size. These are the same fields
					// ModifyStepRequest writes when it builds Attach nodes.
					NodeList attachNodes = node.getElementsByTagName("Attach");
					ContentBean bean;
					List list = new ArrayList();
					// Blob is not read, so each bean holds only name, extension and size. A step
					// with no Attach elements gets an empty list.
					for (int k = 0; k < attachNodes.getLength(); k++) {
						Element attach = (Element) attachNodes.item(k);
						bean = new ContentBean();
						bean.name = parser.getElementText(attach, "Name");
						bean.extension = parser.getElementText(attach, "Ext");
						bean.size = parser.getElementText(attach, "Size");
						list.add(bean);
					}
					// Replaces the list each StepItem starts with.
					step.attachments = list;
					steps.add(step);

				}
			}
		}
	}
}
