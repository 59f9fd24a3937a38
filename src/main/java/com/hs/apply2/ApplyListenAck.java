/*
 * Turns one server reply, Name:value header lines followed by an XML body, into the inherited
 * header fields plus time, types and datas. Header lines are read up to the ContentLength line,
 * and every line after it is rejoined as XML. Only the first Return element of that XML is read.
 * The lists are only ever appended to, so calling parseResponse twice on one object merges both
 * replies.
 */
package com.hs.apply2;

import android.util.Log;

import com.hs.base.BaseMessage;
import com.hs.apply.ContentItem;
import com.hs.apply.TypeInfo;
import com.hs.util.AppUtils;
import com.hs.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ApplyListenAck extends BaseMessage {
	/**
	 * Equals the command ApplyListenRequest sends, with "_ACK" added.
	 */
	public final String ackCommand = "APPLY_LISTEN_DATA_ACK";//练听
	public String time;//该选项的最后修改时间
	public List<TypeInfo> types = new ArrayList<TypeInfo>();
	public List<ContentItem> datas = new ArrayList<ContentItem>();//练听表

	/**
	 * Splits on every colon and returns the second part, untrimmed, only when there are exactly
	 * two parts. For example, "From:a:b" gives three parts and returns null. "ContentLength:"
	 * gives one part, because split drops the trailing empty string, and also returns null.
	 */
	private String parseValue(String msg){
		String strVal = null;
		if (msg!=null){
			String[] parts = msg.split(":");
			if (parts.length==2){
				strVal = parts[1];
			}
		}
		return strVal;
	}
	/**
	 * 解析服务器应答：消息头和XML数据
	 */
	public void parseResponse(String msg) {
		if (msg == null)
			return;
		Log.i("TET:","准备返回3："+AppUtils.getCurrentDateTime());
		String resXml = null;

		Log.i("TET:","准备返回4："+AppUtils.getCurrentDateTime());
		String[] msgItems = msg.split("\n");		
		Log.i("TET:","准备返回5："+AppUtils.getCurrentDateTime());
		boolean bstart = false;//数据包开始			
		for (int i=0;i< msgItems.length;i++){
			String line = msgItems[i];
			// After the ContentLength line, every line is body text, rejoined with "\n". The
			// header checks are skipped for these lines, so XML containing "From:" is not read as
			// a header.
			if(bstart)
			{
				if(resXml==null)
					resXml = line;
				else
					resXml += "\n" + line;
				continue;
			}
			// Headers match by substring anywhere in the line, and the first test that matches
			// wins. Both numeric headers throw NumberFormatException from parseInt when parseValue
			// returns null, which ends the call before any XML is read.
			if ( line.indexOf("Command:")>=0 )			//Command
				command=parseValue(line);
			else if (line.indexOf("From:")>=0)			//From
				from=parseValue(line);
			else if ( line.indexOf("Expries:")>=0)		//Expries
				expires=Integer.parseInt(parseValue(line));
			else if (line.indexOf("UserId:")>=0)			//UserId
				userId=parseValue(line);
			else if (line.indexOf("ContentLength:")>=0)	//ContentLength
			{
				contentLength=Integer.parseInt(parseValue(line));
				bstart = true;
			}
		}
		Log.i("TET:","准备返回6："+AppUtils.getCurrentDateTime());
		XmlParser xmlParser = new XmlParser();
		Document doc = xmlParser.parse(resXml);
		NodeList rets = doc.getElementsByTagName("Return");
		if (rets.getLength() > 0) {
			Element ret = (Element) rets.item(0);
			errorId = xmlParser.getValue(ret, "ErrorId");
			// A server ErrorId of "None" is stored as null, so a null errorId after parsing means
			// the reply reported no error.
			if(errorId!=null && errorId.equals("None"))
				errorId=null;
			errorInfo = xmlParser.getValue(ret, "ErrorInfo");
			time = xmlParser.getValue(ret, "Time");

			NodeList typeItems = ret.getElementsByTagName("Type");
			for (int j = 0; j < typeItems.getLength(); j++) {
				TypeInfo typeInfo = new TypeInfo();
				Element item = (Element) typeItems.item(j);
				// An MCNT whose text does not parse as an integer throws, and the catch drops only
				// that TypeInfo; other entries are still kept.
				try{
					typeInfo.typeId = xmlParser.getValue(item, "MTID");
					typeInfo.count = Integer.valueOf(xmlParser.getValue(item, "MCNT"));
					typeInfo.name = xmlParser.getValue(item, "Name");
					typeInfo.info = xmlParser.getValue(item, "Info");
					types.add(typeInfo);
				}
				catch(Exception e)
				{
				}
				Log.i("TET:","准备返回7："+AppUtils.getCurrentDateTime());
			}
			NodeList dataItems = ret.getElementsByTagName("Data");
			for (int j = 0; j < dataItems.getLength(); j++) {
				ContentItem dataInfo = new ContentItem();
				Element item = (Element) dataItems.item(j);

				// The same rule applies to Size. For example, three Data elements where one Size
				// is "abc" leave datas with two items.
				try
				{
					dataInfo.id = xmlParser.getValue(item, "Id");
					dataInfo.playUrl = xmlParser.getValue(item, "PlayUrl");
					dataInfo.sketch = xmlParser.getValue(item, "Sketch");
					dataInfo.srcType = xmlParser.getValue(item, "SrcType");
					dataInfo.size = Integer.parseInt(xmlParser.getValue(item, "Size"));
					dataInfo.name = xmlParser.getValue(item, "Name");
					dataInfo.info = xmlParser.getValue(item, "Info");
					datas.add(dataInfo);
				}
				catch(Exception e)
				{
				}
			}
		}
	}
}
