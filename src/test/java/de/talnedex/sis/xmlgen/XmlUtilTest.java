/*
 * Checks the lookup, text and printing helpers of XmlUtil on one small document, and the escaping
 * of XMLGeneratorUtil. Lookups take a tag or a key attribute with an optional 1-based position.
 * findNode also takes dotted paths with #n positions.
 */
package de.talnedex.sis.xmlgen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

class XmlUtilTest {

	/**
	 * The document has two f elements sharing key "k" around a key-less x, nested h elements under
	 * g, attributes in mixed case and order with entities, and mixed content in m.
	 */
	private static final String XML =
		"<r><f key=\"k\">one</f><x/><f key=\"k\">two</f>"
		+ "<g><h z=\"2\" B=\"3\" a=\"&lt;&quot;'\">t&amp;</h><h>second</h></g><m>a<b/>c</m></r>";

	@Test
	void findsNodesByTagKeyAndLocator() throws Exception {
		Node r = XmlUtil.parse(new StringReader(XML)).getDocumentElement();
		Node g = XmlUtil.getDtr("g", r);
		assertEquals("g", g.getNodeName());
		// getDtr looks only at direct children, and h lies under g, so from r it finds nothing.
		assertNull(XmlUtil.getDtr("h", r));
		// The position is 1-based, so 2 picks the second h.
		assertEquals("second", XmlUtil.getTextContent(XmlUtil.getDtr("h", 2, g)));
		assertEquals("one", XmlUtil.getTextContent(XmlUtil.getFeature("k", r)));
		assertEquals("two", XmlUtil.getTextContent(XmlUtil.getFeature("k", 2, r)));
		assertEquals("two", XmlUtil.getTextContent(XmlUtil.findNode("f#2", r, false)));
		assertEquals("second", XmlUtil.getTextContent(XmlUtil.findNode("g.h#2", r, false)));
		assertEquals("one", XmlUtil.getTextContent(XmlUtil.findNode("k", r, true)));
		// the key-less <x/> between the two is passed over
		assertEquals("two", XmlUtil.getTextContent(XmlUtil.findNode("k#2", r, true)));
		assertNull(XmlUtil.findNode("g.nothing", r, false));
		// A non-numeric position after # yields null rather than an exception.
		assertNull(XmlUtil.findNode("f#x", r, false));
		// A null path returns the start node itself.
		assertSame(r, XmlUtil.findNode(null, r, false));
		assertThrows(SAXParseException.class, () -> XmlUtil.parseString("<open>"));
	}

	@Test
	void readsAndSetsTextAndPrintsWithSortedAttributes() throws Exception {
		Document doc = XmlUtil.parseString(XML);
		Node r = doc.getDocumentElement();
		Node g = XmlUtil.getDtr("g", r);
		Node h = XmlUtil.getDtr("h", g);
		Node m = XmlUtil.getDtr("m", r);
		assertEquals("t&", XmlUtil.getTextContent(h));
		// The text of m joins its text children "a" and "c" and skips the child element b.
		assertEquals("ac", XmlUtil.getTextContent(m));
		assertNull(XmlUtil.getTextContent(XmlUtil.getDtr("x", r)));
		// Attributes print in ordinal order, so upper-case B comes before a; the < and the double
		// quote are escaped but the apostrophe is not.
		assertEquals("<h B=\"3\" a=\"&lt;&quot;'\" z=\"2\">t&amp;</h>", XmlUtil.toString(h));

		XmlUtil.setTextContent(h, "new<");
		// Setting text replaces all children with a single one.
		assertSame(h.getFirstChild(), h.getLastChild());
		XmlUtil.setTextContent(m, "plain");
		assertEquals("<m>plain</m>", XmlUtil.toString(m));
		// Document output starts with an ISO-8859-1 declaration and a newline, and the empty x is
		// written as an open and a close tag.
		assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
			+ "<r><f key=\"k\">one</f><x></x><f key=\"k\">two</f><g><h B=\"3\" a=\"&lt;&quot;'\" z=\"2\">new&lt;</h>"
			+ "<h>second</h></g><m>plain</m></r>", XmlUtil.toString(doc));
	}

	@Test
	void generatorUtilEscapesMarkupButNotQuotes() {
		// Only <, > and & are escaped, while both quote characters pass through unchanged.
		assertEquals("a&lt;b&gt;&amp;\"'", XMLGeneratorUtil.escapeStringXML("a<b>&\"'"));
		assertEquals("plain \"'", XMLGeneratorUtil.escapeStringXML("plain \"'"));
		assertNull(XMLGeneratorUtil.escapeStringXML(null));
	}
}
