/*
 * Parses the reply to a blog deletion. It reads Key:value header lines up to the ContentLength
 * line, then joins the remaining lines as XML for XmlParser. Only ErrorId and ErrorInfo of the
 * first Return element are kept.
 */
package com.hs.blog;

import com.hs.base.BaseMessage;
import com.hs.util.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeleteBlogResponse extends BaseMessage{
	public final String commandName= "DELE_BLOG_ACK";

	/**
	 * Returns the text after the colon only when the line splits into exactly two parts, so
	 * "UserId:u1:x" gives null, and "UserId:" also gives null because split drops the trailing
	 * empty part.
	 */
	private String parseValue( String string ){
		String result = null;
		if ( string != null ){
			String[] ss = string.split(":");
			if ( ss.length == 2 ){
				result = ss[1];
			}
		}
		return result;
	}
	
	public void parseResponse( String response ){
		if ( response == null ){
			return;
		}
		String xmlInString = null;
		
		//按行获取字段
		String[] lines = response.split("\n");
		boolean isParseXml = false;
		for (int i = 0; i < lines.length; i++) {
			String temp = lines[i];
			//还没有开始解析XML包
			if ( isParseXml == false ){
				// A key matches anywhere in the line, and the first matching branch wins.
				if ( temp.indexOf("Command:") >= 0){
					command = parseValue(temp);
				}else if ( temp.indexOf("From:") >= 0 ){
					from = parseValue(temp);
				}else if ( temp.indexOf("Expries:") >= 0 ){
					expires = Integer.parseInt( parseValue(temp) );
				}else if ( temp.indexOf("UserId:") >= 0 ){
					userId = parseValue(temp);
				}else if ( temp.indexOf("ContentLength:") >= 0 ){
					// If parseValue returns null here, Integer.parseInt throws
					// NumberFormatException and parsing stops.
					contentLength = Integer.parseInt( parseValue(temp) );
					isParseXml = true;
				}			
			}else{ //已经开始解析XML包
				if ( xmlInString == null ){
					xmlInString =  lines[i];
				}else{
					xmlInString += ("\n" + lines[i]);
				}
			}
		}
		
		XmlParser parser = new XmlParser();
		Document document = parser.parseDocument(xmlInString);
		NodeList nodeList = document.getElementsByTagName("Return");
		
		if ( nodeList.getLength() > 0 ){
			Element returnElement = (Element)nodeList.item(0);
			String tempString = parser.getElementText( returnElement,"ErrorId") ;
			// The text None is stored as null.
			if ( tempString != null && tempString.equals("None")){
				errorId = null;
			}else{
				errorId = tempString;
			}
			errorInfo = parser.getElementText( returnElement,"ErrorInfo") ;
		}
	}
}
