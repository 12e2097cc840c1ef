/*
 * Round-trip tests for the encrypting output streams and DecryptInputStream: each packing is
 * written into memory, its mode is read from the header, and its content is read back through a
 * cipher extractor. Shared helpers create properties with a fresh key pair, run a stream factory
 * over the fixed text, and decrypt. The tests cover key-pair generation, packings by reference,
 * kennung-and-password packings, hybrid and password-based packings, and the failures when a key,
 * a password or an IV is missing. Other test classes reuse props, encrypt and TEXT.
 */
package de.talnedex.sis.crypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptStreamsTest {
    static final String REF = "0000001";
    /**
     * Contains non-ASCII characters, so both sides must use UTF-8 for the comparison to hold.
     */
    static final String TEXT = "Geheimer Text, der über mehrere Blöcke reicht: 0123456789";
    static final String KENNUNG = "kennung";
    static final String PASSWORT = "passwort";

    /**
     * A stream factory that may throw, since the stream constructors throw checked exceptions that
     * a plain Function cannot pass on.
     */
    interface Encrypter {
        OutputStream open(OutputStream out) throws Exception;
    }

    /** Properties whose key directory is dir, with a key pair REF generated there. */
    static CryptProperties props(Path dir) throws Exception {
        CryptProperties p = new CryptProperties();
        p.setKeyRepositoryUrl(dir.toUri().toString());
        new CryptKeyPairGenerator(p).generate(REF);
        return p;
    }

    static byte[] encrypt(Encrypter e) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // buf is read only after try-with-resources has closed the encrypting stream, so
        // everything the stream writes on close is included.
        try (OutputStream out = e.open(buf)) {
            out.write(TEXT.getBytes(StandardCharsets.UTF_8));
        }
        return buf.toByteArray();
    }

    static String read(InputStream in) throws Exception {
        // Closes the given stream after reading it to the end.
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String decrypt(byte[] data, CipherExtractor x) throws Exception {
        return read(new DecryptInputStream(new ByteArrayInputStream(data), x));
    }

    /** The packing mode, the second int of the packing. */
    static int mode(byte[] data) throws Exception {
        ObjectInputStream o = new ObjectInputStream(new ByteArrayInputStream(data));
        // Skips the first int, which comes before the mode.
        o.readInt();
        return o.readInt();
    }

    @Test
    void generateWritesAKeyPairOnce(@TempDir Path dir) throws Exception {
        CryptProperties p = props(dir);
        Path puk = dir.resolve("w" + REF + ".puk");
        Path prk = dir.resolve("w" + REF + ".prk");
        byte[] pub = Files.readAllBytes(puk);
        byte[] prv = Files.readAllBytes(prk);
        RSACipherExtractor rsa = new RSACipherExtractor(p);
        // Seals three bytes with the public key and opens them with the private key, which shows
        // that the two files form one pair.
        byte[] sealed = rsa.extractCipher(new ByteArrayInputStream(pub), true).doFinal(new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3},
                rsa.extractCipher(new ByteArrayInputStream(prv), false).doFinal(sealed));
        assertEquals(2048, ((RSAPublicKey) rsa.extractKey(new ByteArrayInputStream(pub))).getModulus().bitLength());

        // A second generate for the same reference must leave both files byte for byte unchanged.
        new CryptKeyPairGenerator(p).generate(REF);
        assertArrayEquals(pub, Files.readAllBytes(puk));
        assertArrayEquals(prv, Files.readAllBytes(prk));
    }

    @Test
    void encryptOutputStreamReadsBack(@TempDir Path dir) throws Exception {
        CryptProperties p = props(dir);
        byte[] pub = encrypt(o -> new EncryptOutputStream(o, p, REF, false));
        byte[] prv = encrypt(o -> new EncryptOutputStream(o, p, REF, true));
        byte[] clear = encrypt(o -> new EncryptOutputStream(o, p, REF, false, true));
        // The public-key, private-key and clear packings carry modes 5, 4 and 0, and one
        // HybridCipherExtractor reads all three.
        assertEquals(5, mode(pub));
        assertEquals(4, mode(prv));
        assertEquals(0, mode(clear));
        for (byte[] data : new byte[][] {pub, prv, clear}) {
            assertEquals(TEXT, decrypt(data, new HybridCipherExtractor(p)));
        }
        // The constructor without an extractor reads the clear packing.
        assertEquals(TEXT, read(new DecryptInputStream(p, new ByteArrayInputStream(clear))));
        // the properties-only constructor reads clear packings alone
        assertThrows(GeneralSecurityException.class, () -> new DecryptInputStream(p, new ByteArrayInputStream(pub)));

        // key kept in the properties: the data carries only the mark
        byte[] kept = encrypt(o -> new EncryptOutputStream(o, p, REF, false, false, false));
        // The six-argument form keeps the symmetric key in the properties under REF, so the reader
        // rebuilds the cipher itself with the same algorithm, provider, key and IV.
        SymKeyData key = p.getSymetricKeyData(REF);
        Integer user = p.getEncryptPackagingUserId();
        Cipher c = Cipher.getInstance(p.getSymetricAlgorithmComplete(user), p.getProviderName(user));
        c.init(Cipher.DECRYPT_MODE, key.getKey(), key.getIvSpec());
        assertEquals(TEXT, read(new DecryptInputStream(new ByteArrayInputStream(kept), new CipherKennungExtractor(p), c)));
    }

    @Test
    void packingsWithoutKeyOrPasswordFailInsteadOfPackingTheKeyInClear(@TempDir Path dir) throws Exception {
        CryptProperties p = props(dir);
        // No key pair exists for 0000009, and an empty password is given for the second stream:
        // both fail with IOException.
        assertThrows(IOException.class, () -> encrypt(o -> new EncryptOutputStream(o, p, "0000009", false)));
        assertThrows(IOException.class, () -> encrypt(o -> new EncryptPwOutputStream(o, p, KENNUNG, "")));

        // Properties over an empty directory have no key to pack the symmetric key with, so
        // packCipher throws GeneralSecurityException.
        CryptProperties empty = new CryptProperties();
        empty.setKeyRepositoryUrl(Files.createDirectory(dir.resolve("leer")).toUri().toString());
        Integer user = empty.getEncryptPackagingUserId();
        SecretKey key = KeyGenerator.getInstance(empty.getSymetricAlgorithm(user), empty.getProviderName(user)).generateKey();
        Cipher c = Cipher.getInstance(empty.getSymetricAlgorithmComplete(user), empty.getProviderName(user));
        c.init(Cipher.ENCRYPT_MODE, key);
        assertThrows(GeneralSecurityException.class,
                () -> new CipherPacker(empty).packCipher(new ByteArrayOutputStream(), c, key, false));

        // a mode without IV: the stream is refused with its declared exception
        p.setSymetricOpMode("ECB", p.getEncryptPackagingUserId());
        assertThrows(IOException.class, () -> encrypt(o -> new EncryptPwOutputStream(o, p, KENNUNG, PASSWORT)));
    }

    @Test
    void kennungPasswortPackingsReadBack(@TempDir Path dir) throws Exception {
        CryptProperties p = props(dir);
        // The same kennung and password give modes 20 and 21 for the two EncryptOutputStream forms
        // and 29 for EncryptPwOutputStream.
        byte[] m20 = encrypt(o -> new EncryptOutputStream(o, p, REF, true, false, true, true, KENNUNG, PASSWORT));
        byte[] m21 = encrypt(o -> new EncryptOutputStream(o, p, REF, false, false, true, true, KENNUNG, PASSWORT));
        byte[] m29 = encrypt(o -> new EncryptPwOutputStream(o, p, KENNUNG, PASSWORT));
        assertEquals(20, mode(m20));
        assertEquals(21, mode(m21));
        assertEquals(29, mode(m29));
        for (byte[] data : new byte[][] {m20, m21, m29}) {
            assertEquals(TEXT, decrypt(data, new HybridCipherExtractor(p, KENNUNG, PASSWORT)));
            // Without kennung and password the extractor cannot open any of these packings.
            assertThrows(GeneralSecurityException.class, () -> decrypt(data, new HybridCipherExtractor(p)));
        }
    }

    @Test
    void hybridAndPbePackingsReadBack(@TempDir Path dir) throws Exception {
        CryptProperties p = props(dir);
        char[] pw = "geheim".toCharArray();
        byte[] h50 = encrypt(o -> new EncryptHybridOutputStream(o, p, true));
        byte[] h51 = encrypt(o -> new EncryptHybridOutputStream(o, p, false));
        byte[] pbe = encrypt(o -> new EncryptPBEOutputStream(o, p, pw));
        byte[] ph40 = encrypt(o -> new EncryptPBEHybridOutputStream(o, p, true, pw));
        byte[] ph41 = encrypt(o -> new EncryptPBEHybridOutputStream(o, p, false, pw));
        // Expected modes in the order of all: hybrid with true and false, password only, and
        // password hybrid with true and false.
        int[] modes = {50, 51, 60, 40, 41};
        byte[][] all = {h50, h51, pbe, ph40, ph41};
        for (int i = 0; i < all.length; i++) {
            assertEquals(modes[i], mode(all[i]));
            assertEquals(TEXT, decrypt(all[i], new HybridCipherExtractor(p, pw)));
        }
        for (byte[] data : new byte[][] {pbe, ph40, ph41}) {
            // A wrong password fails with BadPasswordException for each packing that uses a
            // password; h50 and h51 are left out of this loop.
            assertThrows(BadPasswordException.class,
                    () -> decrypt(data, new HybridCipherExtractor(p, "falsch".toCharArray())));
            // the cipher for encrypting is checked with the right password too, and encrypts for the reader
            Cipher enc = new HybridCipherExtractor(p, pw).extractCipher(new ByteArrayInputStream(data), true);
            byte[] sealed = enc.doFinal(TEXT.getBytes(StandardCharsets.UTF_8));
            // A second extractor, for decrypting, reads the same settings from the packing, so the
            // text sealed by enc opens again.
            Cipher dec = new HybridCipherExtractor(p, pw).extractCipher(new ByteArrayInputStream(data), false);
            assertEquals(TEXT, new String(dec.doFinal(sealed), StandardCharsets.UTF_8));
        }
    }
}
