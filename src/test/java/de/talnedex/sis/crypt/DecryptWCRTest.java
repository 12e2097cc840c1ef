/*
 * Runs the DecryptWCR program as a separate process on files that were encrypted with a hybrid
 * stream beneath gzip, and checks the files it writes. The same key directory serves encryption in
 * this JVM and decryption in the child process, which runs with the test's class path in a working
 * directory that holds the keys. A broken file is named in the log while the valid files passed
 * with it are still decrypted; with -o and a directory, the results go to the output directory.
 */
package de.talnedex.sis.crypt;

import static de.talnedex.sis.crypt.CryptStreamsTest.TEXT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DecryptWCRTest {

    /** Starts DecryptWCR in its own JVM in dir, so that its settings find the keys in dir/keys. */
    static String run(Path dir, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-DSIS_TRACE_LEVEL=1", "-cp", System.getProperty("java.class.path"), DecryptWCR.class.getName()));
        cmd.addAll(List.of(args));
        Process pr = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        // Reads the merged output to its end before waiting, so the child cannot block on a full
        // pipe; the wait is capped at 60 seconds.
        String log = new String(pr.getInputStream().readAllBytes());
        assertTrue(pr.waitFor(60, TimeUnit.SECONDS));
        return log;
    }

    @Test
    void decryptsWcrFilesBesideThemAndIntoOutdir(@TempDir Path dir) throws Exception {
        CryptProperties p = CryptStreamsTest.props(Files.createDirectories(dir.resolve("keys")));
        Path in = Files.createDirectories(dir.resolve("in"));
        Path out = Files.createDirectories(dir.resolve("out"));
        // Compression wraps the encryption, so the file holds the encrypted packing of the gzipped
        // text.
        byte[] wcr = CryptStreamsTest.encrypt(o -> new GZIPOutputStream(new EncryptHybridOutputStream(o, p, true)));
        Files.write(in.resolve("a.wcr"), wcr);
        // the program also reads a wcr packing behind four leading bytes
        ByteArrayOutputStream prefixed = new ByteArrayOutputStream();
        prefixed.write(new byte[4]);
        prefixed.write(wcr);
        // The asserted names drop .wcr and, where no other extension remains, add .xml: a.wcr
        // becomes a.xml and b.xml.wcr becomes b.xml.
        Files.write(in.resolve("b.xml.wcr"), prefixed.toByteArray());
        Files.writeString(in.resolve("kaputt.wcr"), "kein wcr");

        String log = run(dir, in.resolve("kaputt.wcr").toString(), in.resolve("a.wcr").toString(),
                in.resolve("b.xml.wcr").toString());
        assertTrue(log.contains("kaputt.wcr"), log);
        assertEquals(TEXT, Files.readString(in.resolve("a.xml")));
        assertEquals(TEXT, Files.readString(in.resolve("b.xml")));

        // Given -o and a directory, the wcr files in that directory are decrypted into out.
        run(dir, "-o", out.toString(), in.toString());
        assertEquals(TEXT, Files.readString(out.resolve("a.xml")));
        assertEquals(TEXT, Files.readString(out.resolve("b.xml")));
    }
}
