package de.talnedex.sis.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class XmlWriterTest {

	@Test
	void writesIndentedTagsWithEscapedAttributesAndText() throws IOException {
		StringWriter out = new StringWriter();
		XmlWriter writer = new XmlWriter(out, true);
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		attributes.put("b", "<\"x\" & 'y'>");
		attributes.put("left-out", null);
		attributes.put("a", "1");
		writer.openXml("UTF-8");
		writer.openTag("root", attributes);
		writer.openTag("item");
		writer.writeCData("a&b\u0001");
		writer.closeTagInCurrentLine();
		writer.openTag("empty");
		writer.closeTag();
		writer.closeTag();
		writer.closeTag();
		writer.flush();
		String nl = System.lineSeparator();
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + nl
			+ "<root b=\"&lt;&quot;x&quot; &amp; &apos;y&apos;&gt;\" a=\"1\">" + nl
			+ "  <item>a&amp;b?</item>" + nl
			+ "  <empty>" + nl + "  </empty>" + nl
			+ "</root>", out.toString());
		assertEquals(0, writer.getCurrentIndentation());
	}

	@Test
	void xmlUtilEscapesReplacesOrRefusesInvalidCharacters() {
		assertEquals("a\tb\r\n&lt;&amp;&gt;\u00e4\ufffd", XmlUtil.escapeString("a\tb\r\n<&>\u00e4\ufffd"));
		assertEquals("x??y", XmlUtil.escapeString("x\ud83d\ude00y"));
		assertEquals("-_-", XmlUtil.encode("-\u0000-", "_"));
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
			() -> XmlUtil.encode("a\u000bb", null));
		assertTrue(e.getMessage().contains("0xb"));
		assertEquals("<a>", XmlUtil.replaceInvalidChars("<a\u0000\ufffe>", null));
		assertEquals("<a#>", XmlUtil.replaceInvalidChars("<a\u001f>", "#"));
		assertNull(XmlUtil.escapeString(null));
	}
}
