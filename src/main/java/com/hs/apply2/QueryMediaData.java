/*
 * Builds a QUERY_MEDIA_DATA request whose ApplyData body carries only the escaped filterString, in
 * a FliterString element. send hands the message and the handler to a new RequestThread and starts
 * it.
 */
package com.hs.apply2;

import android.os.Handler;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

public class QueryMediaData extends RequestMessage
{

    public QueryMediaData()
    {
        command = "QUERY_MEDIA_DATA";
    }

    public String filterString = null;
    
    public String buildRequest()
    {
        String xmlStart = "<" + "ApplyData" + ">";
        String xmlContent = xmlStart + "\n<FliterString>" + escapeXml(filterString) + "</FliterString>";

        String xmlEnd = "\n</" + "ApplyData" + ">";
        String xmlBody = "\n" + "<?xml version=\"1.0\"?>\n" + xmlContent + xmlEnd;

        // The header is sized from the body's char count, and that count includes the leading
        // newline.
        String message = super.buildMessage(xmlBody.length());

        message += xmlBody;

        return message;
    }

    public void send(Handler handler)
    {
        String message = buildRequest();

        RequestThread thread = new RequestThread(handler, message);
        // send returns once the thread has started.
        thread.start();
    }

}
