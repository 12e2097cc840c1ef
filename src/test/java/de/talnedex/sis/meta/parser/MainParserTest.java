/*
 * Drives MainParser with a test subparser for <list><item>...</item></list>. The main parser
 * passes each tag the subparser accepts on to it, offers the current element's text through
 * charData and its parent through parentElement, and hands the subparser's object to the resolver.
 * Errors reported through error are collected and thrown together by checkForErrors, and a tag the
 * subparser does not accept ends parsing with a SAXException.
 */
package de.talnedex.sis.meta.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import de.talnedex.sis.common.AbstractMessage;
import de.talnedex.sis.meta.MetaElementInterface;

class MainParserTest {

	/** The caller's element: the items of a list and whether the resolver has seen it. */
	static class Items implements MetaElementInterface {
		List<String> items = new ArrayList<String>();
		String parentOfItem;
		boolean resolved;
	}

	/** The caller's subparser for <list><item>text</item>...</list>. */
	static class ItemsParser implements SubParser {
		final SuperParser parent;
		final Items items = new Items();

		ItemsParser(SuperParser parent) {
			this.parent = parent;
		}

		public boolean isAllowed() {
			return true;
		}

		public boolean canHandleOpenTag(String namespaceURI, String localName) {
			return "list".equals(localName) || "item".equals(localName);
		}

		public boolean canHandleClosedTag(String namespaceURI, String localName) {
			return canHandleOpenTag(namespaceURI, localName);
		}

		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
			if ("item".equals(localName)) {
				// When item opens, parentElement already names the enclosing list element.
				items.parentOfItem = parent.parentElement();
			}
		}

		public void endElement(String namespaceURI, String localName, String qName) {
			if ("item".equals(localName)) {
				// charData holds only this item's text: the first item's " a " trims to a and the
				// second gives b, with nothing carried over between items.
				String text = parent.charData().toString().trim();
				if (text.length() == 0) {
					// An empty item is reported but still added, so later items keep their index;
					// the message carries the index the empty item gets.
					parent.error(new AbstractMessage(null, "empty item " + items.items.size(), -1, -1) {
						public String messageType() {
							return "Fehler";
						}
					});
				}
				items.items.add(text);
			}
		}

		public MetaElementInterface object() {
			return items;
		}
	}

	@Test
	void parsesThroughTheSubparserResolvesAndCollectsErrors() throws Exception {
		MainParser main = new MainParser();
		// The resolver marks the element, so the test can see it was called on the parsed result.
		main.setResolver(element -> ((Items)element).resolved = true);
		Items items = (Items)main.perform(new StringReader(
			"<list>\n <item> a </item>\n <item>b</item>\n</list>"), new ItemsParser(main));
		assertEquals(List.of("a", "b"), items.items);
		assertEquals("list", items.parentOfItem);
		assertTrue(items.resolved);
		// Once the document has ended no element is open, and checkForErrors returns normally when
		// nothing was reported.
		assertNull(main.parentElement());
		main.checkForErrors();

		MainParser failing = new MainParser();
		items = (Items)failing.perform(new StringReader(
			"<list><item/><item>c</item><item> </item></list>"), new ItemsParser(failing));
		assertEquals(List.of("", "c", ""), items.items);
		MessagesException e = assertThrows(MessagesException.class, failing::checkForErrors);
		// The message starts with a fixed line, then adds each reported message on its own line in
		// the order reported.
		assertEquals("Es sind Fehler aufgetreten\nempty item 0\nempty item 2", e.getMessage());
	}

	@Test
	void refusesATagTheSubparserCannotHandle() {
		MainParser main = new MainParser();
		SAXException e = assertThrows(SAXException.class, () -> main.perform(
			new StringReader("<list><other/></list>"), new ItemsParser(main)));
		assertEquals("Unbekanntes oder unerwartetes Tag 'other'", e.getMessage());
	}
}
