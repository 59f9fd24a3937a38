/*
 * Holds header and error fields that the response parsers fill in; expires defaults to 90 and
 * contentLength to 0 until a parse sets them.
 */
package com.hs.base;

public class BaseMessage {
	
	public final String rootTag = "ApplyData";
	public final String xmlHeader = "<?xml version=\"1.0\"?>";
	
	//公共字段
	public String command = null;
	public String from = null;
	public int expires = 90;
	public String userId = null;
	public int contentLength = 0;
	public String type = null;
	
	//错误信息
	public String errorId = null;
	public String errorInfo = null;
}
