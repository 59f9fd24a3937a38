package com.hs.apply;

/**
 * 服务器返回的制定类型内容项
 *
 */
public class ContentItem {
	//编号
	public String id;
	//播放地址
	public String playUrl;
	//文件大小
	public int size = 0;
	//标题
	public String name;
	//简介
	public String info=null;
	//简略
	public String sketch;
	//资源类型
	public String srcType=null;
}
