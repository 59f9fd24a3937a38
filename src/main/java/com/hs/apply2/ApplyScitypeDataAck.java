/*
 * Reads a reply that has "Key:value" header lines, then ContentLength, then an XML body.
 * parseResponse goes through the lines once: it assigns header values to the inherited fields,
 * then concatenates all remaining lines as the body. XmlParser parses that body, and the first
 * Return element yields ErrorId, ErrorInfo and Time, a TypeInfo per Type element and a ContentItem
 * per Data element. Because the lists are only appended to, a second parse on the same instance
 * adds to the first result.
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
public class ApplyScitypeDataAck extends BaseMessage
{
    public final String ackCommand = "APPLY_SCITYPE_DATA_ACK";

    /**
     * Time child of Return; it is left null if no Return element is found.
     */
    public String time;
    
    /**
     * Filled with a TypeInfo for each Type element whose values parsed.
     */
    public List mediaTypes = new ArrayList();

    /**
     * Filled with a ContentItem for each Data element whose values parsed.
     */
    public List mediaItems = new ArrayList();

    /**
     * A line with exactly one colon returns what follows it, spaces included. For example,
     * "UserId: 7" gives " 7", while a line with no colon or with two colons gives null.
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
     * Has no effect for a null input. parseInt on Expries or ContentLength can throw
     * NumberFormatException, and nothing here catches it.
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
                // After ContentLength, each line is copied into content, joined by "\n", and no
                // header matching is done on it.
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
                // The first key whose text appears in the line wins, checked in this order. Lines
                // without any of the keys are dropped.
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
                    // From this point on, lines are body text. The length value is stored, not
                    // enforced.
                    hasContent = true;
                } // end of else if

            } // end of for
            Log.i("TET:","准备返回6："+AppUtils.getCurrentDateTime());
            // 解析XML正文
            XmlParser xmlParser = new XmlParser();
            // When no ContentLength header appeared, content is null on this call.
            Document xmlDoc = xmlParser.parse(content);
            NodeList list = xmlDoc.getElementsByTagName("Return");

            // Reply fields come only from the first Return element. If none exists, only the
            // header fields are filled.
            if (list.getLength() > 0)
            {
                Element node = (Element) list.item(0);
               
                // 返回公共信息
                errorId = xmlParser.getValue(node, "ErrorId");
                // An ErrorId of "None" is stored as null, which also stands for a missing ErrorId.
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
                // Type elements are collected from any depth below Return, in document order.
                for (int index = 0; index < typeList.getLength(); index++)
                {
                    TypeInfo mediaType = new TypeInfo();
                    
                    Element xmlNode = (Element) typeList.item(index);
                    // A bad MCNT makes valueOf throw, and the empty catch discards this entry
                    // without any message.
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
                // Data elements are collected from any depth below Return as well.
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
                        // If Size fails parseInt, the item is skipped, even though the fields
                        // above it were already set.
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
