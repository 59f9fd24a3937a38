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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sends a new blog with its attachments; the Context is used only to locate the cache directory.
 */
public class AddBlogRequest extends RequestMessage{
	//博客正文
	public String title;
	public String info;
	public String time; 
	//博客附件
	public List attachmentRows = new ArrayList();
	public Map attachmentPaths = new HashMap();
	public List attachments = new ArrayList();
	
	private Context context;

	public AddBlogRequest(Context context){
		command = "RELEASE_BLOG";
		this.context = context;
	}

	/**
	 * Throws if the file cannot be opened or read; the buffer is presized to the file
	 * length.
	 */
	private byte[] readFile(String filepath) throws IOException{
		
		byte[] data=null;
		File file = new File(filepath);
		
		ByteArrayOutputStream out=new ByteArrayOutputStream((int)file.length());
		try (BufferedInputStream in=new BufferedInputStream(new FileInputStream(file))) {
			byte[] buffer=new byte[1024];
			int len;
			while (-1 != (len=in.read(buffer))){
				out.write(buffer, 0, len);
			}
			data= out.toByteArray();
		   }
		return data;
	}
	
	public String toXml() throws IOException{
		
		String xmlString = "<"+rootTag+">";
		
		// A null field is written as the text "null".
		xmlString += "\n<Title>"+escapeXml(title)+"</Title>";
		
		xmlString += "\n<Info>"+escapeXml(info)+"</Info>";
		xmlString += "\n<Time>"+String.valueOf(time)+"</Time>";
		xmlString = appendAttachments(xmlString);
		
		//组织最终包内容
		xmlString = "\n"+xmlHeader +"\n"+xmlString;
		xmlString += "\n</"+rootTag+">";
		// The length is taken only after the body is complete, because the header counts every
		// body character.
		String result = super.buildMessage(xmlString.length() );
		result += xmlString;
		
		return result;
	}
	
    public String findAttachmentPath( ContentBean bean ){
		
		// The key is name, "_" and size, e.g. "photo_2048"; it returns null when no path was
		// registered.
		String absoluteName = bean.name + "_" + bean.size;
		if ( attachmentPaths.containsKey(absoluteName)){
			return (String)attachmentPaths.get(absoluteName);
		}else{
			return null;
		}
	}
	
	public String appendAttachments(String xmlString) throws IOException{
		
		//准备附件
		Iterator it = attachmentRows.iterator();
		List arrayList = null;
		while ( it.hasNext() )
		{
			ContentBean bean = new ContentBean();
		   arrayList = (List)it.next();
		   bean.name = (String)arrayList.get(0);
		   bean.extension= (String)arrayList.get(1);
		   bean.size = (String)arrayList.get(2);
		   attachments.add( bean );
		}
		
		//逐个附件转化为XML
		it = attachments.iterator();
		while ( it.hasNext() ){
			ContentBean bean = (ContentBean)it.next();
			
			String temp = "<Attach>";
			
			temp += "\n<Name>"+String.valueOf(bean.name)+"</Name>";
			String attachmentFileName = findAttachmentPath( bean );
			byte[] fileContent = null;
			// Extensions are matched case-insensitively, so ".JPG" is compressed too. The temp
			// copy is named name plus extension, so two attachments with the same name overwrite
			// it in turn.
			if ( bean.extension.toLowerCase().equals(".jpg")){
				String saveName =  AppUtils.getCacheDirPath(this.context) + "/temp/";
				saveName += bean.name + bean.extension;
				BitmapUtils.compressImage( attachmentFileName, saveName );
				byte[] compress = readFile( saveName );
				//删除中间文件
				new File(saveName).delete();
				//base64编码
				fileContent = Base64.encode( compress, Base64.DEFAULT);
			}else{
				byte[] content = readFile( attachmentFileName );
				//base64编码
				fileContent = Base64.encode( content, Base64.DEFAULT);
			}
			String base64String = new String(fileContent);
			temp += "\n<Blob>"+base64String+"</Blob>";
			temp += "\n<Ext>"+String.valueOf(bean.extension)+"</Ext>";
			temp += "\n<Size>"+String.valueOf(bean.size)+"</Size>";
			temp += "\n</Attach>";
			
			xmlString += "\n" + temp;
		}
		return xmlString;
	}
	
	public void send(Handler handler){
		sendWithAttachments(handler, this::toXml);
	}
	
}
