/*
 * Checks that UnZipper extracts files and directory entries below a target folder and returns
 * their paths, with the platform separator, in entry order. A missing archive is refused when the
 * UnZipper is constructed. An archive with an entry whose path leads out of the target gives null.
 */
package de.talnedex.sis.zip;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UnZipperTest {

	/**
	 * Writes a zip from name/text pairs. A null text makes an entry with no data, as used here for
	 * a directory entry ending in "/".
	 */
	private static File zip(Path file, String... namesAndTexts) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file.toFile()))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				if (namesAndTexts[i + 1] != null) {
					out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
				}
				out.closeEntry();
			}
		}
		return file.toFile();
	}

	@Test
	void unzipsFilesAndDirectoriesIntoTheTarget(@TempDir Path dir) throws IOException {
		File zip = zip(dir.resolve("in.zip"), "top.txt", "oben", "sub/", null, "sub/deep/x.txt", "tief");
		Path target = dir.resolve("out");
		String s = File.separator;
		// The target folder does not exist beforehand; unzip creates it together with sub/deep.
		assertArrayEquals(new String[] {"top.txt", "sub" + s, "sub" + s + "deep" + s + "x.txt"},
			new UnZipper(zip, target.toString()).unzip());
		assertEquals("oben", Files.readString(target.resolve("top.txt")));
		assertEquals("tief", Files.readString(target.resolve("sub/deep/x.txt")));

		assertThrows(IllegalArgumentException.class, () -> new UnZipper(dir.resolve("none.zip").toString(), "x"));
	}

	@Test
	void refusesAnEntryOutsideTheTarget(@TempDir Path dir) throws IOException {
		File zip = zip(dir.resolve("evil.zip"), "ok.txt", "ok", "../out2/evil.txt", "boese");
		Path target = dir.resolve("out");
		// Even with a trailing separator on the target, "../out2" resolves outside it, so the
		// result is null and no out2 folder appears.
		assertNull(new UnZipper(zip.getPath(), target + File.separator).unzip());
		assertFalse(Files.exists(dir.resolve("out2")));
	}
}
