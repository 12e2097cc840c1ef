/*
 * Tests loading keys from an HTTP or HTTPS key server that runs as a separate Java process on a
 * free port and serves the key files generated into a shared temporary directory. Helpers start a
 * server and return the URL it prints, encrypt by reference and decrypt, and open a packing's
 * header. The tests cover lookup by reference, the error for an unknown reference, a randomly
 * chosen key named in the packing, and HTTPS with settings from a properties file, where a
 * certificate for another host name is refused.
 */
package de.talnedex.sis.crypt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Keys from a key server over HTTP(S): the stand-in stubs/KeyServer.java on a free port. */
class CryptKeyPairHttpTest {
    static final byte[] TEXT = "Daten mit Schluesseln vom Server".getBytes();
    static final List<String> REFS = List.of("0000001", "0000002");
    /**
     * Every server process started, destroyed together after all tests, since each HTTPS case
     * starts its own server.
     */
    static final List<Process> servers = new ArrayList<>();
    @TempDir static Path dir;
    static String httpUrl;

    @BeforeAll
    static void keysAndServer() throws Exception {
        CryptProperties p = new CryptProperties();
        p.setKeyRepositoryUrl(dir.toUri().toString());
        CryptKeyPairGenerator generator = new CryptKeyPairGenerator(p);
        for (String ref : REFS) {
            generator.generate(ref);
        }
        // One plain HTTP server shared by the tests that need no TLS.
        httpUrl = start();
    }

    @AfterAll
    static void stop() {
        servers.forEach(Process::destroy);
    }

    /** Starts the stand-in on port 0 and returns the URL that its first line names. */
    static String start(String... tls) throws IOException {
        // Runs KeyServer.java as a source file with the current JDK's java, with basedir falling
        // back to the working directory. Its arguments are port 0, the key directory and,
        // optionally, a keystore path and its password.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                Path.of(System.getProperty("basedir", "."), "stubs", "KeyServer.java").toString(), "0", dir.toString()));
        cmd.addAll(List.of(tls));
        Process server = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        servers.add(server);
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line = out.readLine();
        // The first output line must start with "KeyServer "; anything else, including the end of
        // output, fails with that line as the message.
        assertTrue(line != null && line.startsWith("KeyServer "), line);
        // Keeps reading the merged output in the background so the server never blocks on a full
        // pipe; as a daemon thread it does not keep the JVM alive.
        Thread drain = new Thread(() -> {
            try { out.transferTo(Writer.nullWriter()); } catch (IOException e) { }
        });
        drain.setDaemon(true);
        drain.start();
        // The second word of the first line is the server's URL.
        return line.split(" ")[1];
    }

    static CryptProperties props(String url) {
        CryptProperties p = new CryptProperties();
        p.setKeyRepositoryUrl(url);
        return p;
    }

    static byte[] decrypt(CryptProperties p, byte[] packed) throws Exception {
        try (InputStream in = new DecryptInputStream(new ByteArrayInputStream(packed), new HybridCipherExtractor(p))) {
            return in.readAllBytes();
        }
    }

    /** The packing's header after the user id: its pack type follows. */
    static ObjectInputStream header(byte[] packed) throws IOException {
        ObjectInputStream h = new ObjectInputStream(new ByteArrayInputStream(packed));
        h.readInt();
        return h;
    }

    /** EncryptOutputStream with a reference: the RSA-packed key (type 5) reads back over the URL. */
    static void byReference(CryptProperties p, String ref) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (OutputStream enc = new EncryptOutputStream(out, p, ref, false)) {
            enc.write(TEXT);
        }
        assertEquals(5, header(out.toByteArray()).readInt());
        assertArrayEquals(TEXT, decrypt(p, out.toByteArray()));
    }

    @Test
    void keysByReferenceOverHttp() throws Exception {
        CryptProperties p = props(httpUrl);
        byReference(p, "0000002");
        // The message must name the full URL of the missing public key: the server URL, then w,
        // the reference and .puk.
        FileNotFoundException e = assertThrows(FileNotFoundException.class, () -> new CryptKeyPair(p, "0000009", true, false));
        assertTrue(e.getMessage().contains(httpUrl + "w0000009.puk"), e.getMessage());
    }

    @Test
    void randomKeyNamedInPackingReadsBackWithPrivateKey() throws Exception {
        CryptProperties p = props(httpUrl);
        // With a random key repository the encryptor picks one of the generated pairs by itself.
        p.setIsRandomKeyRepository("true");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (OutputStream enc = new EncryptHybridOutputStream(out, p, false)) {
            enc.write(TEXT);
        }
        ObjectInputStream h = header(out.toByteArray());
        assertEquals(51, h.readInt());
        h.readInt();
        h.skipBytes(h.readInt());
        // The reference read after the skipped block must be one of the two generated ones.
        assertTrue(REFS.contains(h.readUTF()));
        assertArrayEquals(TEXT, decrypt(p, out.toByteArray()));
    }

    @Test
    void keysOverHttpsWithStoresNamedInSettings() throws Exception {
        Path settings = Path.of(CryptKeyPairHttpTest.class.getResource("/keyserver_ssl_test.properties").toURI());
        // The keystore is written beside the settings file in the test resources.
        Path jks = settings.resolveSibling("keyserver_test.jks");
        new CertificateGenerator().generate("localhost", "keyserver", "Test", "Berlin", "Berlin", "DE",
                "changeit".toCharArray(), jks.toString());
        try {
            // Passing a keystore and its password makes the server answer over HTTPS.
            String url = start(jks.toString(), "changeit");
            assertTrue(url.startsWith("https:"), url);
            CryptProperties p = new CryptProperties("keyserver_ssl_test");
            p.setKeyRepositoryUrl(url);
            byReference(p, "0000001");

            // a certificate for another host name is refused
            new CertificateGenerator().generate("otherhost", "keyserver", "Test", "Berlin", "Berlin", "DE",
                    "changeit".toCharArray(), jks.toString());
            CryptProperties other = new CryptProperties("keyserver_ssl_test");
            // This server uses the keystore just rebuilt for otherhost, so its certificate no
            // longer matches localhost in the URL.
            other.setKeyRepositoryUrl(start(jks.toString(), "changeit"));
            // The refused connection shows up as FileNotFoundException, the same type as for a
            // missing key.
            assertThrows(FileNotFoundException.class, () -> new CryptKeyPair(other, "0000001", true, false));
        }
        finally {
            // Removes the generated keystore from the resources directory, which the
            // temporary-directory cleanup does not cover.
            Files.delete(jks);
        }
    }
}
