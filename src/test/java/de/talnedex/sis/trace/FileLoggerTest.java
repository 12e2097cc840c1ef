/*
 * Checks that FileLogger appends to an existing file and writes nothing while its file's folder is
 * missing. Entered calls are shown with arrows, their depth numbers and two spaces of indent per
 * depth. Messages above the threshold are dropped, and setFileName moves later output to a new
 * file.
 */
package de.talnedex.sis.trace;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileLoggerTest {

	@Test
	void appendsNestedCallsUpToTheThresholdToItsFile(@TempDir Path dir) throws Exception {
		Path first = dir.resolve("first.log");
		Path second = dir.resolve("second.log");
		Files.writeString(first, "alt\n");
		// The folder is missing, so there is no file until setFileName.
		FileLogger log = FileLogger.getInstance(true, 2, dir.resolve("fehlt/first.log").toString());
		// This message is lost: no file can be made under the missing folder, and the first file
		// never receives it.
		log.print(1, "ohne Datei");
		log.setFileName(first.toString());
		log.enter("Klasse", "methode");
		log.enter(2, "Klasse", "innen");
		log.print("ohne Stufe");
		// Level 3 is above threshold 2, so this line is absent from the file.
		log.print(3, "versteckt");
		log.leave(2);
		log.leave();
		log.setFileName(second.toString());
		log.print(1, "neu");

		List<String> lines = Files.readAllLines(first);
		// The file holds one old line plus five log lines, and "alt" stays first, so the logger
		// appended rather than overwrote.
		assertEquals(6, lines.size());
		assertEquals("alt", lines.get(0));
		assertTrue(lines.get(1).matches(ConsoleLoggerTest.STAMP + "-> 0: Klasse, methode"), lines.get(1));
		assertTrue(lines.get(2).matches(ConsoleLoggerTest.STAMP + "  -> 1: Klasse, innen"), lines.get(2));
		assertTrue(lines.get(3).matches(ConsoleLoggerTest.STAMP + "    ohne Stufe"), lines.get(3));
		assertTrue(lines.get(4).matches(ConsoleLoggerTest.STAMP + "  <- 1: Klasse, innen"), lines.get(4));
		assertTrue(lines.get(5).matches(ConsoleLoggerTest.STAMP + "<- 0: Klasse, methode"), lines.get(5));
		assertEquals(1, Files.readAllLines(second).size());
		assertTrue(Files.readAllLines(second).get(0).endsWith(" neu"));
	}
}
