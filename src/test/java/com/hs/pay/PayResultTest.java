/*
 * PayResult takes the text inside resultStatus's braces wherever that field sits, giving an empty
 * string for empty braces and null when the field is absent.
 */
package com.hs.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PayResultTest {

	@Test
	public void readsTheStatusBetweenItsBraces() {
		assertEquals("9000", new PayResult("resultStatus={9000};memo={};result={subject=\"x\"}").getResultStatus());
		assertEquals("6001", new PayResult("memo={a};resultStatus={6001};result={}").getResultStatus());
		assertEquals("", new PayResult("resultStatus={};memo={}").getResultStatus());
		assertNull(new PayResult("memo={cancelled}").getResultStatus());
	}
}
