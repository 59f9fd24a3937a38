/*
 * Builds a REPLY_BLOG request whose XML body carries the parent blog id, text, time and each
 * attachment as a Base64 Blob. Attachment descriptions arrive in attachments as three-element
 * lists of name, extension and size. buildAttachments turns them into ContentBean objects in
 * attachmentList and looks up each file's path in attachmentPaths. JPEG files are first compressed
 * into the app cache and read from there, and send passes buildRequest to sendWithAttachments
 * rather than building the text itself.
 */
package com.hs.blog;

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
import java.util.List;
import java.util.Map;

public class ReplyBlog extends RequestMessage {
	public String parentBlogId;
	public String info;
	public String time;
	
	public List attachments;
	/**
	 * Keys are name + "_" + size, matching lookupPath; values are file paths.
	 */
	public Map attachmentPaths;
	
	public List attachmentList;
	
	private Context context;

	public ReplyBlog(Context context) {
		command = "REPLY_BLOG";
		this.attachments = new ArrayList();
		this.attachmentPaths = new HashMap();
		this.attachmentList = new ArrayList();
		
		this.context = context;
	}

	private byte[] readFileBytes(String path) throws IOException {
		File file = new File(path);
		// Sized to the file length so the whole file usually fits without growing; reading goes in
		// 1024-byte chunks until read returns -1.
		ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());

		// Any read failure is thrown rather than returning partial bytes.
		try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
			int buf_size = 1024;
			byte[] buffer = new byte[buf_size];
			int len = 0;
			while (-1 != (len = in.read(buffer, 0, buf_size))) {
				bos.write(buffer, 0, len);
			}

		}

		return bos.toByteArray();
	}
	
	public String buildRequest() throws IOException {
		String items = "<" + "ApplyData" + ">";
		items += "\n" + "<BlogParentId>" + escapeXml(parentBlogId) + "</BlogParentId>";
		items += "\n" + "<Info>" + escapeXml(info) + "</Info>";
		
		items += "\n" + "<Time>" + escapeXml(time) + "</Time>";
		
		items = buildAttachments(items);
		
		items = "\n<?xml version=\"1.0\"?>\n" + items;

		items += "\n" + "</" + "ApplyData" + ">";

		// content data.
		return super.buildMessage(items.length()) + items;
	}

	public String lookupPath(ContentBean cb)
	{
		// A name of photo and a size of 2048 give the key "photo_2048"; with no such key the
		// result is null.
		String key = cb.name + "_" + cb.size;
		if(attachmentPaths.containsKey(key))
		{
			return (String)attachmentPaths.get(key);
		}
		else
			return null;
	}
	
	public String buildAttachments(String items) throws IOException
	{
		for(final Object obj: this.attachments)
		{
			// Each element must be a List whose items 0, 1 and 2 are the name, extension and size
			// strings, or the casts fail.
			List tmp = (List)obj;
			
			ContentBean cb = new ContentBean();
			cb.name = (String)tmp.get(0);
			cb.extension = (String)tmp.get(1);
			cb.size = (String)tmp.get(2);
			
			attachmentList.add(cb);
		}
		
		for(final Object obj:this.attachmentList)
		{
			ContentBean cb = (ContentBean)obj;
			
			items += "\n" + "<Attach>";
			
			items += "\n" + "<Name>" + escapeXml(cb.name) + "</Name>";
			
			String path = this.lookupPath(cb);
			byte[] buffer = null;
			
			// if file is picture
			if(cb.extension.toLowerCase().equals(".jpg"))
			{
				String cacheDir = AppUtils.getCacheDirPath(this.context);
				String fileName = cacheDir + "/temp/" + cb.name + cb.extension;
				
				BitmapUtils.compressImage(path, fileName);
				// Base64.DEFAULT wraps the output with line breaks, so the Blob text spans several
				// lines; Base64 characters need no XML escaping.
				buffer = Base64.encode(this.readFileBytes(fileName), Base64.DEFAULT);
				
				new File(fileName).delete();
			}
			else
			{
				buffer = Base64.encode(this.readFileBytes(path), Base64.DEFAULT);
			}
			
			
			items += "\n" + "<Blob>" + new String(buffer) + "</Blob>";
			
			items += "\n" + "<Ext>" + escapeXml(cb.extension) + "</Ext>";
			items += "\n" + "<Size>" + escapeXml(cb.size) + "</Size>";
			
			items += "\n" + "</Attach>";
		}
		
		return items;
	}
	
	public void send(Handler handler) {
		sendWithAttachments(handler, this::buildRequest);
	}
}
