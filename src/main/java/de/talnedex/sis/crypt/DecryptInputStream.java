/*
 * Decrypts a source stream by first letting a cipher extractor read the leading cipher packaging
 * and then wrapping the remaining bytes in a CipherInputStream. Every constructor reads that
 * packaging before building the wrapper, so the source must be positioned at its start. Reads,
 * skip, available, reset and close pass through to the wrapper and throw an IOException while it
 * is null. In that state mark does nothing and markSupported reports false.
 */
package de.talnedex.sis.crypt;

import de.talnedex.sis.trace.ConsoleLogger;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class DecryptInputStream extends InputStream {
    ConsoleLogger lg = ConsoleLogger.getInstance();

    /**
     * Holds the decrypting wrapper around the source stream; each method below checks it for null
     * before passing the call on.
     */
    CipherInputStream
            cipherInputStream = null;

    /**
     *  Konstruktor mit CryptProperties (Cipher wird über einen TripleDESCipherExtractor ermittelt).
     */
    public DecryptInputStream(CryptProperties _properties, InputStream _is) throws GeneralSecurityException, IOException {
        // The extractor is built from the properties; extractCipher then consumes the packaging
        // from _is, so the CipherInputStream starts at the first encrypted byte.
        TripleDESCipherExtractor cipherExtractor = new TripleDESCipherExtractor(_properties);
        Cipher cipher = cipherExtractor.extractCipher(_is, false);
        cipherInputStream = new CipherInputStream(_is, cipher);
    }

    /**
     *  Konstruktor mit CipherExtractor, der den Cipher aus dem Stream ermittelt.
     */
    public DecryptInputStream(InputStream _is, CipherExtractor _cipherExtractor) throws GeneralSecurityException, IOException {
        Cipher cipher = _cipherExtractor.extractCipher(_is, false);
        cipherInputStream = new CipherInputStream(_is, cipher);
    }

    /**
     *  Konstruktor mit Cipher: Das Packaging wird über den CipherExtractor gelesen,
     *  entschlüsselt wird jedoch mit dem übergebenen Cipher.
     */
    public DecryptInputStream(InputStream _is, CipherExtractor _cipherExtractor, Cipher _cipher) throws GeneralSecurityException, IOException {
        // The returned cipher is discarded, but the call is still needed: it consumes the
        // packaging from _is so that _cipher sees only the encrypted data.
        _cipherExtractor.extractCipher(_is, false);
        cipherInputStream = new CipherInputStream(_is, _cipher);
    }

    public long skip(long n) throws IOException {
        if (cipherInputStream == null) {
            throw new IOException("DecryptInputStream not initialised");
        }
        // CipherInputStream skips only bytes it can return without blocking, so the result may be
        // smaller than n and callers must use the returned count.
        return cipherInputStream.skip(n);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (cipherInputStream == null) {
            throw new IOException("DecryptInputStream not initialised");
        }
        return cipherInputStream.read(b, off, len);
    }

    public int read(byte[] b) throws IOException {
        if (cipherInputStream == null) {
            throw new IOException("DecryptInputStream not initialised");
        }
        return cipherInputStream.read(b);
    }

    public int read() throws IOException {
        if (cipherInputStream == null) {
            throw new IOException("DecryptInputStream not initialised");
        }
        return cipherInputStream.read();
    }

    public int available() throws IOException {
        if (cipherInputStream == null) {
            throw new IOException("DecryptInputStream not initialised");
        }
        return cipherInputStream.available();
    }

    public synchronized void mark(int readlimit) {
        if (cipherInputStream != null) {
            cipherInputStream.mark(readlimit);
        }
    }

    public synchronized void reset() throws IOException {
        if (cipherInputStream == null) {
            throw new IOException("DecryptInputStream not initialised");
        }
        cipherInputStream.reset();
    }

    public boolean markSupported() {
        if (cipherInputStream == null) {
            return false;

        }
        return cipherInputStream.markSupported();
    }

    /**
     * Closing the CipherInputStream also closes the source stream given to the constructor.
     */
    public void close() throws IOException {
        if (cipherInputStream == null) {
            throw new IOException("DecryptInputStream not initialised");
        }
        cipherInputStream.close();
    }
}
