/*
 * Checks that a message formats itself through its context when one is given, falls back to its
 * plain text when the context is null, and refuses a null message text.
 */
package de.talnedex.sis.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AbstractMessageTest {

	static class Message extends AbstractMessage {
		Message(MessageContextInterface context, String message) {
			super(context, message, 3, 7);
		}

		public String messageType() {
			return "Fehler";
		}
	}

	@Test
	void formatsThroughItsContextOrAsPlainText() {
		MessageContextInterface context = new MessageContextInterface() {
			public String toString(AbstractMessage m) {
				return m.messageType() + " " + m.line() + ":" + m.column() + " " + m.message();
			}

			public String toStringHTML(AbstractMessage m) {
				return "<b>" + m.message() + "</b>";
			}
		};
		Message withContext = new Message(context, "kaputt");
		assertEquals("Fehler 3:7 kaputt", withContext.toString());
		assertEquals("<b>kaputt</b>", withContext.toStringHTML());

		Message plain = new Message(null, "kaputt");
		assertEquals("kaputt", plain.toString());
		assertEquals("kaputt", plain.toStringHTML());
		assertThrows(IllegalArgumentException.class, () -> new Message(context, null));
	}
}
