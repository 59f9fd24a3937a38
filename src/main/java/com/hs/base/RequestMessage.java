package com.hs.base;

import android.os.Handler;
import android.text.TextUtils;

import com.hs.net.RequestThread;
import com.hs.util.AppUtils;

import java.io.IOException;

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
	 * Escapes a value for the XML body (&, <, >, quotes); null stays null and is written as "null".
	 */
	protected static String escapeXml(String text) {
		return null == text ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Builds a request body whose attachments are read while it is built.
	 */
	protected interface AttachedBody {
		String build() throws IOException;
	}

	/**
	 * Builds the body on the calling thread, so file reads and image compression finish before the
	 * request thread starts, then sends it. When an attachment can't be read, nothing is sent and
	 * the handler is told as of any failed request.
	 */
	protected void sendWithAttachments(Handler handler, AttachedBody body){
		String data;
		try {
			data = body.build();
		} catch (IOException e) {
			RequestThread.notifyFailure(handler, "附件读取失败");
			return;
		}
		new RequestThread(handler, data).start();
	}
}
