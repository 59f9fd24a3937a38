/*
 * Persists a username, password and login flag as three lines of a file in the app's private files
 * directory. The constructor moves an existing file over from external storage if needed, makes
 * sure the file exists and loads it, so the fields are ready right after construction. saveToFile
 * writes them back.
 */
package com.hs.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

public class LoginInfoStore {
	
	public String username = null;
	public String password = null;
	/**
	 * Stays FIRST unless a loaded file has a third line.
	 */
	public String loginFlag = "FIRST";  //登录标记
	public Context context = null;
	String filePath = null;
	public String fileName = "loginfo.hcfg";	
	
	
	public LoginInfoStore(Context a_context){
		this.context = a_context;
		
		this.filePath = this.getStorePath();
		File file = new File(filePath);
		if(!file.exists()){
			this.moveFromExternalFiles(file);
		}
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		//加载信息
		this.loadFromFile();
	}
		
	/**
	 * Assigns fields only when the file has one to three lines. An empty file, or one with more
	 * than three lines, leaves all fields unchanged.
	 */
	public void loadFromFile(){
		 String path = this.getStorePath();
		
		 File file = new File(path);
		 if(!file.exists()) return;
		 
		 List lines = AppUtils.readLines(path);
		 
		 if(lines.size() > 0){			 
			 if(lines.size() <= 1){
				 this.username = ((String)lines.get(0)).trim();
			 }
			 else if(lines.size() <= 2){
				 this.username = ((String)lines.get(0)).trim();
				 this.password = ((String)lines.get(1)).trim();				 
			 }
			 else if(lines.size() <= 3){
				 this.username = ((String)lines.get(0)).trim();
				 this.password = ((String)lines.get(1)).trim();
				 this.loginFlag = ((String)lines.get(2)).trim();
			 }				 
		 }
	}
	
	/**
	 * Always writes exactly three lines and truncates the file. A null username or password
	 * becomes an empty line, so it reloads as an empty string rather than null.
	 */
	public void saveToFile()  {
		try{
			FileOutputStream fs =new FileOutputStream(this.filePath);
			PrintStream ps =new PrintStream(fs);
			if(this.username == null)
				ps.println("");
			else
				ps.println(this.username);

			if(this.password == null)
				ps.println("");
			else
				ps.println(this.password);
			ps.println(this.loginFlag);
			
			ps.close();
		}catch(Exception e){
			System.out.println(e.toString());
		}
	}
	
	// 登录信息保存在应用私有目录
	private String getStorePath(){
		return this.context.getFilesDir().getAbsolutePath() +"/"+ this.fileName;
	}
	
	// 将外部存储中已有的登录信息移入私有目录
	private void moveFromExternalFiles(File a_target){
		// The external copy is deleted only after copyFile returns without throwing, and the
		// result of that delete is not checked.
		try {
			File external = new File(AppUtils.getExternalFilesPath(this.context) +"/"+ this.fileName);
			if(external.exists()){
				AppUtils.copyFile(external, a_target);
				external.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
