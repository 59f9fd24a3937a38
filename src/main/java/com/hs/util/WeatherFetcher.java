/*
 * Fetches a city's weather page asynchronously. fetchWeather reloads the map from city name to
 * code out of a SQLite table, looks up the name, builds the page address from baseUrl and the
 * code, clears response and starts a PageFetchThread, which fills response and messages handler
 * when it finishes. setHandler must be called first. An unknown city starts nothing and sends no
 * message.
 */
package com.hs.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class WeatherFetcher
{
	public final String baseUrl = "http://www.weather.com.cn/data/cityinfo/";
	public Map cityCodes = new HashMap();
	public String response = "";
	public Handler handler = null;
	
	//装载城市代码数据
	private void loadCityCodes(){
		// 清空即有的代码数据
		this.cityCodes.clear();
		
		// 读入城市代码数据
		String dbfile = AppUtils.deviceId +"/hsb2020.db";
		Log.e("MyLog",dbfile);
		// openOrCreateDatabase creates an empty database when the file is missing. The query then
		// raises SQLiteException, which is caught and leaves cityCodes empty.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		Cursor reader = null;
		
		try {
			String sql = "select cname,ccode from HSB_CITYS ";
			reader = db.rawQuery(sql, new String[] {});
			while (reader.moveToNext()) {
				String cname = reader.getString(0).trim();
				String ccode = reader.getString(1).trim();				
				// A repeated city name keeps the code from the last row read.
				cityCodes.put(cname, ccode);
			}
		} catch (SQLiteException ex) {

		} finally {
			if (reader != null)
				reader.close();
		}
		
		// 关闭数据库
		if (db != null && db.isOpen())
			db.close();
	}
	
	//查找城市代码
	private String findCityCode(String a_cityName){
		String result = null;
		if(a_cityName != null){
			a_cityName = a_cityName.trim();
			// Lookup is exact and case-sensitive after trimming the name; the stored names were
			// trimmed as well.
			if (this.cityCodes.containsKey(a_cityName))
				result = (String)this.cityCodes.get(a_cityName);
		}
		
		return result;
	}	
	
	//设置接收结果的Handler
	public void setHandler(Handler a_handler){
		this.handler = a_handler;
	}
	
	
	//获取目标天气页面
	public void fetchWeather(String a_cityName){
		//加载城市代码数据
		this.loadCityCodes();
		
		String cityCode = this.findCityCode(a_cityName); //查找城市代码
		if(cityCode != null){      //抓取数据页面
			String url = baseUrl + cityCode +".html";
			this.response = "";
			(new PageFetchThread(this, url)).start();
		}	
	}	
}
