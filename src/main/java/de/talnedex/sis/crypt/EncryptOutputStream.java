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
import javax.crypto.spec.IvParameterSpec;

/**
 * Writes a packaging header for a freshly generated symmetric key, then the data encrypted with
 * that key.
 */
public final class EncryptOutputStream extends OutputStream {
    private CipherPacker cipherPacker = null;
    private CryptProperties properties = null;
    protected CipherOutputStream secureOut;

    /**
     * Dieser Konstruktor ermöglicht eine einfache Verwertung dieses OutputStreams.
     * In diesem Fall wird eine eigene CryptProperties-Instanz erzeugt.
     * @param _os <code>OutputStream</code>, in den die verschlüsselten Daten geschrieben werden.
     * @param _keyRef Referenz, die die Schlüssel-Informationen beinhaltet.
     * @param _benutzePrivateKey <code>true</code> dann wird beim Verpacken der private Key verwendet.
     * @exception IOException Ein-/Ausgabefehler sind aufgetreten
     */
    public EncryptOutputStream(OutputStream _os, String _keyRef, boolean _benutzePrivateKey)
            throws IOException {
        // Uses its own new CryptProperties; otherwise this is the same as the next constructor.
        this(_os, new CryptProperties(), _keyRef, _benutzePrivateKey);
    }

    /**
     * Dieser Konstruktor ermöglicht eine erweiterte Nutzung dieses OutputStreams.
     * In diesem Fall wird eine bestehende CryptProperties-Instanz übergeben.
     * @param _os <code>OutputStream</code>, in den die verschlüsselten Daten geschrieben werden.
     * @param _properties Properties mit hilfe derer der Schlüssel abgespeichert wird.
     * @param _keyRef Referenz, die die Schlüssel-Informationen beinhaltet.
     * @param _benutzePrivateKey <code>true</code> dann wird beim Verpacken der private Key verwendet.
     * @exception IOException Ein-/Ausgabefehler sind aufgetreten
     */
    public EncryptOutputStream(OutputStream _os, CryptProperties _properties, String _keyRef,
            boolean _benutzePrivateKey) throws IOException {
        // Default: the symmetric key is packed encrypted, not in clear text.
        this(_os, _properties, _keyRef, _benutzePrivateKey, false);
    }

    /**
     * Dieser Konstruktor ermöglicht eine erweitertere Nutzung dieses OutputStreams.
     * @param _os <code>OutputStream</code>, in den die verschlüsselten Daten geschrieben werden.
     * @param _properties Properties mit hilfe derer der Schlüssel abgespeichert wird.
     * @param _keyRef Referenz, die die Schlüssel-Informationen beinhaltet.
     * @param _benutzePrivateKey <code>true</code> dann wird beim Verpacken der private Key verwendet.
     * @param _symKeyImKlartextVerpacken wenn <code>true</code> dann wird der Schlüssel im Klartext
     * verpackt, ansonsten verschlüsselt.
     * @exception IOException Ein-/Ausgabefehler sind aufgetreten
     */
    public EncryptOutputStream(OutputStream _os, CryptProperties _properties, String _keyRef,
            boolean _benutzePrivateKey, boolean _symKeyImKlartextVerpacken) throws IOException {
        // Default: the key is packed together with the data, so nothing is stored in the
        // properties.
        this(_os, _properties, _keyRef, _benutzePrivateKey, _symKeyImKlartextVerpacken, true);
    }

    /**
     * Dieser Konstruktor ermöglicht eine erweitertere Nutzung dieses OutputStreams.
     * @param _os <code>OutputStream</code>, in den die verschlüsselten Daten geschrieben werden.
     * @param _properties Properties mit hilfe derer der Schlüssel abgespeichert wird.
     * @param _keyRef Referenz, die die Schlüssel-Informationen beinhaltet.
     * @param _benutzePrivateKey <code>true</code> dann wird beim Verpacken der private Key verwendet.
     * @param _symKeyImKlartextVerpacken wenn <code>true</code> dann wird der Schlüssel im Klartext
     * verpackt, ansonsten verschlüsselt.
     * @param _symSchluesselEinpacken wenn <code>true</code> wird der Schlüssel zusammen mit den
     * Daten abgelegt. Ansonsten wird der Schlüssel in den CryptProperties unter _keyRef abgelegt.
     * @exception IOException Ein-/Ausgabefehler sind aufgetreten.
     */
    public EncryptOutputStream(OutputStream _os, CryptProperties _properties, String _keyRef,
            boolean _benutzePrivateKey, boolean _symKeyImKlartextVerpacken, boolean _symSchluesselEinpacken)
            throws IOException {
        // Default: no Kennung/password scheme, with Kennung and password passed as null.
        this(_os, _properties, _keyRef, _benutzePrivateKey, _symKeyImKlartextVerpacken, _symSchluesselEinpacken,
                false, null, null);
    }

    /**
     * Dieser Konstruktor ermöglicht eine erweitertere Nutzung dieses OutputStreams.
     * @param _os <code>OutputStream</code>, in den die verschlüsselten Daten geschrieben werden.
     * @param _properties Properties mit hilfe derer der Schlüssel abgespeichert wird.
     * @param _keyRef Referenz, die die Schlüssel-Informationen beinhaltet.
     * @param _benutzePrivateKey <code>true</code> dann wird beim Verpacken der private Key verwendet.
     * @param _symKeyImKlartextVerpacken wenn <code>true</code> dann wird der Schlüssel im Klartext
     * verpackt, ansonsten verschlüsselt.
     * @param _symSchluesselEinpacken wenn <code>true</code> wird der Schlüssel zusammen mit den
     * Daten abgelegt. Ansonsten wird der Schlüssel in den CryptProperties unter _keyRef abgelegt.
     * @param _useKennungPasswort wenn <code>true</code> dann wird das Kennungsverfahren verwendet
     * @param _kennung Kennung, falls ein Kennungsverfahren verwendet wird
     * @param _password Passwort, falls ein Kennungsverfahren und ein Passwort verwendet wird
     * @exception IOException Ein-/Ausgabefehler sind aufgetreten.
     */
    public EncryptOutputStream(OutputStream _os, CryptProperties _properties, String _keyRef,
            boolean _benutzePrivateKey, boolean _symKeyImKlartextVerpacken, boolean _symSchluesselEinpacken,
            boolean _useKennungPasswort, String _kennung, String _password) throws IOException {
        try {
            /**
             *  Erzeuge einen symmetrischen Schlüssel nach den Props
             */
            properties = _properties;
            cipherPacker = new CipherPacker(_properties);
            SecretKey symetric_key = null;

            // The transformation is built as "algorithm/mode/padding", for example
            // "DESede/CBC/PKCS5Padding". All four lookups use the same packaging user id.
            Cipher symetric_cipher = Cipher.getInstance(
                    properties.getSymetricAlgorithm(properties.getEncryptPackagingUserId()) + "/"
                    + properties.getSymetricOpMode(properties.getEncryptPackagingUserId()) + "/"
                    + properties.getSymetricPadding(properties.getEncryptPackagingUserId()),
                    properties.getProviderName(properties.getEncryptPackagingUserId()));

            SecureRandom secRand = null;

            KeyGenerator key_gen = KeyGenerator.getInstance(
                    properties.getSymetricAlgorithm(properties.getEncryptPackagingUserId()),
                    properties.getProviderName(properties.getEncryptPackagingUserId()));
            Integer symmetricKeySize = properties.getSymmetricKeySize(properties.getEncryptPackagingUserId());
            // Without a configured size, the provider's default key length applies.
            if (symmetricKeySize != null) {
                key_gen.init(symmetricKeySize.intValue());
            }

            symetric_key = key_gen.generateKey();

            secRand = properties.getSecureRandom();
            // Without a configured SecureRandom, the cipher uses its provider's default randomness
            // source.
            if (secRand != null) {
                symetric_cipher.init(Cipher.ENCRYPT_MODE, symetric_key, secRand);
            } else {
                symetric_cipher.init(Cipher.ENCRYPT_MODE, symetric_key);
            }

            // The IV is taken from the initialised cipher, so the configured mode must produce
            // one. For a mode without an IV, getIV returns null, and IvParameterSpec does not
            // accept null.
            IvParameterSpec ivSpec = new IvParameterSpec(symetric_cipher.getIV());
            // Schlüssel und IV unter _keyRef ablegen, wenn der Schlüssel nicht eingepackt wird.
            if (!_symSchluesselEinpacken) {
                SymKeyData symKeyData = new SymKeyData(symetric_key, ivSpec);
                _properties.setSymetricKeyData(_keyRef, symKeyData);
            }
            //------------------------------------------------------------
            // verpacke den symmetrischen Schlüssel in den Outputstream
            /**
             * Verpacke den Schlüssel der Daten in
             *      OutputStream _os und erzeuge den Allgemeinen Data packaging teil.
             */
            cipherPacker.packCipher(_os, symetric_cipher, symetric_key, _symKeyImKlartextVerpacken,
                    _benutzePrivateKey,
                    _keyRef, _symSchluesselEinpacken, _useKennungPasswort, _kennung, _password);

            /**
             * Erzeuge einen OutputStream für den verschlüsselten Teil:
             *    Blöcke verschlüsseln und an den originalen
             *    OutputStream weiterreichen
             */
            secureOut = new CipherOutputStream(new BufferedOutputStream(_os), symetric_cipher);

        } catch (GeneralSecurityException ex) {
            // Security errors are rethrown as IOException so that every constructor declares only
            // IOException. The original exception is printed, not chained as the cause.
            ex.printStackTrace();
            throw new IOException("GeneralSecurityException :" + ex.getMessage());
        }
    }


    /** Writes the specified byte to the encoded output stream.
     **/
    public void write(int b) throws IOException {
        secureOut.write(b);
    }

    /** Writes the specified chunk of bytes to the encoded output stream.
     **/
    public void write(byte b[]) throws IOException {
        secureOut.write(b);
    }

    /** Writes the specified chunk of bytes to the encoded output stream.
     **/
    public void write(byte b[], int off, int len) throws IOException {
        secureOut.write(b, off, len);
    }

    /** Writes the bytes of the specified string to the encoded output stream.
     **/
    public void write(String s) throws IOException {
        // Uses the platform default charset, so the same string can yield different bytes, and
        // different ciphertext, on different platforms.
        secureOut.write(s.getBytes());
    }

    /** Closes the encoded output stream.
     **/
    public void close()
            throws IOException {
        // Closing finishes the cipher, writes the final padded block and closes _os. Without close
        // the last block is never written.
        if (secureOut != null) {
            secureOut.close();
        }
    }
}
