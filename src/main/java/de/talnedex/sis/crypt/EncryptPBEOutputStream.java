package de.talnedex.sis.crypt;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * OutputStream zur Verschlüsselung mit dem PBE-Verfahren (Passwort);
 */
public class EncryptPBEOutputStream extends OutputStream {
    /**
     * Set to null by close.
     */
    private CipherOutputStream secureOut;
    private CryptProperties properties;

    /**
     * Eine Instanz dieser Klasse wird erzeugt, um verschlüsselte Dateien zu schreiben.
     * Über den übergebenen <code>OutputStream</code> wird die mit dem PBE-Schlüssel verschlüsselte Datei geschrieben.
     * @param out <code>OutputStream</code> (nicht verschlüsselt)
     * @param _properties Einstellungen für Algorithmen und Provider
     * @param password Passwort für das PBE-Verfahren
     */
    public EncryptPBEOutputStream(OutputStream out, CryptProperties _properties, char[] password)
            throws GeneralSecurityException, IOException {
        if (out == null) {
            throw new IllegalArgumentException("out ist erforderlich.");
        }
        properties = _properties;
        if (properties == null) {
            throw new IllegalArgumentException("properties ist erforderlich.");
        }
        // Only null is rejected here; an empty password array passes.
        if (password == null) {
            throw new IllegalArgumentException("password ist erforlderlich.");
        }

        //=================================
        // 1.Schritt:
        //      Initialisieren des PBE-Keyfactories
        //=================================
        SecureRandom secureRandom = properties.getSecureRandom();
        if (secureRandom == null) {
            secureRandom = new SecureRandom();
        }

        Integer userId = properties.getEncryptPackagingUserId();
        String alg = properties.getPbeAlgorithm(userId);
        int iterations = properties.getPbeIterations(userId);
        // A fresh random salt per stream means the same password never yields the same key twice.
        // The array length is taken from the properties for this user id.
        byte[] pbeSalt = new byte[properties.getPbeSaltSize(userId)];
        secureRandom.nextBytes(pbeSalt);
        // Decryption must reuse this salt and iteration count with the same password to arrive at
        // the same key.
        PBEKeySpec keySpec = new PBEKeySpec(password, pbeSalt, iterations);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(alg,
                properties.getProviderName(userId));
        SecretKey pbeKey = keyFactory.generateSecret(keySpec);

        // Schlüsselmaterial des PBE-Schlüssels für den symmetrischen Algorithmus übernehmen
        SecretKey secretKey = new SecretKeySpec(pbeKey.getEncoded(), properties.getSymetricAlgorithm(userId));

        //=================================
        // 2.Schritt:
        //      "Einpacken" der symmetrischen Daten, die symmetrische Verschlüsselung wird dabei ebenfalls
        // dynamisch aus den Vorgaben von CryptProperties belegt.
        //=================================

        //-----------------------------------------------------------------
        /**
         *  Erzeuge einen symmetrischen Cipher nach den Props
         */
        //-----------------------------------------------------------------
        Cipher symetricCipher = Cipher.getInstance(properties.getSymetricAlgorithmComplete(userId), properties.getProviderName(userId));

        // The IV is as long as one cipher block, for example 8 bytes for an 8-byte block cipher.
        byte[] symmetricCipherIv = new byte[symetricCipher.getBlockSize()];
        secureRandom.nextBytes(symmetricCipherIv);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(symmetricCipherIv);
        symetricCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);

        //-----------------------------------------------------------------
        /**
         * Verpacke die Cipher-Informationen in
         *      OutputStream out und erzeuge den Allgemeinen Data packaging teil.
         */
        //-----------------------------------------------------------------
        CipherPacker cipherPacker = new CipherPacker(properties);
        // Salt and IV are passed along with the cipher, since decryption cannot rebuild the key or
        // the first block without them.
        cipherPacker.packCipherPBE(out, symetricCipher, symmetricCipherIv, pbeSalt);

        /*
         * 3.Schritt:
         *      Blockweise Verschlüsselung der Daten
         */
        secureOut = new CipherOutputStream(new BufferedOutputStream(out), symetricCipher);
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
     * Closing finishes the cipher, writes the final block and closes out. A second close does
     * nothing because the field is cleared.
     */
    public void close() throws IOException {
        if (secureOut != null) {
            secureOut.close();
            secureOut = null;
        }
    }
}
