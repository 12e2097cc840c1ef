/*
 * Sends nested enter, print and leave calls through the ConsoleLogger singleton with tracing on
 * and threshold 2, captures System.out, and expects only the calls at level 2 or below, each after
 * a timestamp.
 */
package de.talnedex.sis.trace;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ConsoleLoggerTest {

	/**
	 * Day.month.year hours:minutes:seconds.milliseconds, then a space.
	 */
	static final String STAMP = "\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d\\.\\d{3} ";

	@Test
	void printsNestedCallsUpToTheThreshold() {
		ConsoleLogger log = ConsoleLogger.getInstance(true, 2);
		// Other classes may have created the singleton first, with tracing off.
		boolean debug = log.debug;
		int threshold = log.errorThreshold;
		log.debug = true;
		log.errorThreshold = 2;
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush keeps every line in the buffer. The finally block restores the stream and both
		// fields, since the singleton outlives this test.
		System.setOut(new PrintStream(buffer, true));
		try {
			log.enter(1, "Klasse", "methode");
			log.enter(3, "Klasse", "zuTief");
			log.print(2, "gezeigt");
			log.print(3, "versteckt");
			log.leave(3);
			log.leave(1);
		}
		finally {
			System.setOut(out);
			log.debug = debug;
			log.errorThreshold = threshold;
		}
		String[] lines = buffer.toString().split("\\R");
		assertEquals(3, lines.length);
		assertTrue(lines[0].matches(STAMP + "-> 0: Klasse, methode"), lines[0]);
		assertTrue(lines[1].matches(STAMP + "  gezeigt"), lines[1]);
		assertTrue(lines[2].matches(STAMP + "<- 0: Klasse, methode"), lines[2]);
	}
}
