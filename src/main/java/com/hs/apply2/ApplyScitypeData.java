/*
 * Builds and sends an APPLY_SCITYPE_DATA request. buildRequest puts time, count, currentCount and
 * mediaTypeId into an ApplyData XML body, prefixes it with the header that the inherited
 * buildMessage makes for the body's length, and returns the whole message. send passes that
 * message and the handler to a new RequestThread and starts it.
 */
package com.hs.apply2;

import android.os.Handler;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

/**
 * APPLY_SCITYPE_DATA 请求
 */
public class ApplyScitypeData extends RequestMessage
{
    public ApplyScitypeData()
    {
        command = "APPLY_SCITYPE_DATA";
    }

    public String time;

    public int count = 0;

    public int currentCount = 0;

    public String mediaTypeId = null;
    
    public String buildRequest()
    {
        String xmlStart = "<" + "ApplyData" + ">";
        String xmlContent;
        // A missing time is sent as an empty Time element, so the element is always present.
        if (null == time)
        {
            xmlContent = xmlStart + "\n<Time></Time>";
        }
        else
        {
            xmlContent = xmlStart + "\n<Time>" + String.valueOf(time) + "</Time>";
        }

        //添加记录数
        xmlContent += "\n<Count>" + String.valueOf(count) + "</Count>";         
        xmlContent += "\n<CurrentCount>" + String.valueOf(currentCount) + "</CurrentCount>";
        // A null mediaTypeId is concatenated as the literal text "null".
        xmlContent += "\n<MTID>" + mediaTypeId + "</MTID>";

        
        String xmlEnd = "\n</" + "ApplyData" + ">";
        String xmlBody = "\n" + "<?xml version=\"1.0\"?>\n" + xmlContent + xmlEnd;

        // The length handed to buildMessage counts the body's chars, including the leading
        // newline.
        String message = super.buildMessage(xmlBody.length());

        message += xmlBody;

        return message;
    }

    public void send(Handler handler)
    {
        String message = buildRequest();

        RequestThread thread = new RequestThread(handler, message);
        // The thread is started and send returns without waiting.
        thread.start();
    }

}
