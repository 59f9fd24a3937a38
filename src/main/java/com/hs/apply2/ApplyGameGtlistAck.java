/*
 * Decodes a reply that has "Key:value" header lines, then a ContentLength line, then an XML body.
 * parseResponse stores the header values in the inherited fields, gathers all lines after
 * ContentLength into one string and parses it with XmlParser. From the first Return element it
 * takes ErrorId, ErrorInfo and Time, then builds a TypeInfo for each Type element and a
 * ContentItem for each Data element. The two lists are never cleared, so a second parse on the
 * same object appends to the first.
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
public class ApplyGameGtlistAck extends BaseMessage
{
    public final String ackCommand = "APPLY_GAME_GTLIST_ACK";

    /**
     * Filled from the Return element's Time child; it remains null when the body has no Return
     * element.
     */
    public String time;
    
    /**
     * Each entry is a TypeInfo built from one Type element; elements that fail to parse are left
     * out.
     */
    public List mediaTypes = new ArrayList();

    /**
     * Each entry is a ContentItem built from one Data element; elements that fail to parse are
     * left out.
     */
    public List mediaItems = new ArrayList();

    /**
     * Splits on every colon and keeps the second piece only when there are exactly two. For
     * example, "Expries:30" yields "30", but "Command:A:B" yields null. Spaces after the colon are
     * kept.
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
     * Returns at once for a null input. A non-numeric or null Expries or ContentLength value makes
     * parseInt throw, and the exception leaves this method with only the earlier headers set.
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
                // After ContentLength, every line goes into the body unchanged, and the headers
                // are no longer examined. Lines are rejoined with "\n", with none before the
                // first.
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
                // The keys are tested in a fixed order and the first one found anywhere in the
                // line decides the branch. Unknown lines are ignored.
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
                    // From here on, the loop copies lines instead of matching keys. contentLength
                    // is kept but is not used to cut the body.
                    hasContent = true;
                } // end of else if

            } // end of for
            Log.i("TET:","准备返回6："+AppUtils.getCurrentDateTime());
            // 解析XML正文
            XmlParser xmlParser = new XmlParser();
            // content is null here when no ContentLength header arrived, and that null is passed
            // to the parser unchanged.
            Document xmlDoc = xmlParser.parse(content);
            NodeList list = xmlDoc.getElementsByTagName("Return");

            // The reply fields are read only from the first Return element. Without one, only the
            // header fields are set.
            if (list.getLength() > 0)
            {
                Element node = (Element) list.item(0);

                // 返回公共信息
                errorId = xmlParser.getValue(node, "ErrorId");
                // The value "None" is replaced by null, so callers see null for both an absent and
                // a "None" error id.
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
                // Type elements are found at any nesting depth under Return, in document order.
                for (int index = 0; index < typeList.getLength(); index++)
                {
                    TypeInfo mediaType = new TypeInfo();

                    Element xmlNode = (Element) typeList.item(index);
                    // A non-numeric MCNT makes Integer.valueOf throw. The empty catch then skips
                    // this TypeInfo without logging, and the loop continues.
                    try
                    {
                        mediaType.typeId = xmlParser.getValue(xmlNode, "MTID");
                        mediaType.count = Integer.valueOf(xmlParser.getValue(xmlNode, "MCNT"));
                        mediaType.name = xmlParser.getValue(xmlNode, "Name");
                        mediaType.info = xmlParser.getValue(xmlNode, "Info");

                        mediaTypes.add(mediaType);
                    }
                    catch (Exception e)
                    {

                    }
                    
                    
                    Log.i("TET:","准备返回7："+AppUtils.getCurrentDateTime());
                } // end of for

                // 返回资源数据
                NodeList dataList = node.getElementsByTagName("Data");
                // Data elements are likewise gathered from any depth under Return.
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
                        // A Size that parseInt rejects discards the item silently, even though its
                        // earlier fields were already filled.
                        contentItem.size = Integer.parseInt(xmlParser.getValue(xmlNode, "Size"));
                        contentItem.name = xmlParser.getValue(xmlNode, "Name");
                        contentItem.info = xmlParser.getValue(xmlNode, "Info");
                        

                        mediaItems.add(contentItem);
                    }
                    catch (Exception e)
                    {

                    }
                } // end of for
            }
        } // end of if
    }
}
