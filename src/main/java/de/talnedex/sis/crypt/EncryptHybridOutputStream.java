package de.talnedex.sis.crypt;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Schreibt hybrid verschlüsselte Daten:
 *   1. Verpackter Datenschlüssel und Cipher-Informationen
 *   2. Mit dem symmetrischen Datenschlüssel verschlüsselte Daten
 */
public class EncryptHybridOutputStream extends OutputStream {
    /**
     * Set to null by close.
     */
    private CipherOutputStream secureOut;
    private CryptProperties properties;

    /* ------------------------------------------------------------ */
    /**
     * Eine Instanz dieser Klasse wird erzeugt, um verschlüsselte Dateien zu schreiben.
     * Über den übergebenen <code>OutputStream</code> wird die hybrid verschlüsselte Datei geschrieben.
     * @param out <code>OutputStream</code> (nicht verschlüsselt)
     * @param _properties Einstellungen für Algorithmen und Provider
     * @param _benutzePrivateKey <code>true</code> dann wird der Private-Key beim Verpacken
     * des Datenschlüssels verwendet.
     */
    public EncryptHybridOutputStream(OutputStream out, CryptProperties _properties, boolean _benutzePrivateKey)
            throws GeneralSecurityException, IOException {
        if (out == null) {
            throw new IllegalArgumentException("out ist erforderlich.");
        }
        properties = _properties;
        if (properties == null) {
            throw new IllegalArgumentException("properties ist erforderlich.");
        }

        /*
         * 1.Schritt:
         *      Generieren des Datenschlüssels
         */
        Integer userId = properties.getEncryptPackagingUserId();
        // Algorithm, provider and key size are all looked up for the same packaging user id.
        KeyGenerator keyGen = KeyGenerator.getInstance(properties.getSymetricAlgorithm(userId), properties.getProviderName(userId));
        Integer symmetricKeySize = properties.getSymmetricKeySize(userId);
        // Without a configured size, the key generator uses the provider's default key length.
        if (symmetricKeySize != null) {
            keyGen.init(symmetricKeySize.intValue());
        }
        SecretKey symmetricKey = keyGen.generateKey();

        SecureRandom secRand = properties.getSecureRandom();
        if (secRand == null) {
            secRand = new SecureRandom();
        }

        /*
         * 2.Schritt:
         *      "Einpacken" der symmetrischen Daten.
         */
        Cipher symmetricCipher = Cipher.getInstance(properties.getSymetricAlgorithmComplete(userId), properties.getProviderName(userId));
        // The cipher is initialised here so that the packer receives a ready cipher together with
        // its key.
        symmetricCipher.init(Cipher.ENCRYPT_MODE, symmetricKey, secRand);
        CipherPacker cipherPacker = new CipherPacker(properties);
        /*
         * Verpacken und übertragen des Datenschlüssels
         */
        cipherPacker.packCipherHybrid(out, symmetricKey, symmetricCipher, _benutzePrivateKey, null);

        /*
         * 3.Schritt:
         *      Blockweise Verschlüsselung der Daten
         */
        secureOut = new CipherOutputStream(new BufferedOutputStream(out), symmetricCipher);
    }

    public void write(int b) throws IOException {
        secureOut.write(b);
    }

    public void write(byte b[]) throws IOException {
        secureOut.write(b);
    }

    public void write(byte b[], int off, int len) throws IOException {
        secureOut.write(b, off, len);
    }

    /**
     * Closing finishes the cipher, writes the last padded block and closes out. Clearing the field
     * makes a repeated close do nothing.
     */
    public void close() throws IOException {
        if (secureOut != null) {
            secureOut.close();
            secureOut = null;
        }
    }
}
