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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改步骤请求
 * 
 */
public class ModifyStepRequest extends RequestMessage {

	public String stepId;// 步骤编号
	public String title;// 标题
	public String info;// 概述
	public String time;// 发布时间
	public List attachmentRows = new ArrayList();// 附件信息列表,每项包括名称、扩展名和大小
	public Map attachPaths=new HashMap();
	public List attachments=new ArrayList();
	private Context context;

	/**
	 * Paths are keyed by the bean's name and size joined with "_". For example, name "a" and
	 * size "12" look up "a_12". Returns null when no path was registered for that pair.
	 */
	public String getAttachPath(ContentBean bean) {
     String key=bean.name+"_"+bean.size;
     if(!attachPaths.containsKey(key)){
    	 return null;
     }else{
    	 return (String)attachPaths.get(key);
     }
		
	}

	public ModifyStepRequest(Context context) {
		command = "MODI_STEP";
		this.context = context;
	}

	/**
	 * Reads the whole file into memory. Throws when the file does not exist or when reading
	 * fails.
	 */
	private byte[] readFile(String path) throws IOException {
		byte[] buffer = null;
		File file = new File(path);
		if (file.exists()) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(
					(int) file.length());
			try (BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(file))) {
				int buf_size = 1024;
				byte[] readBuffer = new byte[buf_size];
				int len = 0;
				while (-1 != (len = in.read(readBuffer, 0, buf_size))) {
					bos.write(readBuffer, 0, len);
				}
				buffer = bos.toByteArray();
			}
		} else {
			throw new FileNotFoundException(path);
		}
		return buffer;
	}

	public String toXml() throws IOException {
		String appData = "ApplyData";
		String msg = "";
		msg = "<" + appData + ">";
		String xml = msg + "\n" + "<" + "StepId" + ">" + escapeXml(stepId) + "</"
				+ "StepId" + ">";
		xml = xml + "\n" + "<" + "Title" + ">" + escapeXml(title) + "</" + "Title" + ">";
		xml = xml + "\n" + "<" + "Info" + ">" + escapeXml(info) + "</" + "Info" + ">";
		xml = xml + "\n" + "<" + "Time" + ">" + escapeXml(time) + "</" + "Time" + ">";
		xml = appendAttachments(xml);
		xml = "\n<?xml version=\"1.0\"?>\n" + xml + "\n</" + appData + ">";
		String header = super.buildMessage(xml.length());
		xml = header + xml;

		return xml;
	}

	/**
	 * 将附件转为 Attach 节点追加到 xml 之后
	 * 
	 *         <Attach> <Name></Name> <Blob></Blob>(Base64) <Ext></Ext> <Size></Size> </Attach>
	 * 
	 */
	public String appendAttachments(String xml) throws IOException {

		// Each entry of attachmentRows is a list read in order as name, extension and size. The beans
		// are appended to attachments and never cleared, so every call adds them again.
		for (int i = 0; i < attachmentRows.size(); i++) {
			ContentBean bean = new ContentBean();
			List list = (List) attachmentRows.get(i);
			bean.name = (String) list.get(0);
			bean.extension = (String) list.get(1);
			bean.size = (String) list.get(2);

			attachments.add(bean);
		}

		for (int i = 0; i < attachments.size(); i++) {
			ContentBean bean = (ContentBean) attachments.get(i);
			String tempXml = "<" + "Attach" + ">" + "\n" + "<" + "Name" + ">" + escapeXml(bean.name)
					+ "</" + "Name" + ">";

			String path = getAttachPath(bean);
			byte[] buffer = null;
			// The comparison lowercases the extension and includes the dot, so ".JPG" matches and
			// "jpg" does not.
			if (bean.extension.toLowerCase().equals(".jpg")) {
				// jpg 先压缩到临时文件再编码，读不到压缩文件则整个请求不发送
				String dir = AppUtils.getCacheDirPath(context) + "/temp/";
				new File(dir).mkdirs();
				String compressPath = dir + bean.name + bean.extension;
				try {
					BitmapUtils.compressImage(path, compressPath);
					buffer = Base64.encode(readFile(compressPath),
							Base64.DEFAULT);
				} catch (RuntimeException ex) {
					continue;
				}
				// The temporary file is only deleted after a successful encode. When compression
				// throws, continue skips this.
				new File(compressPath).delete();

			} else {
				buffer = Base64.encode(readFile(path), Base64.DEFAULT);
			}

			// Base64.DEFAULT inserts line breaks, so the Blob text spans several lines.
			String blob = new String(buffer);
			tempXml = tempXml + "\n" + "<" + "Blob" + ">" + blob + "</"
					+ "Blob" + ">";
			tempXml = tempXml + "\n" + "<" + "Ext" + ">" + escapeXml(bean.extension) + "</"
					+ "Ext" + ">";
			tempXml = tempXml + "\n" + "<" + "Size" + ">" + escapeXml(bean.size) + "</"
					+ "Size" + ">";

			tempXml = tempXml + "\n" + "</" + "Attach" + ">";
			xml = xml + "\n" + tempXml;

		}

		return xml;
	}

	public void send(Handler handler) {
		sendWithAttachments(handler, this::toXml);
	}
}
