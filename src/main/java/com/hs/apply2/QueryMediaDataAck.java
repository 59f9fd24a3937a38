/*
 * Parses a reply made of "Key:value" header lines, a ContentLength line and an XML body. It reads
 * only Data entries, not Type entries. Header values go to the inherited fields, and the lines
 * after ContentLength are joined and parsed with XmlParser. The first Return element supplies
 * ErrorId, ErrorInfo and Time, plus one ContentItem per Data element appended to mediaItems.
 */
package com.hs.apply2;

import android.util.Log;

import com.hs.apply.ContentItem;
import com.hs.base.BaseMessage;
import com.hs.util.AppUtils;
import com.hs.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QueryMediaDataAck extends BaseMessage
{
    public final String ackCommand = "QUERY_MEDIA_DATA_ACK";

    /**
     * Text of the Time child of Return; it is null when no Return element exists.
     */
    public String time;
    
    public List mediaTypes = new ArrayList();

    /**
     * Gets one ContentItem per Data element whose Size parsed; entries from earlier parses remain.
     */
    public List mediaItems = new ArrayList();
    
    /**
     * Returns the piece after the colon only for lines with a single colon, without trimming. For
     * example, "Command:X" gives "X", and "a:b:c" gives null.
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
     * A null input leaves every field untouched. A null or non-numeric Expries or ContentLength
     * value throws from parseInt and stops the parse.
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
                // Lines after ContentLength form the body and are rejoined with "\n", with no
                // leading newline before the first.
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
                // The first matching key in this order decides what a header line sets. Lines that
                // match no key are ignored.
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
                    // After this line, all text is treated as body. The stated length is kept but
                    // does not trim the body.
                    hasContent = true;
                } // end of else if

            } // end of for
            Log.i("TET:","准备返回6："+AppUtils.getCurrentDateTime());
            // 解析XML正文
            XmlParser xmlParser = new XmlParser();
            // content reaches the parser as null if the reply had no ContentLength line.
            Document xmlDoc = xmlParser.parse(content);
            NodeList list = xmlDoc.getElementsByTagName("Return");

            // Only the first Return element is used. Without one, only the header fields are set.
            if (list.getLength() > 0)
            {
                Element node = (Element) list.item(0);
               
                // 返回公共信息
                errorId = xmlParser.getValue(node, "ErrorId");
                // "None" is mapped to null, so null covers both the "None" case and a missing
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
                
                // 返回资源数据
                NodeList dataList = node.getElementsByTagName("Data");
                // Data elements are found at any depth beneath Return, in document order.
                for (int index = 0; index < dataList.getLength(); index++)
                {
                    ContentItem contentItem = new ContentItem();
                    Element xmlNode = (Element) dataList.item(index);
                    // A failure anywhere in this block skips only the current item, because the
                    // catch is empty and the loop continues.
                    try
                    {
                        contentItem.id = xmlParser.getValue(xmlNode, "Id");
                        contentItem.playUrl = xmlParser.getValue(xmlNode, "PlayUrl");
                        contentItem.sketch = xmlParser.getValue(xmlNode, "Sketch");
                        contentItem.srcType = xmlParser.getValue(xmlNode, "SrcType");
                        // A Size that parseInt rejects is the usual cause of such a skip, and it
                        // discards fields already read into the item.
                        contentItem.size = Integer.parseInt(xmlParser.getValue(xmlNode, "Size"));
                        contentItem.name = xmlParser.getValue(xmlNode, "Name");
                        contentItem.info = xmlParser.getValue(xmlNode, "Info");
                        
                        mediaItems.add(contentItem);
                    }
                    catch (Exception e)
                    {
                     
                    }
                }// end of for
                
            }
        } // end of if
    }
}
