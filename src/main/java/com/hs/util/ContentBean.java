package com.hs.util;

import java.io.Serializable;

public class ContentBean implements Serializable  {
	public String title;
	public String summary;
	public String url;
}
