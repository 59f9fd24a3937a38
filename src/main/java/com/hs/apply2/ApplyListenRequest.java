/*
 * Builds the APPLY_LISTEN_DATA request as a header plus an XML body and hands it, together with
 * the caller's Handler, to a newly started RequestThread. The matching APPLY_LISTEN_DATA_ACK is
 * parsed by ApplyListenAck.
 */
package com.hs.apply2;

import android.os.Handler;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

public class ApplyListenRequest extends RequestMessage {
	public int count = 0;
	public int currentCount = 0;
	public String time;
	public String mtid = null;

	public ApplyListenRequest() {
		super();
		command = "APPLY_LISTEN_DATA";
	}
	
	public String toXml() {
		String xmlBody = "";
		xmlBody = "<ApplyData>";
        // A null time becomes an empty Time element, while mtid is concatenated as is, so a null
        // mtid is sent as the text "null".
        if(time==null){
        	xmlBody += "\n<Time></Time>";
        }else{
        	xmlBody += "\n<Time>"+ String.valueOf(time) +"</Time>";
        }
        xmlBody += "\n<Count>"+ String.valueOf(count) +"</Count>";
        xmlBody += "\n<CurrentCount>"+ String.valueOf(currentCount) +"</CurrentCount>";
        xmlBody += "\n<MTID>"+ mtid +"</MTID>";
        
        xmlBody = "\n<?xml version=\"1.0\"?>\n"+
        		xmlBody + "\n</ApplyData>";
		
		// The header receives the body's character count, which includes the leading newline and
		// the XML declaration.
		String strHeader = super.buildMessage(xmlBody.length());

		return strHeader+xmlBody;
	}
	
	public void send(Handler handler) {
		String msg = toXml();
		RequestThread requestThread = new RequestThread(handler, msg);
		requestThread.start();
	}
}
