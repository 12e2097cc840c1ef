package de.talnedex.sis.crypt;

import de.talnedex.sis.trace.ConsoleLogger;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

/**
 * Die Klasse CipherPacker verpackt asymetrische und symetrische
 * Schlüssel für den Versand.
 * Über die mit verpackte Schlüsselreferenz kann der Empfänger
 * den passenden Schlüssel zum Entschlüsseln ermitteln. */
public class CipherPacker {
    protected static final byte[] PBE_HYBRID_CHECK_STR_BYTES;

    protected static final byte[] PBE_CHECK_STR_BYTES;

    static {
        try {
            PBE_HYBRID_CHECK_STR_BYTES = "check".getBytes("UTF-8");
        } catch (final UnsupportedEncodingException e) {
            throw new Error(e);
        }

        PBE_CHECK_STR_BYTES = PBE_HYBRID_CHECK_STR_BYTES;
    }

    // Standard-User-ID, die beim statischen Verpacken von RSA-Schluesseln
    // vorangestellt wird.
    protected static final int DEFAULT_CIPHER_PACKER_USER_ID = 402;
    protected static final Integer DEFAULT_CIPHER_PACKER_USER_ID_OBJ = new Integer(DEFAULT_CIPHER_PACKER_USER_ID);

    protected static final int PACK_TYPE_ID_PBE_HYBRID_PRIVATE = 40;
    protected static final int PACK_TYPE_ID_PBE_HYBRID_PUBLIC = 41;
    protected static final int PACK_TYPE_ID_HYBRID_PRIVATE = 50;
    protected static final int PACK_TYPE_ID_HYBRID_PUBLIC = 51;
    protected static final int PACK_TYPE_ID_PBE = 60;

    private ConsoleLogger lg = ConsoleLogger.getInstance();
    private CryptProperties properties = null;

    /** Konstruktor */
    public CipherPacker(CryptProperties crypt_properties) {
        this.properties = crypt_properties;
    } // Ende CipherPacker()

    /** packt einen dechiffrierten Schlüssel oder verpackt einen
     * Verschlüsselungsschlüssel.
     * Wenn ein symetrischer Schlüssel übergeben wird und clear false ist,
     * wird er mit dem RSA-Public-Key verschlüsselt, dann wird die Schlüsselreferenz
     * im Klartext mit verpackt.
     * Wenn der Empfänger das Paket auspackt, findet er aufgrund der zugefügten
     * Referenz den Schlüssel, mit dem er entschlüsseln kann.
     * Ein RSA-Schlüssel wird im Klartext verpackt.
     */
    public void packCipher(OutputStream outputStream, Cipher cipher, Key key, boolean clear)
            throws GeneralSecurityException, IOException {
        ObjectOutputStream o_os = null;
        if ( clear && cipher.getAlgorithm().startsWith(properties.getSymetricAlgorithm(properties.getEncryptPackagingUserId())) ) {
            lg.print(7, "3DES-Schluessel - Klartext.");
            o_os = new ObjectOutputStream(outputStream);
            o_os.writeInt(properties.getEncryptPackagingUserId());
            o_os.writeInt(0);// 0 -> 3DES im Klartext.
            byte[] key_array = key.getEncoded();
            o_os.writeInt(key_array.length);
            o_os.write(key_array);
            byte[] iv_array = cipher.getIV();
            if ( iv_array != null ) {
                o_os.writeInt(iv_array.length);
                o_os.write(iv_array);
            } else {
                o_os.writeInt(0);// Laenge 0, kein IV vorhanden
            }
            o_os.flush();
        } else if ( cipher.getAlgorithm().startsWith(properties.getSymetricAlgorithm(properties.getEncryptPackagingUserId())) ) {
            lg.print(7, "3DES-Schluessel - verschluesseln.");
            CryptKeyPair keyPair=null;
            Cipher rsaCipher=null;
            String keyRef=null;
            boolean rsaOk=true;
            try {
                // es werden Public-Keys benutzt.
                keyPair=new CryptKeyPair(properties,null,true, false );
                rsaCipher=keyPair.publicCipher(true);
                keyRef=keyPair.getKeyRef();
            } catch ( Exception ex ) {
                ex.printStackTrace();
                rsaOk=false;
            }
            if ( rsaOk ) {
                o_os = new ObjectOutputStream(outputStream);
                o_os.writeInt(properties.getEncryptPackagingUserId());
                o_os.writeInt(1);// 1 -> 3DES - mit Referenz auf RSA.
                byte[] enc_key_array = rsaCipher.doFinal(key.getEncoded());
                o_os.writeInt(enc_key_array.length);
                o_os.write(enc_key_array);
                byte[] enc_iv_array = rsaCipher.doFinal(cipher.getIV());
                o_os.writeInt(enc_iv_array.length);
                o_os.write(enc_iv_array);
                // Die Schluesselreferenz wird im Klartext mitgeschrieben, damit beim
                // Auspacken der passende Schluessel gefunden werden kann.
                lg.print(5, "Schluesselreferenz: " + keyRef);
                o_os.writeUTF(keyRef);
                o_os.flush();
            } else {
                throw new GeneralSecurityException("CipherPacker: 3DES-Schluessel kann nicht verschluesselt werden, kein RSA-Schluessel.");
            }
        } else if ( properties.getAsymetricAlgorithm(properties.getEncryptPackagingUserId()).equals(cipher.getAlgorithm()) ) {
            lg.print(7, "RSA-Schluessel - Klartext.");
            packKey(outputStream, key);
        }

    } // Ende packCipher()

    /** packt einen dechiffrierten Schlüssel oder verpackt einen
     * Verschlüsselungsschlüssel.
     * Entspricht dem Aufruf mit _useKennungPasswortAsSymKey == true.
     * @param benutzePrivateKey  gibt an, ob mit dem Private Key oder dem Public Key
     *                           verschlüsselt werden soll.
     * @param _keyRef Referenz des zu verwendenden Schluessels.
     */
    public void packCipher( OutputStream _os, Cipher cipher, Key key, boolean clear,
                            boolean benutzePrivateKey, String _keyRef,
                            boolean _useKennungPasswort, String _kennung, String _passwort )
        throws GeneralSecurityException, IOException {
        packCipher(_os, cipher, key, clear, benutzePrivateKey, _keyRef, _useKennungPasswort, _kennung, _passwort, true);

    } // Ende packCipher( _os,...)

    public void packCipherDesPw( OutputStream _os, Cipher cipher, Key key, String _kennung, String _passwort )
        throws GeneralSecurityException, IOException {
        ObjectOutputStream o_os=null;
        if ( _kennung != null && _passwort != null && _kennung.length() != 0 && _passwort.length() != 0 ) {
            if ( cipher.getAlgorithm().startsWith(properties.getSymetricAlgorithm(properties.getEncryptPackagingUserId())) ) {
                byte[] accountBytesIv=(new StringBuffer())
                    .append(_passwort)
                    .append(_kennung)
                    .append("<ACCOUNT_IV_SALT>").toString().getBytes( );
                byte[][] ivs_to_write=getAccountCryptedIv( cipher.getIV( ), accountBytesIv);

                // Nun der Schlüssel
                byte[] accountBytesKey=(new StringBuffer())
                    .append(_passwort)
                    .append(_kennung)
                    .append("<ACCOUNT_KEY_SALT>").toString().getBytes( );
                byte[][] key_and_iv_to_write=getAccountCryptedIv( key.getEncoded( ), accountBytesKey);

                if ( ivs_to_write == null||key_and_iv_to_write==null ) {
                    throw new GeneralSecurityException("CipherPacker: 3DES-Schluessel kann nicht mit Kennung/Passwort verschluesselt werden.");
                } else {

                    o_os = new ObjectOutputStream(_os);
                    o_os.writeInt(properties.getEncryptPackagingUserId());
                    o_os.writeInt(29);// 29 -> 3DES, Schluessel und IV mit Kennung/Passwort verschluesselt.
                    // der bereits passwortverschluesselte Schluessel
                    o_os.writeInt(key_and_iv_to_write[0].length);
                    o_os.write(key_and_iv_to_write[0]);
                    // der IV des verschluesselten Schluessels
                    o_os.writeInt(key_and_iv_to_write[1].length);
                    o_os.write(key_and_iv_to_write[1]);

                    // der bereits passwortverschluesselte IV.
                    o_os.writeInt(ivs_to_write[0].length);
                    o_os.write(ivs_to_write[0]);
                    // der IV des verschluesselten IV
                    o_os.writeInt(ivs_to_write[1].length);
                    o_os.write(ivs_to_write[1]);

                    o_os.flush();

                }
            } else {
                packCipher(_os, cipher, key, true);
            }
        } else {
            throw new GeneralSecurityException("CipherPacker: Beim Einpacken des sym. Schluessels soll eine Kennung und ein Passwort verwendet werden. Es wurde aber entweder keine Kennung oder kein Passwort uebergeben!");
        }

    }

    /** packt einen dechiffrierten Schlüssel oder verpackt einen
     * Verschlüsselungsschlüssel.
     * Wenn ein symetrischer Schlüssel übergeben wird und clear false ist,
     * wird er mit dem RSA-Schlüssel verschlüsselt, dann wird die Schlüsselreferenz
     * im Klartext mit verpackt.
     * Wenn der Empfänger das Paket auspackt, findet er aufgrund der zugefügten
     * Referenz den Schlüssel, mit dem er entschlüsseln kann.
     * @param benutzePrivateKey  gibt an, ob mit dem Private Key oder dem Public Key
     *                           verschlüsselt werden soll.
     * @param _keyRef Referenz des zu verwendenden Schluessels.
     * @param _useKennungPasswort true oder false. Indiziert, dass der IV
     *                            zusaetzlich mit Kennung und Passwort
     *                            verschluesselt wird.
     * @param _useKennungPasswortAsSymKey gibt an, ob Kennung und Passwort als symmetrischer
     *                            Schluessel fuer den IV verwendet werden (sonst XOR).
     */
    public void packCipher( OutputStream _os, Cipher cipher, Key key, boolean clear,
                            boolean benutzePrivateKey, String _keyRef,
                            boolean _useKennungPasswort, String _kennung, String _passwort,
                            boolean _useKennungPasswortAsSymKey )
        throws GeneralSecurityException, IOException {
        if ( _useKennungPasswort && (_kennung == null||_passwort == null||_kennung.length() == 0||
                                     _passwort.length() == 0) ) {
            throw new GeneralSecurityException("CipherPacker: Beim Einpacken des sym. Schluessels soll eine Kennung und ein Passwort verwendet werden. Es wurde aber entweder keine Kennung oder kein Passwort uebergeben!");
        } else {
            if ( !clear && cipher.getAlgorithm().startsWith(properties.getSymetricAlgorithm(properties.getEncryptPackagingUserId())) ) {
                CryptKeyPair keyPair=null;
                Cipher rsaCipher=null;
                String keyRef=null;
                boolean rsaOk=true;
                try {
                    keyPair=new CryptKeyPair(properties,_keyRef,!benutzePrivateKey, benutzePrivateKey );
                    if ( benutzePrivateKey ) {
                        rsaCipher=keyPair.privateCipher(true);
                    } else {
                        rsaCipher=keyPair.publicCipher(true);
                    }
                    keyRef=keyPair.getKeyRef();
                } catch ( Exception ex ) {
                    ex.printStackTrace();
                    rsaOk=false;
                }
                if ( rsaOk ) {
                    ObjectOutputStream o_os = new ObjectOutputStream(_os);
                    o_os.writeInt(properties.getEncryptPackagingUserId());

                    byte[][] ivs_to_write=new byte[2][];
                    int cryptKennung=0;

                    if ( _useKennungPasswort ) {

                        byte[] accountBytes=(new StringBuffer())
                            .append(_passwort)
                            .append(_kennung)
                            .append("<ACCOUNT_RSA_IV_SALT>").toString( ).getBytes( );

                        boolean doUserPasswordXOR=true;
                        if ( _useKennungPasswortAsSymKey ) {
                            byte[][] ivs_to_write_SymKey=getAccountCryptedIv( cipher.getIV( ), accountBytes);
                            if ( ivs_to_write_SymKey != null ) {
                                ivs_to_write=ivs_to_write_SymKey;
                                doUserPasswordXOR=false;
                                if ( benutzePrivateKey ) {
                                    cryptKennung=20;
                                } else {
                                    cryptKennung=21;
                                }
                            }
                        }

                        if ( doUserPasswordXOR ) {
                            // IV RSA-verschluesselt und mit Kennung/Passwort per XOR kodiert.
                            ivs_to_write[0]=getAccountEncodedIv( rsaCipher.doFinal( cipher.getIV( )), accountBytes);
                            ivs_to_write[1]=null;// es wird kein IV zum IV geschrieben.(ist ja passwordencodiert)
                            if ( benutzePrivateKey ) {
                                cryptKennung=10;
                            } else {
                                cryptKennung=11;
                            }
                        }
                    } else {
                        ivs_to_write[0]=rsaCipher.doFinal( cipher.getIV( ));
                        ivs_to_write[1]=null;// es wird kein IV zum IV geschrieben.
                        if ( benutzePrivateKey ) {
                            cryptKennung=4;
                        } else {
                            cryptKennung=5;
                        }
                    }

                    o_os.writeInt(cryptKennung);

                    // Nun den Schlüssel.
                    byte[] enc_key_array=rsaCipher.doFinal(key.getEncoded( ));
                    o_os.writeInt(enc_key_array.length);
                    o_os.write(enc_key_array);

                    // Nun den IV.
                    o_os.writeInt(ivs_to_write[0].length);
                    o_os.write(ivs_to_write[0]);

                    if ( cryptKennung == 20||cryptKennung == 21 ) {
                        // der IV des verschluesselten IV
                        o_os.writeInt(ivs_to_write[1].length);
                        o_os.write(ivs_to_write[1]);
                    }
                    // Die Schluesselreferenz wird im Klartext mitgeschrieben, damit beim
                    // Auspacken der passende Schluessel gefunden werden kann.
                    o_os.writeUTF(keyRef);
                    o_os.flush();
                } else {
                    throw new GeneralSecurityException( "CipherPacker: 3DES-Schluessel kann nicht verschluesselt werden, kein RSA-Schluessel. KeyRef: " +
                        _keyRef );
                }
            } else {// asymetrisch verschluesselter und/oder klartext uebergebener Key
                packCipher(_os, cipher, key, clear);
            }
        }
    } // Ende packCipher( _os,...)

    /** packt einen dechiffrierten Schlüssel oder verpackt einen
     * Verschlüsselungsschlüssel.
     * Soll der symmetrische Schlüssel nicht eingepackt werden, wird nur
     * ein Erkennungszeichen geschrieben.
     * @param benutzePrivateKey    gibt an, ob mit dem Private Key oder dem Public Key
     *                             verschlüsselt werden soll.
     * @param _keyRef              Referenz des zu verwendenden Schluessels.
     * @param _symSchluesselEinpacken   gibt an ob ein symmetrischer Schlüssel verpackt werden soll.
     *                             Oder ob nur seine Existenz mit
     *                             eingepackt werden soll.
     * @param _useKennungPassword  gibt an ob die vom Benutzer verwendete Kennung und das verwendete Passwort
     *                             verwendet werden soll.
     * @param _kennung             entweder null oder die Kennung, die verwendet werden soll.
     * @param _password            entweder null oder das Passwort, das verwendet werden soll.
     */
    public void packCipher( OutputStream _os, Cipher cipher, Key key, boolean clear,
                            boolean benutzePrivateKey, String _keyRef,
                            boolean _symSchluesselEinpacken, boolean _useKennungPassword,
                            String _kennung, String _password )
        throws GeneralSecurityException, IOException {
        if ( _symSchluesselEinpacken ) {
            packCipher(_os, cipher, key, clear, benutzePrivateKey, _keyRef, _useKennungPassword, _kennung,
                       _password);
        } else {
            ObjectOutputStream o_os=null;
            if ( cipher.getAlgorithm().startsWith(properties.getSymetricAlgorithm(properties.getEncryptPackagingUserId())) ) {
                lg.print(7, "3DES-Schluesselerkennungszeichen.");
                o_os = new ObjectOutputStream(_os);
                o_os.writeInt(properties.getEncryptPackagingUserId());
                o_os.writeInt(0);// 0 -> 3DES, nur Erkennungszeichen ohne Schluessel.
                o_os.flush();
            }
        }

    } // Ende packCipher( os, cipher, key, clear, boolean, String).


    /** packt einen dechiffrierten Schlüssel
     */
    public void packKey(OutputStream outputStream, Key key)
            throws GeneralSecurityException, IOException {
        ObjectOutputStream o_os = new ObjectOutputStream(outputStream);
        if ( key instanceof PublicKey ) {
            o_os.writeInt(properties.getEncryptPackagingUserId());
            o_os.writeInt(2);// 2 -> RSA Public Key
        } else if ( key instanceof PrivateKey ) {
            o_os.writeInt(properties.getEncryptPackagingUserId());
            o_os.writeInt(3);// 3 -> RSA Private Key
        } else {
            throw new GeneralSecurityException("CipherPacker: packKey packt nur RSA-Schluessel");
        }
        byte[] key_array = key.getEncoded();
        o_os.writeInt(key_array.length);
        o_os.write(key_array);
        o_os.flush();

    } // Ende packKey()

    /** packt einen dechiffrierten Schlüssel
     */
    public static void packKey(OutputStream outputStream, byte[] key_array, boolean privateKey)
            throws IOException {

        ObjectOutputStream o_os = null;
        if ( privateKey ) {
            o_os = new ObjectOutputStream(outputStream);
            o_os.writeInt(DEFAULT_CIPHER_PACKER_USER_ID);
            o_os.writeInt(3);// 3 -> RSA Private Key
        } else {
            o_os = new ObjectOutputStream(outputStream);
            o_os.writeInt(DEFAULT_CIPHER_PACKER_USER_ID);
            o_os.writeInt(2);// 2 -> RSA Public Key
        }
        o_os.writeInt(key_array.length);
        o_os.write(key_array);
        o_os.flush();

    } // Ende packKey()

    /** kodiert den Initialisierungsvektor des 3DES-Schlüssels mit
     * einem Passwort/Benutzerkennungs-Profil
     */
    private byte[] getAccountEncodedIv(byte[] _encryptedIv, byte[] _accountBytes) {
        byte[] result=new byte[_encryptedIv.length];
        int i;
        for ( i=0;
            i < _encryptedIv.length&&i < _accountBytes.length;
            i++ ) {
            result[i]=(byte)(_encryptedIv[i]^_accountBytes[i]);
        }
        // Wenn der IV länger ist als die Passwort/Kennung-Kombination:
        // Den Rest der Bytes einfach übernehmen.
        if ( i < _encryptedIv.length ) {
            for (int j=i;
                j<_encryptedIv.length;
                j++ ) {
                result[j]=_encryptedIv[j];
            }
        }
        return result;
    } // Ende getAccountEncodedIv()

    /** verschluesselt die uebergebenen Bytes symmetrisch mit den Kennung/Passwort-Bytes als Schluessel.
     * Liefert die verschluesselten Bytes und den dabei verwendeten IV, im Fehlerfall null.
     */
    public byte[][] getAccountCryptedIv(byte[] _plainBytes, byte[] _accountBytes) {

        byte[][] result=null;
        try {

            Cipher symetric_cipher = Cipher.getInstance(
                properties.getSymetricAlgorithm(properties.getEncryptPackagingUserId())
                + "/"
                + properties.getSymetricOpMode(properties.getEncryptPackagingUserId())
                + "/"
                + properties.getSymetricPadding(properties.getEncryptPackagingUserId()),
                properties.getProviderName(properties.getEncryptPackagingUserId()));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(
                 properties.getSymetricAlgorithm(properties.getEncryptPackagingUserId()),
                 properties.getProviderName(properties.getEncryptPackagingUserId()));
            SecretKeySpec keySpec = new SecretKeySpec(HybridCipherExtractor.getAccountKeyBytes(_accountBytes),
                  properties.getSymetricAlgorithm(properties.getEncryptPackagingUserId()));
            SecretKey triple_des_key = keyFactory.generateSecret(keySpec);
            SecureRandom secRand=properties.getSecureRandom();
            if ( secRand != null ) {
              symetric_cipher.init(Cipher.ENCRYPT_MODE, triple_des_key, secRand );
            } else {
              symetric_cipher.init(Cipher.ENCRYPT_MODE, triple_des_key );
            }

            result=new byte[2][];
            result[0]=symetric_cipher.doFinal(_plainBytes);
            result[1]=symetric_cipher.getIV();// Der IV fuer die Verschluesselung des IV

        } catch ( Exception ex ) {
            lg.print(1, "Account-Verschluesselung nicht moeglich: "+ex.getMessage());
            ex.printStackTrace();
            return null;
        }
        return result;
    }


    /**
     * Verpackt Key und Cipher-Initialisierungsvektor und schreibt das
     * Ergebnis in den uebergebenen {@link OutputStream}. Key und
     * Initialisierungsvektor werden gemeinsam mit dem asymmetrischen
     * Schluessel verschluesselt.
     * @param out            {@link OutputStream} fuer das Verpackungsergebnis.
     * @param symmetricKey   Symmetrischer Key, der im Verpackungs-Algorithmus genutzt werden soll.
     *                       Darf nicht <tt>null</tt> sein.
     * @param symmetricCipher
     *                       Cipher, dessen Initialisierungsvektor im Verpackungs-Algorithmus genutzt werden soll.
     *                       Waehrend der Ausfuehrung dieser Methode wird der Initialisierungsvektor
     *                       dieses Ciphers extrahiert. Darf nicht <tt>null</tt> sein.
     * @param usePrivateKey  gibt an, ob mit dem Private Key oder dem Public Key
     *                       verschlüsselt werden soll.
     * @param keyRef         Referenz des zu verwendenden asymmetrischen Schluessels.
     * @throws IllegalArgumentException
     *         Falls in der Methodensignatur erforderliche Argumente <tt>null</tt> sind.
     * @throws GeneralSecurityException
     *         Falls beim Verschlüsseln ein Fehler auftritt.
     * @throws IOException
     *         Falls beim Schreiben einzelner Datensegmente ein Fehler auftritt.
     * @throws IllegalStateException
     *         Falls die Aufrufbedingungen verletzt werden.
     */
    public void packCipherHybrid(final OutputStream out, final Key symmetricKey,
            final Cipher symmetricCipher, final boolean usePrivateKey, final String keyRef)
            throws IOException, GeneralSecurityException {

        // 0.) sanity checks.
        if ( out == null ) {
            throw new IllegalArgumentException("out ist erforderlich.");
        }
        if ( symmetricKey == null ) {
            throw new IllegalArgumentException("symmetricKey ist erforderlich.");
        }
        if ( symmetricCipher == null ) {
            throw new IllegalArgumentException("symmetricCipher ist erforderlich.");
        }

        // 1.) Asymetrischen Cipher erzeugen.
        final CryptKeyPair keyPair = new CryptKeyPair(properties, keyRef, !usePrivateKey, usePrivateKey);
        final String usedKeyRef = keyPair.getKeyRef();
        if ( usedKeyRef == null ) {
            throw new IllegalStateException("keyRef == null");
        }
        final Cipher hybridCipher;
        if (usePrivateKey) {
            hybridCipher = keyPair.privateCipher(true);
        }
        else {
            hybridCipher = keyPair.publicCipher(true);
        }
        if ( hybridCipher == null ) {
            throw new IllegalStateException("hybridCipher == null");
        }

        // 2.3.) Symmetrischen Key und Cipher-IV-Bytes in einen EIV (encryptedIv) packen.
        final ObjectOutputStream o_os = new ObjectOutputStream(out);
        o_os.writeInt(properties.getEncryptPackagingUserId());

        final int algIndicator = usePrivateKey ? PACK_TYPE_ID_HYBRID_PRIVATE : PACK_TYPE_ID_HYBRID_PUBLIC;
        o_os.writeInt(algIndicator);

        final byte[] symmetricCipherIv = symmetricCipher.getIV();
        final byte[] symmetricKeyBytes = symmetricKey.getEncoded();

        final byte[] ivAndSymmetricKeyBytes = new byte[symmetricCipherIv.length + symmetricKeyBytes.length];

        for(int i = 0, len = symmetricCipherIv.length; i < len; i++) {
            ivAndSymmetricKeyBytes[i] = symmetricCipherIv[i];
        }

        for(int i = 0, len = symmetricKeyBytes.length; i < len; i++) {
            ivAndSymmetricKeyBytes[i + symmetricCipherIv.length] = symmetricKeyBytes[i];
        }

        // 2.4.) EIV mittels Cipher ausgeben
        final byte[] encryptedIvAndSymmetricKey = hybridCipher.doFinal(ivAndSymmetricKeyBytes);

        o_os.writeInt(symmetricCipherIv.length); // IV Bytes Anzahl
        o_os.writeInt(encryptedIvAndSymmetricKey.length); // EIV Bytes Anzahl
        o_os.write(encryptedIvAndSymmetricKey); // eigentliche EIV Bytes
        o_os.writeUTF(usedKeyRef);
        o_os.flush();
    } // Ende packCipherHybrid(final OutputStream out, final Key symmetricKey, final Cipher symmetricCipher, final boolean usePrivateKey, final String keyRef)

    public void packCipherPBEHybrid(final OutputStream out, final Cipher symmetricCipher,
            final byte[] symmetricCipherIv, final byte[] pbeSalt, final boolean usePrivateKey,
            final String keyRef)
                    throws GeneralSecurityException, IOException {

        // 0.) sanity checks.
        if ( out == null ) {
            throw new IllegalArgumentException("out ist erforderlich.");
        }
        if ( symmetricCipher == null ) {
            throw new IllegalArgumentException("symmetricCipher ist erforderlich.");
        }
        if ( symmetricCipherIv == null ) {
            throw new IllegalArgumentException("symmetricCipherIv ist erforderlich.");
        }
        if ( pbeSalt == null ) {
            throw new IllegalArgumentException("pbeSalt ist erforderlich.");
        }

        // 1.) Asymetrischen Cipher erzeugen.
        final CryptKeyPair keyPair = new CryptKeyPair(properties, keyRef, !usePrivateKey, usePrivateKey);
        final String usedKeyRef = keyPair.getKeyRef();
        if ( usedKeyRef == null ) {
            throw new IllegalStateException("keyRef == null");
        }
        final Cipher hybridCipher;
        if (usePrivateKey) {
            hybridCipher = keyPair.privateCipher(true);
        }
        else {
            hybridCipher = keyPair.publicCipher(true);
        }
        if ( hybridCipher == null ) {
            throw new IllegalStateException("hybridCipher == null");
        }

        // 2.5.) Salt und Cipher-IV-Bytes in einen EIV (encryptedIv) packen.
        final ObjectOutputStream o_os = new ObjectOutputStream(out);
        o_os.writeInt(properties.getEncryptPackagingUserId());

        final int algIndicator = usePrivateKey ? PACK_TYPE_ID_PBE_HYBRID_PRIVATE : PACK_TYPE_ID_PBE_HYBRID_PUBLIC;
        o_os.writeInt(algIndicator);

        final byte[] ivAndSalt = new byte[symmetricCipherIv.length + pbeSalt.length];

        for(int i = 0, len = symmetricCipherIv.length; i < len; i++) {
            ivAndSalt[i] = symmetricCipherIv[i];
        }

        for(int i = 0, len = pbeSalt.length; i < len; i++) {
            ivAndSalt[i + symmetricCipherIv.length] = pbeSalt[i];
        }

        // 2.6.) EIV mittels Cipher ausgeben
        final byte[] encryptedIvAndSalt = hybridCipher.doFinal(ivAndSalt);

        o_os.writeInt(symmetricCipherIv.length); // IV Bytes Anzahl
        o_os.writeInt(encryptedIvAndSalt.length); // EIV Bytes Anzahl
        o_os.write(encryptedIvAndSalt); // eigentliche EIV Bytes

        // 3.) Check-String verschluesseln.
        final byte[] checkStrEncrypted = symmetricCipher.doFinal(PBE_HYBRID_CHECK_STR_BYTES);
        o_os.writeInt(checkStrEncrypted.length); // Verschluesselte Checkstring Anzahl Bytes.
        o_os.write(checkStrEncrypted); // Verschluesselte Checkstring Bytes.

        o_os.writeUTF(usedKeyRef);
        o_os.flush();

    } // Ende packCipherPBEHybrid(final OutputStream out, final Cipher symmetricCipher, final byte[] symmetricCipherIv, final byte[] pbeSalt, final boolean usePrivateKey, final String keyRef)


    public void packCipherPBE(final OutputStream out, final Cipher symmetricCipher,
            final byte[] symmetricCipherIv, final byte[] pbeSalt)
            throws IOException, GeneralSecurityException {

        // 0.) sanity checks.
        if ( out == null ) {
            throw new IllegalArgumentException("out ist erforderlich.");
        }
        if ( symmetricCipher == null ) {
            throw new IllegalArgumentException("symmetricCipher ist erforderlich.");
        }
        if ( symmetricCipherIv == null ) {
            throw new IllegalArgumentException("symmetricCipherIv ist erforderlich.");
        }
        if ( pbeSalt == null ) {
            throw new IllegalArgumentException("pbeSalt ist erforderlich.");
        }

        // 1.5.) Salt und Cipher-IV-Bytes zusammenfassen.
        final ObjectOutputStream o_os = new ObjectOutputStream(out);
        o_os.writeInt(properties.getEncryptPackagingUserId());

        o_os.writeInt(PACK_TYPE_ID_PBE);

        final byte[] ivAndSalt = new byte[symmetricCipherIv.length + pbeSalt.length];

        for(int i = 0, len = symmetricCipherIv.length; i < len; i++) {
            ivAndSalt[i] = symmetricCipherIv[i];
        }

        for(int i = 0, len = pbeSalt.length; i < len; i++) {
            ivAndSalt[i + symmetricCipherIv.length] = pbeSalt[i];
        }

        // 2.6.) IV und Salt unverschluesselt ausgeben
        o_os.writeInt(symmetricCipherIv.length); // IV Bytes Anzahl
        o_os.writeInt(ivAndSalt.length); // IV+Salt Bytes Anzahl
        o_os.write(ivAndSalt); // eigentliche IV- und Salt-Bytes

        // 3.) Check-String verschluesseln.
        final byte[] checkStrEncrypted = symmetricCipher.doFinal(PBE_CHECK_STR_BYTES);
        o_os.writeInt(checkStrEncrypted.length); // Verschluesselte Checkstring Anzahl Bytes.
        o_os.write(checkStrEncrypted); // Verschluesselte Checkstring Bytes.

        o_os.flush();

    } // Ende packCipherPBE(final OutputStream out, final Cipher symmetricCipher, final byte[] symmetricCipherIv, final byte[] pbeSalt)


} // Ende Klasse CipherPacker
