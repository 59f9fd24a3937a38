/*
 * Serializable data holder of three public strings, with no behaviour.
 */
package com.hs.util;

import java.io.Serializable;

public class ContentBean implements Serializable  {
	public String name;
	public String size;
	public String extension;
}
