package com.hs.blog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable, so anything placed in the two lists must be serializable too.
 */
public class BlogEntry implements Serializable{
	public String  title;
	public String  info;
	public String  category;
	public String  type;
	public String  time;
	public String  summary;
	
	
	public List attachmentRows = new ArrayList();
	public List attachments = new ArrayList();
}
