/*
 * Adds nothing to BaseMessage and carries only its inherited header and error fields.
 */
package com.hs.base;

public class PlainMessage extends BaseMessage{
	
}
