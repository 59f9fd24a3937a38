/*
 * Builds and sends an APPLY_MTYPE_DATA request. buildRequest wraps time, count, currentCount and
 * mediaTypeId in an ApplyData XML body, asks the inherited buildMessage for a header sized to that
 * body, and appends the body. send builds the message and runs it on a new RequestThread.
 */
package com.hs.apply2;

import android.os.Handler;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

/**
 * APPLY_MTYPE_DATA 请求
 */
public class ApplyMtypeData extends RequestMessage
{
    public ApplyMtypeData()
    {
        command = "APPLY_MTYPE_DATA";
    }

    public String time;

    public int count = 0;

    public int currentCount = 0;

    public String mediaTypeId = null;
    
    public String buildRequest()
    {
        String xmlStart = "<" + "ApplyData" + ">";
        String xmlContent;
        // A null time still produces an empty Time element, so the body always carries Time,
        // Count, CurrentCount and MTID in that order.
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
        // String concatenation writes a null mediaTypeId as the text "null".
        xmlContent += "\n<MTID>" + mediaTypeId + "</MTID>";

        
        String xmlEnd = "\n</" + "ApplyData" + ">";
        String xmlBody = "\n" + "<?xml version=\"1.0\"?>\n" + xmlContent + xmlEnd;

        // The size passed is the body's char count, including its leading newline.
        String message = super.buildMessage(xmlBody.length());

        message += xmlBody;

        return message;
    }

    public void send(Handler handler)
    {
        String message = buildRequest();

        RequestThread thread = new RequestThread(handler, message);
        // start returns immediately, so send does not wait for the request to run.
        thread.start();
    }

}
