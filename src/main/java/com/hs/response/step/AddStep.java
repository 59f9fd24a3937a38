package com.hs.response.step;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.hs.base.RequestMessage;
import com.hs.util.AppUtils;
import com.hs.util.BitmapUtils;
import com.hs.util.ContentBean;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Files are sent as Base64 text inside the XML body. Each attachmentRows entry is a list of name, extension
 * and size. files maps "name_size" to a path.
 */
public class AddStep extends RequestMessage {
	// ============ 消息体参数 ==============
	public String title = null;
	/** 进度描述 */
	public String info =null;
	/** 记入时间 */
	public String time = null;
	/** List<List<名称，扩展名，大小>> */
	public List attachmentRows = new ArrayList();	
	/** Map<名称_大小，文件路径> */
	public Map files = new HashMap();
	/** 附件列表 */
	public List attachments = new ArrayList();
	// =====================================
	private Context context;
	
	public AddStep(Context context)
	{		
		command = "ADD_STEP";
		this.context = context;
	}

	/**
	 * Reads the whole file into memory; a missing or unreadable file throws.
	 */
	private byte[] readFileBytes(String path) throws IOException
	{		
		File file =new File(path);
		ByteArrayOutputStream bos = new ByteArrayOutputStream((int)file.length());
		try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(file)))
		{
			byte[] buffer = new byte[1024];
			int len = 0;
			while (-1 != (len = is.read(buffer, 0, buffer.length))) 
			{
				bos.write(buffer, 0, len);
			}
		}
		return bos.toByteArray();
	}


	public String buildRequest() throws IOException
	{
		// 构造消息体
		String xml = "<" + "ApplyData" + ">";
		xml += "\n" + "<Title>" + escapeXml(title) + "</Title>";
		xml += "\n" + "<Info>" + escapeXml(info) + "</Info>";
		xml += "\n" + "<Time>" + escapeXml(time) + "</Time>";
		// Attachments go after Time and before the closing tag.
		xml = appendAttachments(xml);
		xml += "\n</" + "ApplyData" + ">";
		xml = "\n" + "<?xml version=\"1.0\"?>" + "\n" + xml;

		// 构造头部
		String message = super.buildMessage(xml.length());
		message += xml;

		return message;
	}

	public String lookupFile(ContentBean item)
	{
		// The key joins name and size, e.g. "photo" and "2048" give "photo_2048". The method
		// returns null when no path was registered for it.
		String key = item.name + "_" + item.size;
		if (files.containsKey(key) == false)
		{
			return null;
		}
		else
		{
			return (String)files.get(key);
		}
		
	}
	
	public String appendAttachments(String xml) throws IOException
	{
		// Each attachmentRows entry needs at least three strings: name, extension with its dot, and size.
		// They become name, extension and size. They are added to attachments on every call, so
		// building twice sends them twice.
		for(Iterator iter = attachmentRows.iterator(); iter.hasNext();)
		{
			List sub = (List)iter.next();
			ContentBean item = new ContentBean();
			item.name = (String)sub.get(0);
			item.extension = (String)sub.get(1);
			item.size = (String)sub.get(2);
			attachments.add(item);
		}
		
		for (Iterator iter = attachments.iterator(); iter.hasNext();)
		{
			ContentBean item = (ContentBean)iter.next();
			String subXml = "<Attach>";
			subXml += "\n" + "<Name>" + escapeXml(item.name) + "</Name>";
	
			String path = lookupFile(item);
			byte[] bytes = null;
			// Only ".jpg" in any case is compressed into a cache temp copy. That copy is read and
			// then deleted before the next attachment.
			if(item.extension.toLowerCase().equals(".jpg"))
			{
				String temp =  item.name+ item.extension;
				temp = AppUtils.getCacheDirPath(context)+"/temp/" + temp;
				new File(temp).getParentFile().mkdirs();
				BitmapUtils.compressImage(path,temp);
				bytes = readFileBytes(temp);				
				// Base64.DEFAULT wraps lines every 76 chars, so the Blob spans several lines.
				bytes =  Base64.encode(bytes, Base64.DEFAULT);
				new File(temp).delete();
			}
			else
			{
				bytes = readFileBytes(path);				
				bytes =  Base64.encode(bytes, Base64.DEFAULT);
			}	
			
			String data = new String(bytes);
			subXml += "\n" + "<Blob>" + data + "</Blob>";
			subXml += "\n" + "<Ext>" + escapeXml(item.extension) + "</Ext>";
			subXml += "\n" + "<Size>" + escapeXml(item.size)+ "</Size>";
			subXml += "\n</Attach>";
			xml += "\n" + subXml;
			
		}
		
		return xml;
	}
	public void send(Handler handler)
	{
		sendWithAttachments(handler, this::buildRequest);
	}
}
