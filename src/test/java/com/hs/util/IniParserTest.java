/*
 * IniParser looks values up by section and key ignoring case, skips // comment lines and trailing
 * // remarks, trims spaces around keys and values, and returns null for a missing section or key.
 */
package com.hs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class IniParserTest {

	@Test
	public void findsKeysOfASectionIgnoringCaseAndComments() {
		IniParser ini = new IniParser();
		ini.setContent("// settings\n[Server]\n//port=1\nHost = 10.0.0.1 // here\nport=2\n[other]\nport=3\nempty=\n");
		assertEquals("10.0.0.1", ini.getValue("SERVER", "host"));
		assertEquals("2", ini.getValue("server", "PORT"));
		assertEquals("3", ini.getValue("Other", "port"));
		assertEquals("", ini.getValue("other", "empty"));
		assertNull(ini.getValue("server", "user"));
		assertNull(ini.getValue("missing", "port"));

		// A padded section line and CRLF ends still work, and the value keeps everything after the
		// first =.
		ini.setContent(" [server] \r\npass=a=b\r\n");
		assertEquals("a=b", ini.getValue("server", "pass"));
	}
}
