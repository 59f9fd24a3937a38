/*
 * Builds a DELE_BLOG request that carries one BlogId and sends it on a RequestThread; the header's
 * ContentLength covers the header text plus the XML body.
 */
package com.hs.blog;

import android.content.Context;
import android.os.Handler;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

public class DeleteBlogRequest extends RequestMessage{
	//博客正文
		public String blogId;
		
		private Context context;

		public DeleteBlogRequest(Context context){
			command = "DELE_BLOG";
			this.context = context;
		}

		public String toXml(){
			
			String xmlString = "<"+rootTag+">";
			
			// A null blogId is written as the text null, and the value is not escaped.
			xmlString += "\n<BlogId>"+String.valueOf(blogId)+"</BlogId>";
	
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
