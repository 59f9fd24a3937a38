/*
 * Worker thread for WeatherFetcher. It downloads the page at the given URL, stores the text in the
 * fetcher's response field and posts a message to the fetcher's handler, with what set to 10001
 * and obj set to the fetcher. The handler must be set before start, and on any failure nothing is
 * posted.
 */
package com.hs.util;

import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

class PageFetchThread extends Thread
{
	private final String urlString;	
	final WeatherFetcher fetcher;
	
	URL url;
	URLConnection connection = null;
	InputStream stream = null;
	InputStreamReader streamReader = null;
	BufferedReader reader = null;
	 
	PageFetchThread(WeatherFetcher a_fetcher , String a_urlString)
	{
		this.fetcher = a_fetcher;
		this.urlString = a_urlString;
	}
	 
	public void run()
	{
		String l_response = "";
		try
		{		
			this.url = new URL(this.urlString);
			connection = this.url.openConnection();
			this.stream = connection.getInputStream();
			this.streamReader = new InputStreamReader(stream);
			this.reader = new BufferedReader(streamReader);
			
			String l_text = null;
			do{
				l_text = this.reader.readLine();
				if(l_text == null)
					break;
				// Lines are joined with no separator, so a page holding a and b on two lines
				// becomes ab.
				l_response = l_response + l_text; 
				
			}while(true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;		// 未取得完整頁面，不通知
		}
		finally
		{
			try
			{
				// Closing the reader also closes the wrapped stream.
				if(this.reader != null)
					this.reader.close();
			}
			catch (Exception ex)
			{
			}
		}
		
		// 拋取數據完成，准備響應移動設備的程序
		this.fetcher.response = l_response;
		// response is set before the message is sent, so a handler reading it through obj sees the
		// complete text.
		Message l_message = new Message();
		l_message.obj = this.fetcher;
		l_message.what = 10001;
		this.fetcher.handler.sendMessage(l_message); 
	}
	
	
}
