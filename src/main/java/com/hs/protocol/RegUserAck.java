/*
 * Parses the REG_USER reply. Header lines are read up to the ContentLength line and set the
 * inherited fields. The rest is parsed as XML, and the first Return element gives errorId,
 * errorInfo, and the service and profile details kept in this class's fields.
 */
package com.hs.protocol;

import com.hs.base.BaseMessage;
import com.hs.util.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 注册用户的回复协议类。REG_USER_ACK
 * 
 */
public class RegUserAck extends BaseMessage {
	public final String ackType = "REG_USER _ACK";
	public String serviceStart=null;	// 服务开始时间
	public String serviceStop=null;		// 服务结束时间
	public String birthday=null;			// 生日
	public String grade=null;			// 年级
	public String urlHead=null;			// 服务器地址前缀

	/**
	 * Gives the part after the only colon, without trimming. A line with no colon or with extra
	 * colons gives null.
	 */
	private String parseValue(String value) {
		String value_return = null;
		if (value != null) {
			String[] arrayValue = value.split(":");
			if (arrayValue.length == 2) {
				value_return = arrayValue[1];
			}
		}
		return value_return;
	}

	public void parseResponse(String strResponse) {
		if (strResponse == null)
			return;

		String[] arrayResponse = strResponse.split("\n");
		int nLengthResposne = arrayResponse.length;
		String bodyResopne = null;
		boolean bFoundContentLength = false;
		for (int i = 0; i < nLengthResposne; i++) {
			String temp = arrayResponse[i];
			if (bFoundContentLength) {
				if (bodyResopne != null) {
					bodyResopne += "\n" + temp;
				} else
					bodyResopne = temp;
			} else {
				if (temp.indexOf("Command:") >= 0) {
					command = parseValue(temp);
				} else if (temp.indexOf("From:") >= 0) {
					from = parseValue(temp);
				} else if (temp.indexOf("Expries:") >= 0) {
					String szExpires = parseValue(temp);
					expires = Integer.parseInt(szExpires);
				} else if (temp.indexOf("UserId:") >= 0) {
					userId = parseValue(temp);
				} else if (temp.indexOf("ContentLength:") >= 0) {
					String szTemp = parseValue(temp);
					contentLength = Integer.parseInt(szTemp);
					bFoundContentLength = true;
				}
			}
		}

		XmlParser xmlParser = new XmlParser();
		Document doc = xmlParser.parseDocument(bodyResopne);
		NodeList nodes = doc.getElementsByTagName("Return");
		// If the body has no Return element, item(0) returns null, and that null is what the reads
		// below receive.
		Element elemReturn =(Element) nodes.item(0);
		// Get error ID
		errorId = xmlParser.getElementText(elemReturn, "ErrorId");
		// A value of None is treated as no error id, so it becomes null.
		if (errorId != null && errorId.equals("None")) {		
			errorId = null;
		}	
		// Exceptions from these five reads are caught and dropped. Fields after the failing read
		// keep their earlier values, and errorInfo is still read afterwards.
		try{
			// Get Option
			serviceStart = xmlParser.getElementText(elemReturn, "ServiceStart");
			serviceStop = xmlParser.getElementText(elemReturn, "ServiceStop");
			birthday =  xmlParser.getElementText(elemReturn, "Birthday");
			grade = xmlParser.getElementText(elemReturn, "Grade");
			urlHead =  xmlParser.getElementText(elemReturn, "URLHEAD");
		}catch(Exception ee){
		}
		// Get error information
		errorInfo = xmlParser.getElementText(elemReturn, "ErrorInfo");
	}
}
