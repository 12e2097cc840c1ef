/*
 * Checks that key material given to CryptProperties as bytes in memory is enough to encrypt and
 * decrypt a hybrid packing after the key files it came from are deleted, and that the packing's
 * header names the key reference it used.
 */
package de.talnedex.sis.crypt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptKeyDataTest {
    @TempDir Path dir;

    @Test
    void keysInMemoryWriteAndReadPacking() throws Exception {
        byte[] text = "Daten mit Schluesseln im Speicher".getBytes();
        CryptProperties p = new CryptProperties();
        p.setKeyRepositoryUrl(dir.toUri().toString());
        new CryptKeyPairGenerator(p).generate("0000042");
        Path pub = dir.resolve("w0000042.puk");
        Path prv = dir.resolve("w0000042.prk");
        p.setKeyData(new CryptKeyData("0000042", Files.readAllBytes(pub), Files.readAllBytes(prv)));
        // from here on the key directory is empty: the keys come from memory alone
        Files.delete(pub);
        Files.delete(prv);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (OutputStream enc = new EncryptHybridOutputStream(out, p, false)) {
            enc.write(text);
        }
        ObjectInputStream h = new ObjectInputStream(new ByteArrayInputStream(out.toByteArray()));
        // The first int is the user id, not checked here.
        h.readInt();
        // The second int is the packing mode, expected as 51 for a hybrid stream built with false.
        assertEquals(51, h.readInt());
        h.readInt();
        // The third int is skipped, and the fourth gives the length of a block that is skipped
        // whole, which leaves the key reference written as UTF.
        h.skipBytes(h.readInt());
        assertEquals("0000042", h.readUTF());
        try (InputStream in = new DecryptInputStream(new ByteArrayInputStream(out.toByteArray()), new HybridCipherExtractor(p))) {
            assertArrayEquals(text, in.readAllBytes());
        }
    }
}
