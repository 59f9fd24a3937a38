/*
 * Builds and sends an APPLY_SCIENCE_STLIST request. toXml wraps time, count, currentCount and
 * filter in an ApplyData body after an XML declaration, prepends the header from buildMessage, and
 * send hands the finished text and handler to a new RequestThread.
 */
package com.hs.apply;

import android.os.Handler;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

public class ApplyScienceStList extends RequestMessage {
    public String time;//时间戳
    public int count = 0;//期望得到的数量
    public int currentCount = 0;//当前已有条目数量
    public String filter;//过滤条件


    public ApplyScienceStList() {
        command = "APPLY_SCIENCE_STLIST";//应用协议标识
    }

    public String toXml() {
        String appData = "ApplyData";
        String xmlStart = "";
        xmlStart = "<" + appData + ">";
        String xml = "";
        // Null time or filter yields an empty element; time is written as is, while filter is
        // escaped.
        if (time == null)
            xml = xmlStart + "\n" + "<" + "Time" + ">" + "" + "</" + "Time" + ">";
        else
            xml = xmlStart + "\n" + "<" + "Time" + ">" + time + "</" + "Time" + ">";


        xml = xml + "\n" + "<" + "Count" + ">" + count + "</" + "Count" + ">";
        xml = xml + "\n" + "<" + "CurrentCount" + ">" + currentCount + "</" + "CurrentCount" + ">";
        if (filter == null)
            xml = xml + "\n" + "<" + "Fliter" + ">" + "" + "</" + "Fliter" + ">";
        else
            xml = xml + "\n" + "<" + "Fliter" + ">" + escapeXml(filter) + "</" + "Fliter" + ">";

        xml = "\n<?xml version=\"1.0\"?>\n" + xml + "\n</" + appData + ">";
        // The length passed is the char count of the declaration and body that follow the header.
        String header = super.buildMessage(xml.length());
        xml = header + xml;

        return xml;
    }

    public void send(Handler handler) {
        String xml = toXml();
        RequestThread thread = new RequestThread(handler, xml);
        thread.start();
    }
}
