/*
 * Turns the four public fields into an ApplyData XML body for the APPLY_STUDY_STLIST command, puts
 * the inherited buildMessage header in front of it, and send passes the whole string to a
 * RequestThread.
 */
package com.hs.apply;

import android.os.Handler;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

/**
 * 请求获取校本列表
 *
 */
public class StudyListRequest extends RequestMessage {
	//请求时获取的数据时间
	public String time;
	//请求获取的数量
	public int count = 0;
	//当前已经获取的数量
	public int currentCount = 0;
	//过滤的内容
	public String filter;
	
	public StudyListRequest() {
		command = "APPLY_STUDY_STLIST";
	}
	
	public String buildXml() {
		String xml = "<" + "ApplyData" + ">";
		if (time == null)
			xml += "\n" + "<" + "Time" + ">" + "</" + "Time" + ">";
		else
			xml += "\n" + "<" + "Time" + ">" + String.valueOf(time) + "</"
					+ "Time" + ">";

		xml += "\n" + "<" + "Count" + ">" + String.valueOf(count) + "</"
				+ "Count" + ">";
		xml += "\n" + "<" + "CurrentCount" + ">" + String.valueOf(currentCount)
				+ "</" + "CurrentCount" + ">";
		if (filter == null)
			xml += "\n" + "<" + "Fliter" + ">" + "</" + "Fliter" + ">";
		else
			xml += "\n" + "<" + "Fliter" + ">" + escapeXml(filter) + "</"
					+ "Fliter" + ">";
		// The declaration and closing tag are added first, so the length passed to buildMessage
		// counts the entire body; a null time or filter still writes an empty tag.
		xml = "\n<?xml version=\"1.0\"?>\n" + xml + "\n" + "</" + "ApplyData" + ">";
		String result = super.buildMessage(xml.length());
		return result + xml;
	}
	
	public void send(Handler handler) {
		new RequestThread(handler, buildXml()).start();
	}
}
