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
 * Like the hybrid stream, except that the symmetric key is derived from a password rather than
 * generated.
 */
public class EncryptPBEHybridOutputStream extends OutputStream {
    private CipherOutputStream secureOut;
    private CryptProperties properties;

    /**
     * Eine Instanz dieser Klasse wird erzeugt, um verschlüsselte Dateien zu schreiben.
     * Über den übergebenen <code>OutputStream</code> wird die hybrid verschlüsselte Datei geschrieben.
     * @param out <code>OutputStream</code> (nicht verschlüsselt)
     * @param _properties Einstellungen für Algorithmen und Provider
     * @param _benutzePrivateKey <code>true</code> dann wird der Private-Key beim Verpacken verwendet.
     * @param password Passwort für das PBE-Verfahren
     */
    public EncryptPBEHybridOutputStream(OutputStream out, CryptProperties _properties,
            boolean _benutzePrivateKey, char[] password) throws GeneralSecurityException, IOException {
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
        // A new random salt is drawn for every stream, so the same password gives a different key
        // each time. The size comes from the properties, so a value of 8 means an 8-byte salt.
        byte[] pbeSalt = new byte[properties.getPbeSaltSize(userId)];
        secureRandom.nextBytes(pbeSalt);
        // Decryption has to repeat exactly this password, salt and iteration count to derive the
        // same key.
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

        // The IV length equals the cipher block size, for example 16 bytes for a 16-byte block.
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
        // Salt and IV are handed to the packer with the cipher. They are kept nowhere else, and
        // decryption needs both.
        cipherPacker.packCipherPBEHybrid(out, symetricCipher, symmetricCipherIv,
                pbeSalt, _benutzePrivateKey, null);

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
     * Closing finishes the cipher and closes out. Clearing the field makes a repeated close do
     * nothing.
     */
    public void close() throws IOException {
        if (secureOut != null) {
            secureOut.close();
            secureOut = null;
        }
    }
}
