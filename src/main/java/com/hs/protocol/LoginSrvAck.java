/*
 * Parses the LOGIN_SRV reply into header fields and service details. parseResponse first scans the
 * "Name:value" header lines up to ContentLength. It then parses the remaining lines as XML and
 * reads the error and service fields from the first Return element. Log calls under the TET: tag
 * stamp the current time at each phase, so the log shows how long the header and XML handling
 * take.
 */
package com.hs.protocol;

import android.util.Log;

import com.hs.base.BaseMessage;
import com.hs.util.AppUtils;
import com.hs.util.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 登陆服务的回复协议类。LOGIN_SRV_ACK
 *
 */
public class LoginSrvAck extends BaseMessage
{
	public final String ackType = "LOGIN_SRV_ACK";
	public String serviceStart = null;		// 服务开始时间
	public String serviceStop = null;		// 服务结束时间
	public String birthday = null;		// 生日
	public String grade = null;		// 年级
	public String urlHead = null;		// 服务器地址前缀
	/**
	 * This stays "0" only if no Return element is found, or if an exception in the option block is
	 * thrown before UserLevel is read.
	 */
	public String userLevel = "0";		// 用户级别

	/**
	 * Splits on every colon and keeps the second part only when there are exactly two parts, so a
	 * line such as "From:a:b" gives null.
	 */
	private String parseValue(String value)
	{
		String value_return = null;
		if (value != null)
		{
			String[] arrayValue = value.split(":");
			if (arrayValue.length == 2)
			{
				value_return = arrayValue[1];
			}
		}
		return value_return;
	}

	public void parseResponse(String strResponse)
	{
		if (strResponse == null)
			return;

		Log.i("TET:","准备返回3："+ AppUtils.getCurrentDateTime());
		Log.i("TET:","准备返回4："+ AppUtils.getCurrentDateTime());
		String[] arrayResponse = strResponse.split("\n");
		int nLengthResposne = arrayResponse.length;
		Log.i("TET:","准备返回5："+ AppUtils.getCurrentDateTime());
		String bodyResopne = null;
		boolean bFoundContentLength = false;
		Log.i("TET:","处理协议头："+ AppUtils.getCurrentDateTime());
		for (int i = 0; i < nLengthResposne; i++)
		{
			String temp = arrayResponse[i];
			if (bFoundContentLength)
			{
				if (bodyResopne != null)
				{
					bodyResopne += "\n" + temp;
				}
				else
					bodyResopne = temp;
			}
			else
			{
				if (temp.indexOf("Command:") >= 0)
				{
					command = parseValue(temp);
				}
				else if (temp.indexOf("From:") >= 0)
				{
					from = parseValue(temp);
				}
				else if (temp.indexOf("Expries:") >= 0)
				{
					String szExpires = parseValue(temp);
					expires = Integer.parseInt(szExpires);
				}
				else if (temp.indexOf("UserId:") >= 0)
				{
					userId = parseValue(temp);
				}
				else if (temp.indexOf("ContentLength:") >= 0)
				{
					String szTemp = parseValue(temp);
					contentLength = Integer.parseInt(szTemp);
					bFoundContentLength = true;
				}
			}
		}

		Log.i("TET:","协议头分析结束："+ AppUtils.getCurrentDateTime());
		Log.i("TET:","开始xml分析："+ AppUtils.getCurrentDateTime());
		XmlParser xmlParser = new XmlParser();
		Document doc = xmlParser.parseDocument(bodyResopne);
		NodeList nodes = doc.getElementsByTagName("Return");
		if (nodes.getLength() > 0)
		{
			Element elemReturn = (Element) nodes.item(0);
			// Get error ID
			errorId = xmlParser.getElementText(elemReturn, "ErrorId");
			// A literal ErrorId of None becomes null, so a non-null errorId after parsing means
			// the reply reported an error.
			if (errorId != null && errorId.equals("None"))
			{
				errorId = null;
			}
			// Any exception in this block is swallowed. Fields read before the failing call keep
			// their new values, later ones keep their previous values, and errorInfo below is
			// still read.
			try{

				// Get Option
				serviceStart = xmlParser.getElementText(elemReturn, "ServiceStart");
				serviceStop = xmlParser.getElementText(elemReturn, "ServiceStop");
				birthday =  xmlParser.getElementText(elemReturn, "Birthday");
				grade = xmlParser.getElementText(elemReturn, "Grade");
				urlHead =  xmlParser.getElementText(elemReturn, "URLHEAD");
				userLevel =  xmlParser.getElementText(elemReturn, "UserLevel");
			}catch(Exception ee){
			}

			// Get error information
			errorInfo = xmlParser.getElementText(elemReturn, "ErrorInfo");
			Log.i("TET:","xml分析结束："+ AppUtils.getCurrentDateTime());
		}
	}
}
