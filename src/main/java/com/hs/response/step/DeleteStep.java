/*
 * Builds the DELE_STEP request, an ApplyData body naming one stepId, prefixed by a header from
 * buildMessage. send runs it on a new RequestThread that reports to the handler.
 */
package com.hs.response.step;

import android.content.Context;
import android.os.Handler;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

public class DeleteStep extends RequestMessage {
	// ============ 消息体参数 ==============
	/**步骤的ID号*/
	public String stepId = null;

	// =====================================
	private Context context;
	
	public DeleteStep(Context context)
	{
		this.command = "DELE_STEP";
		this.context = context;
	}
	

	public String buildRequest()
	{
		// 构造消息体
		String xml = "<" + "ApplyData" + ">";
		xml += "\n" + "<StepId>" + stepId + "</StepId>";
		xml += "\n</" + "ApplyData" + ">";
		// Prepended before xml.length() is taken, so the size in the header counts this newline
		// and declaration.
		xml = "\n" + "<?xml version=\"1.0\"?>" + "\n" + xml;

		// 构造头部
		String message = super.buildMessage(xml.length());
		message += xml;

		return message;
	}


	public void send(Handler handler)
	{
		String message = buildRequest();
		RequestThread thread = new RequestThread(handler, message);
		thread.start();
	}
}
