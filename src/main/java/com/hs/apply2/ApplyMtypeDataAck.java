/*
 * Turns a reply made of "Key:value" header lines, a ContentLength line and an XML body into field
 * values and two lists. One pass over the lines fills command, from, expires, userId and
 * contentLength, and every line after ContentLength is collected as the body. XmlParser then reads
 * the body, and the first Return element provides the error fields, the time, a TypeInfo per Type
 * element and a ContentItem per Data element. Results are appended to lists created with the
 * object, so reusing an instance keeps the earlier entries.
 */
package com.hs.apply2;

import android.util.Log;

import com.hs.apply.ContentItem;
import com.hs.apply.TypeInfo;
import com.hs.base.BaseMessage;
import com.hs.util.AppUtils;
import com.hs.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 应答消息，解析返回的分类和资源数据
 */
public class ApplyMtypeDataAck extends BaseMessage
{
    public final String ackCommand = "APPLY_MTYPE_DATA_ACK";

    /**
     * Set from the Time child of Return; it stays null if the body has no Return element.
     */
    public String time;
    
    /**
     * Collects a TypeInfo for every Type element whose MCNT parsed.
     */
    public List mediaTypes = new ArrayList();

    /**
     * Collects a ContentItem for every Data element whose Size parsed.
     */
    public List mediaItems = new ArrayList();

    /**
     * Gives the part after the colon only when the line has exactly one colon, and does not trim
     * it. For example, "From:srv" gives "srv", while "Time:12:00" gives null.
     */
    private String parseValue(String src)
    {
        String des = null;

        if (null != src)
        {
            String[] parts = src.split(":");
            if (2 == parts.length)
            {
                des = parts[1];
            }
        }

        return des;
    }

    /**
     * Ignores a null input. Expries and ContentLength go through parseInt without a guard, so a
     * null or non-numeric value throws out of this method after the earlier headers were set.
     */
    public void parseResponse(String rspStr)
    {
        if (null != rspStr)
        {
        	Log.i("TET:","准备返回3："+AppUtils.getCurrentDateTime());
        	Log.i("TET:","准备返回4："+AppUtils.getCurrentDateTime());
            // 首先按行截取
            boolean hasContent = false;
            String content = null;
            String[] line = rspStr.split("\n");
            Log.i("TET:","准备返回5："+AppUtils.getCurrentDateTime());
            // 逐行进行命令解析
            for (int index = 0; index < line.length; index++)
            {
                // Every line after ContentLength is appended to content with "\n" between lines.
                // The header checks below are skipped for these lines.
                if (hasContent)
                {
                    if (null != content)
                    {
                        content += "\n" + line[index];
                    }
                    else
                    {
                        content = line[index];
                    }
                    continue;
                }

                String value;
                // Only the first key found in the line is used, following this order. Lines that
                // contain none of the keys are passed over.
                if (line[index].indexOf("Command:") >= 0)
                {
                    // command:解析
                    value = parseValue(line[index]);
                    command = value;
                }
                else if (line[index].indexOf("From:") >= 0)
                {
                    // from:解析
                    value = parseValue(line[index]);
                    from = value;
                }
                else if (line[index].indexOf("Expries:") >= 0)
                {
                    value = parseValue(line[index]);
                    expires = Integer.parseInt(value);
                }
                else if (line[index].indexOf("UserId:") >= 0)
                {
                    value = parseValue(line[index]);
                    userId = value;
                }
                else if (line[index].indexOf("ContentLength:") >= 0)
                {
                    value = parseValue(line[index]);
                    contentLength = Integer.parseInt(value);
                    // This flag turns all later lines into body text. contentLength is recorded
                    // but does not bound the body.
                    hasContent = true;
                } // end of else if

            } // end of for
            Log.i("TET:","准备返回6："+AppUtils.getCurrentDateTime());
            // 解析XML正文
            XmlParser xmlParser = new XmlParser();
            // Without a ContentLength line, content remains null when it reaches the parser.
            Document xmlDoc = xmlParser.parse(content);
            NodeList list = xmlDoc.getElementsByTagName("Return");

            // Only the first Return element is read. If there is none, only the header values end
            // up set.
            if (list.getLength() > 0)
            {
                Element node = (Element) list.item(0);
               
                // 返回公共信息
                errorId = xmlParser.getValue(node, "ErrorId");
                // "None" becomes null, so a null errorId can mean either "None" or a missing
                // ErrorId.
                if (null != errorId)
                {
                    if (errorId.equals("None"))
                    {
                        errorId = null;
                    }
                }
                errorInfo = xmlParser.getValue(node, "ErrorInfo");
                time = xmlParser.getValue(node, "Time");
                
                // 返回资源分类数据
                NodeList typeList = node.getElementsByTagName("Type");
                // The Type list includes matching elements at any depth beneath Return, in
                // document order.
                for (int index = 0; index < typeList.getLength(); index++)
                {
                    TypeInfo mediaType = new TypeInfo();
                    
                    Element xmlNode = (Element) typeList.item(index);
                    // If MCNT cannot be read as a number, valueOf throws, and the empty catch
                    // drops this TypeInfo while the loop moves on.
                    try
                    {
                        mediaType.typeId = xmlParser.getValue(xmlNode, "MTID");
                        mediaType.count = Integer.valueOf(xmlParser.getValue(xmlNode,"MCNT"));
                        mediaType.name = xmlParser.getValue(xmlNode,"Name");
                        mediaType.info = xmlParser.getValue(xmlNode,"Info");
                        
                        mediaTypes.add(mediaType);
                    }
                    catch (Exception e)
                    {
                        
                    }
                    Log.i("TET:","准备返回7："+AppUtils.getCurrentDateTime());
                }//end of for
                
                // 返回资源数据
                NodeList dataList = node.getElementsByTagName("Data");
                // The Data list likewise spans every depth beneath Return.
                for (int index = 0; index < dataList.getLength(); index++)
                {
                    ContentItem contentItem = new ContentItem();
                    Element xmlNode = (Element) dataList.item(index);
                    try
                    {
                        contentItem.id = xmlParser.getValue(xmlNode, "Id");
                        contentItem.playUrl = xmlParser.getValue(xmlNode, "PlayUrl");
                        contentItem.sketch = xmlParser.getValue(xmlNode, "Sketch");
                        contentItem.srcType = xmlParser.getValue(xmlNode, "SrcType");
                        // A Size that fails parseInt drops the item silently, although the fields
                        // before it were already assigned.
                        contentItem.size = Integer.parseInt(xmlParser.getValue(xmlNode, "Size"));
                        contentItem.name = xmlParser.getValue(xmlNode, "Name");
                        contentItem.info = xmlParser.getValue(xmlNode, "Info");
                        
                        mediaItems.add(contentItem);
                    }
                    catch(Exception e)
                    {
                        
                    }
                }//end of for
            }
        } //end of if
    }
}
