/*
 * Extracts every entry of a zip archive into a target directory and returns the entry names. Both
 * constructors go through init, which checks that the archive exists and is not a directory, and
 * appends a separator to the target path so unzip can build output paths by plain concatenation.
 * unzip walks the entries in archive order, stops at any entry whose canonical path falls outside
 * the target, creates directories as needed and copies file contents through one 4096-byte buffer.
 * After any I/O failure it returns null instead of the names.
 */
package de.talnedex.sis.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipper {

	File zipFile = null;
	String targetDirectoryPath = null;

	public UnZipper(String zipFilePath, String targetDirectoryPath) {
		init(new File(zipFilePath), targetDirectoryPath);
	}

	public UnZipper(File zipFile, String targetDirectoryPath) {
		init(zipFile, targetDirectoryPath);
	}

	private void init(File zipFile, String targetDirectoryPath) {
		this.zipFile = zipFile;
		this.targetDirectoryPath = targetDirectoryPath;
		// Check arguments
		if (!zipFile.exists() || zipFile.isDirectory())
			throw new IllegalArgumentException("The given zipFile does not exist.");
		// Either slash counts as a trailing separator; otherwise the platform one is added, so
		// "out" becomes "out/" on Unix.
		if (!this.targetDirectoryPath.endsWith("/") && !this.targetDirectoryPath.endsWith("\\"))
			this.targetDirectoryPath += System.getProperty("file.separator");
	}

	// Entries must not resolve to a location outside the target directory
	private boolean isInsideTarget(String path) throws IOException {
		String base = new File(targetDirectoryPath).getCanonicalPath();
		String candidate = new File(path).getCanonicalPath();
		// The appended separator keeps a sibling such as /tmp/outside from matching the base
		// /tmp/out.
		return candidate.equals(base) || candidate.startsWith(base + File.separator);
	}

	public String[] unzip() {
		String[] result = null;
		byte[] buffer = new byte[4096];
		ZipFile zipped = null;
		FileOutputStream out = null;
		try {
			zipped = new ZipFile(zipFile);
			Enumeration entries = zipped.entries();
			result = new String[zipped.size()];
			for (int i = 0; entries.hasMoreElements(); i++) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				result[i] = entry.getName();
				if (System.getProperty("file.separator").equals("\\"))
					result[i] = result[i].replace('/', '\\');
				if (!isInsideTarget(targetDirectoryPath + result[i]))
					throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
				if (entry.isDirectory()) {
					new File(targetDirectoryPath + result[i]).mkdirs();
				} else {
					// For a top-level file such as "b.txt", lastIndexOf gives -1, so relativePath
					// is empty and the target directory itself is used; "a/b.txt" gives "a/".
					int separatorIndex = result[i].lastIndexOf(System.getProperty("file.separator"));
					String relativePath = result[i].substring(0, separatorIndex + 1);
					File targetDirectory = new File(targetDirectoryPath + relativePath);
					if (!targetDirectory.exists())
						targetDirectory.mkdirs();
					out = new FileOutputStream(targetDirectoryPath + result[i]);
					InputStream in = zipped.getInputStream(entry);
					int len = 0;
					while ((len = in.read(buffer)) > 0)
						out.write(buffer, 0, len);
					out.close();
					in.close();
				}
			}
			zipped.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (zipped != null) {
				try {
					zipped.close();
				} catch (Throwable t) {
				}

			}
			if (out != null) {
				try {
					out.close();
				} catch (Throwable t) {
				}
			}
			// Files already extracted before the failure stay on disk.
			return null;
		}
		return result;
	}
}
