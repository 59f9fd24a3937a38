/*
 * Serializable holder for one blog's fields and attachment lists; serializing succeeds only if
 * every element in the lists is itself serializable.
 */
package com.hs.blog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BlogEntry implements Serializable{
	public String  id;
	public String  title;
	public String  info;
	public String  userId;
	public String  time;
	public String  summary;
	
	
	public List attachmentRows = new ArrayList();
	public List attachments = new ArrayList();
}
