package com.hs.base;

import android.os.Handler;
import android.os.Message;

import com.hs.util.AppUtils;

public class RequestMessage{
	public final String rootTag = "ApplyData";
	public final String xmlHeader = "<?xml version=\"1.0\"?>";
	//公共字段
	public String command = null;
	public String from = null;
	public int expires = 90;
	public String userId = null;
	public int contentLength = 0;
	public String note = null;
	
	/**
	 * Every request starts out with the local IPv4 address and the default user.
	 */
	public RequestMessage(){
		from = AppUtils.getLocalIpv4Address();
		userId = AppUtils.defaultUser;
	}
	
	/**
	 * ContentLength must stay the last header line, written without a trailing newline; each body
	 * therefore starts with "\n".
	 */
	public String buildMessage(int xml_length){
		String result = "Command:" + command;
		result += "\nFrom:" + from;
		result += "\nExpires:" + String.valueOf(expires);
		// Writes AppUtils.defaultUser, not the userId field.
		result +="\nUserid:" + AppUtils.defaultUser ;
		result += "\nContentLength:0000000000";
		
		// The placeholder and its replacement are both ten characters, so the header length is
		// already final. For example, an 80-character header and a 150-character body give
		// 0000000230.
		String len = String.valueOf( result.length() + xml_length );
		while ( len.length() < 10 ){
			len = "0" + len;
		}
		return result.replace("0000000000", len);
	}
	
	/**
	 * Tells the handler that the request could not be built, as RequestThread tells it of a failed
	 * request (what 99901, error id 9999); nothing is sent.
	 */
	protected void notifyFailure(Handler handler, String errorInfo){
		Message msg = new Message();
		msg.what = 99901;
		PlainMessage errorMessage = new PlainMessage();
		errorMessage.errorId = "9999";
		errorMessage.errorInfo = errorInfo;
		msg.obj = errorMessage;
		handler.sendMessage(msg);
	}
}
