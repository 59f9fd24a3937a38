/*
 * Builds a QUERY_BLOG request from the user id, the query type and an optional last query time,
 * and sends it on a RequestThread.
 */
package com.hs.blog;

import android.os.Handler;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

public class QueryBlogRequest extends RequestMessage {
	public int queryType = 0;
	public String lastQueryTime;
	
	public QueryBlogRequest(){
		command = "QUERY_BLOG";
	}
	
	public String toXml(){
		
		String xmlString = "<"+rootTag+">";
		
		// userId comes from AppUtils.defaultUser, which the RequestMessage constructor sets.
		xmlString += "\n<User>"+String.valueOf(userId)+"</User>";
		xmlString += "\n<Type>"+String.valueOf(queryType)+"</Type>";
		
		// LastQTime is left out entirely when no previous query time is set.
		if ( lastQueryTime != null ){
			xmlString += ("\n<LastQTime>"+String.valueOf(lastQueryTime)+"</LastQTime>");
		}
		
		//组织最终包内容
		xmlString = "\n"+xmlHeader +"\n"+xmlString;
		xmlString += "\n</"+rootTag+">";
		String result = super.buildMessage(xmlString.length() );
		result += xmlString;
		
		return result;
	}
	
	public void send(Handler handler){
		String xmlString = toXml();
		
		RequestThread request = new RequestThread(handler, xmlString);
		request.start();
	}
}
