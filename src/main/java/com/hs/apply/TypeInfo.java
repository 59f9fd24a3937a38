package com.hs.apply;

/**
 * 服务器返回的类型信息
 *
 */
public class TypeInfo {
	//类型编号
	public String typeId;
	//包含数量
	public int count = 0;
	//类型名称
	public String name;
	//简介
	public String info;
}
