/*
 * Looks up values in INI-style text supplied through setContent. Each getValue call splits the
 * text on newlines and scans from the top, tracking whether the current section header matches the
 * one asked for, and returns the first matching key's value. Section and key names match
 * case-insensitively, while values keep their case. Text after // on a line is treated as a
 * comment.
 */
package com.hs.util;

public class IniParser {
	public String section = null;
	public String content = null;

	// 是否为键值对行
	private boolean isKeyValueLine(String aLine) {
		String line = aLine.trim();
		// 判断注释符号
		if (line.startsWith("//")) {
			return false;
		}
		// 计算行内注释开始位置
		int endIndex = line.indexOf("//");
		if (endIndex >= 0) {
			line = line.substring(0, endIndex);
		}
		// 判断等号位置
		if (line.indexOf("=") >= 0)
			return true;
		else
			return false;
	}

	// 分割键值对
	private String[] splitKeyValue(String line) {
		// 计算行内注释开始位置
		int endIndex = line.indexOf("//");
		// split with limit 2 keeps any later = in the value: k=a=b gives k and a=b.
		if (endIndex >= 0) {
			line = line.substring(0, endIndex);
		}
		// 判断等号位置
		if (line.indexOf("=") >= 0)
			return line.split("=", 2);
		else
			return new String[2];
	}

	// 是否为段名称行
	private boolean isSectionHeader(String aLine) {
		// A header is any trimmed line that starts with [ and contains ] anywhere.
		boolean result = false;
		String line = null;
		if (aLine != null) {
			line = aLine.trim();
			int lIndex = line.indexOf("[");
			int rIndex = line.indexOf("]");
			if (lIndex == 0 && rIndex >= 0) {
				result = true;
			}
		}
		return result;
	}

	// 剥离括号
	private String stripBrackets(String line) {
		String result = null;
		if (line != null) {
			line = line.replace("[", "");
			line = line.replace("]", "");
			result = line;
		}
		return result;
	}

	/**
	 * 获取指定段落下的指定键的值
	 * 
	 * @param sectionName
	 *            段名称
	 * @param key
	 *            键名称
	 * @return 指定键对应的值
	 */
	public String getValue(String sectionName, String key) {
		// Lines before the first header belong to no section and are skipped. For the text [Net]
		// followed by Host = a // note, asking for net and HOST returns a. Returns null if any
		// argument or the content is null, or if no key matches.
		String result = null;
		String[] contentAry = null;
		if (sectionName != null && key != null && this.content != null) {
			String sectionDef = sectionName.toLowerCase();
			String keyDef = key.toLowerCase();

			contentAry = this.content.split("\n");

			boolean flagSection = false;
			for (String line : contentAry) {
				// 判断是否为段名称行
				if (this.isSectionHeader(line)) {
					String currentSection = this.stripBrackets(line).trim().toLowerCase();
					if (sectionDef.equals(currentSection)) {
						flagSection = true;
					} else {
						flagSection = false;
					}
					continue;
				}

				// 处理段下行
				if (flagSection == true) {
					// trim also removes the carriage return that CRLF text leaves on each line
					// after splitting on newlines.
					line = line.trim(); // 首先剥离空格
					// 判断是否为键值对行
					if (this.isKeyValueLine(line) == true) {
						String[] kv = this.splitKeyValue(line);
						String k = kv[0].toLowerCase();
						String v = kv[1];
						if (keyDef.equals(k.trim())) {
							result = v.trim();
							break;
						}
					}
				}
			}
		}
		return result;
	}

	public void setContent(String a_content) {
		this.content = a_content;
	}

}
