/*
 * Reads a serialized key package from a stream and turns it into an initialized symmetric Cipher
 * for encrypting or decrypting content. extractCipher passes the stream to loadPackedCipher, which
 * reads a user id and a pack-type integer and then calls exactly one loader. The loaders cover a
 * plaintext key, an RSA-wrapped key and IV (optionally masked or encrypted with kennung/password
 * material), kennung/password only, RSA-hybrid, PBE-hybrid and PBE-only. Each loader reads its
 * fields in a fixed order from the same ObjectInputStream, so the reads must match the writer's
 * layout exactly. Algorithm, mode, padding, provider and PBE settings all come from
 * CryptProperties by user id, while kennung, password and the PBE char array are instance state
 * set through constructors or setters.
 */
package de.talnedex.sis.crypt;

import de.talnedex.sis.trace.ConsoleLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Credentials are kept as instance state, so one instance can extract several ciphers with the
 * same kennung/password and PBE password.
 */
public class HybridCipherExtractor implements CipherExtractor {

    /**
     * Shared logger instance, used only for trace output; it has no effect on the result.
     */
    private ConsoleLogger lg = ConsoleLogger.getInstance();
    private CryptProperties properties;
    /**
     * Read only by the account-filtered paths (indicators 10, 11, 20, 21 and 29). There, a null or
     * empty value makes extraction fail with a GeneralSecurityException.
     */
    private String kennung_m = null;
    private String password_m = null;
    /**
     * PBE password for the PBE-hybrid and PBE-only paths. The constructors store the caller's
     * array by reference, so later changes the caller makes to that array are seen here.
     */
    private char[] password;

    /**
     * Leaves kennung, account password and PBE password null, and does not check properties for
     * null, unlike the char[] constructors.
     */
    public HybridCipherExtractor(CryptProperties _properties) {
        properties = _properties;
    }

    /**
     * Sets kennung/password for the account-filtered paths but no PBE password; none of the
     * arguments is null-checked.
     */
    public HybridCipherExtractor(CryptProperties _properties, String _kennung, String _password) {
        properties = _properties;
        kennung_m = _kennung;
        password_m = _password;
    }
    
    /**
     * Instantiiert einen HybridCipherExtractor. Geeignet für die Extraktoren der Typen: 
     *   PBE-only
     *   PBE-Hybrid
     *   Hybrid
     *
     * @param properties
     * @param password  Das Password, das zum Ver- bzw. Entschlüsseln des Ciphers verwendet werden soll.
     */
    public HybridCipherExtractor(CryptProperties properties, char[] password) {
        this.properties = properties;
        if (this.properties == null) throw new IllegalArgumentException("properties ist erforderlich");
        this.password = password;
        if (this.password == null) throw new IllegalArgumentException("password ist erforderlich");
    }

    /** 
     * Instantiiert einen HybridCipherExtractor mit Kennung/Passwort und PBE-Password.
     * 
     * @param properties
     * @param userKennung  Die Kennung, mit der ein per kennung/passwort verpackter Schluessel entpackt wird.  
     * @param userPassword  Das Passwort, mit dem ein per kennung/passwort verpackter Schluessel entpackt wird.  
     * @param password  Das Password, das zum Ver- bzw. Entschlüsseln des Ciphers verwendet werden soll.
     */
    public HybridCipherExtractor(CryptProperties properties, String userKennung, String userPassword, char[] password) {
        this.properties = properties;
        if (this.properties == null) throw new IllegalArgumentException("properties ist erforderlich");
        kennung_m = userKennung;
        password_m = userPassword;
        this.password = password;
        if (this.password == null) throw new IllegalArgumentException("password ist erforderlich");
    }
    
    @Override
    public Cipher extractCipher(InputStream _is, boolean _encrypt) throws GeneralSecurityException, IOException {
        // Delegates to the protected loadPackedCipher, so a subclass can change the dispatch while
        // keeping this entry point.
        return loadPackedCipher(_is, _encrypt);
    }

	protected Cipher loadPackedCipher(InputStream _is, boolean _encrypt) throws GeneralSecurityException, IOException {
        // The ObjectInputStream constructor reads a stream header at once, so the input must begin
        // with one written by an ObjectOutputStream, or an IOException is thrown here.
        ObjectInputStream o_is = new ObjectInputStream(_is);
		o_is.available();
        // The first int is the user id, which selects all per-user crypto settings; unknown ids
        // are rejected before any further bytes are read.
        int keyKenn = o_is.readInt(); 
        Integer userId = new Integer(keyKenn);
        
        if (!properties.containsUserId(userId)) {
            throw new GeneralSecurityException("RSACipherExtractor: Keine gültige Crypt-UserId: "+userId);
        }
        
        // The second int decides which loader parses the rest of the stream.
        int keyIndicator = o_is.readInt();

        Cipher triple_des_cipher_l;
        boolean usePrivateKey = true;

        // Flags passed to loadTripleDESKeyRSA as (use_private, use_filter, use_sym_filter): 1 and
        // 5 give (true,false,false), 4 gives (false,false,false), 10 gives (false,true,false), 11
        // gives (true,true,false), 20 gives (false,true,true) and 21 gives (true,true,true).
        if (keyIndicator == 0) {
            lg.print(4, "3DES-Schluessel im Klartext.");
            triple_des_cipher_l = loadTripleDESKeyKlartext(o_is, _encrypt, userId);
        } else if ((keyIndicator == 1) || (keyIndicator == 5)) {
            lg.print(4, "3DES-Schluessel mit PrivateKey entschluesseln.");
            triple_des_cipher_l = loadTripleDESKeyRSA(o_is, _encrypt, usePrivateKey, false, false, userId);
        } else if (keyIndicator == 4) {
            lg.print(4, "3DES-Schluessel mit PublicKey entschluesseln.");
            triple_des_cipher_l = loadTripleDESKeyRSA(o_is, _encrypt, !usePrivateKey, false, false, userId);
        } else if (keyIndicator == 10) {
            lg.print(4, "3DES-Schluessel mit PrivateKey und kennung/passwort (XOR) entschluesseln.");
            triple_des_cipher_l = loadTripleDESKeyRSA(o_is, _encrypt, !usePrivateKey, true, false, userId);
        } else if (keyIndicator == 11) {
            lg.print(4, "3DES-Schluessel mit PublicKey und kennung/passwort (XOR) entschluesseln.");
            triple_des_cipher_l = loadTripleDESKeyRSA(o_is, _encrypt, usePrivateKey, true, false, userId);
        } else if (keyIndicator == 20) {
            lg.print(4, "3DES-Schluessel mit PrivateKey und kennung/passwort (SymKey) entschluesseln.");
            triple_des_cipher_l = loadTripleDESKeyRSA(o_is, _encrypt, !usePrivateKey, true, true, userId);
        } else if (keyIndicator == 21) {
            lg.print(4, "3DES-Schluessel mit PublicKey und kennung/passwort (SymKey) entschluesseln.");
            triple_des_cipher_l = loadTripleDESKeyRSA(o_is, _encrypt, usePrivateKey, true, true, userId);
        } else if (keyIndicator == 29) {
            lg.print(4, "3DES-Schluessel kennung/passwort (SymKey) entschluesseln.");
            triple_des_cipher_l = loadTripleDesPw(o_is, _encrypt, userId);
        } else if ( (CipherPacker.PACK_TYPE_ID_PBE_HYBRID_PRIVATE == keyIndicator) ||
        		    (CipherPacker.PACK_TYPE_ID_PBE_HYBRID_PUBLIC == keyIndicator)     ) {
            // The CipherPacker constants are tested only after the literal values above, so if a
            // constant equals one of those literals, the literal branch wins.
            triple_des_cipher_l = loadSymmetricCipherPBEHybrid(o_is, keyKenn, keyIndicator, _encrypt, userId);
        } else if ( (CipherPacker.PACK_TYPE_ID_HYBRID_PRIVATE == keyIndicator) ||
    		        (CipherPacker.PACK_TYPE_ID_HYBRID_PUBLIC == keyIndicator) ) {
            triple_des_cipher_l = loadSymmetricCipherHybrid(o_is, keyKenn, keyIndicator, _encrypt, userId);        	
        } else if ( CipherPacker.PACK_TYPE_ID_PBE == keyIndicator ) {
            triple_des_cipher_l = loadSymmetricCipherPBE(o_is, keyIndicator, _encrypt, userId);
        } else {
            // Any value not matched above fails here, and the rest of the stream is left unread.
            throw new GeneralSecurityException("Ungültiger Identifikator: "+keyIndicator+".");
        }

        return triple_des_cipher_l;
    }


    /**
     * Expects, in order: an int key length, the RSA-encrypted key, an int IV length, the IV bytes,
     * then, only when use_sym_filter is set, an int length and the IV for the account cipher, and
     * finally a UTF key reference naming the RSA key pair.
     */
    protected Cipher loadTripleDESKeyRSA(ObjectInputStream inputStream, boolean _encrypt, boolean use_private, boolean use_filter, boolean use_sym_filter, Integer userId) throws
        GeneralSecurityException,
        IOException {
        // A negative length throws NegativeArraySizeException on the next line, and readFully
        // throws EOFException if the stream ends before keyLength bytes.
        int keyLength = inputStream.readInt();
        lg.print(7, "keyLength:" + keyLength);
        byte[] key_enc = new byte[keyLength];

        inputStream.readFully(key_enc, 0, keyLength);
        lg.print(7, "real keyLength:" + key_enc.length);

        int ivLength = inputStream.readInt();
        lg.print(7, "ivLength:" + ivLength);
        byte[] iv_enc = new byte[ivLength];
        inputStream.readFully(iv_enc, 0, ivLength);
        lg.print(7, "real ivLength:" + iv_enc.length);

        byte[] iv_sym_key = null;
        if (use_sym_filter) {
            int ivSymKeyLength = inputStream.readInt();
            lg.print(7, "ivSymKeyLength:" + ivLength);
            iv_sym_key = new byte[ivSymKeyLength];
            inputStream.readFully(iv_sym_key, 0, ivSymKeyLength);
            lg.print(7, "real ivSymKeyLength:" + iv_sym_key.length);
        }

        // The account material is applied to the encrypted IV before RSA is involved. It is read
        // only when use_filter is set, so unfiltered indicators work without kennung/password.
        if (use_filter) {
            if ((kennung_m == null) || (password_m == null) || (kennung_m.length() == 0) || (password_m.length() == 0)) {
                throw new GeneralSecurityException("HybridCipherExtractor: 3DES-Schluessel wurde mit kennung/passwort verpackt. Es wurde aber entweder keine Kennung oder kein Passwort fuer die Extrahierung uebergeben!");
            } else {
                // The account bytes are password + kennung + a fixed suffix, encoded with the
                // platform default charset. Non-ASCII credentials can therefore give different
                // bytes on platforms with different defaults.
                byte[] accountBytes = (password_m + kennung_m + "<ACCOUNT_RSA_IV_SALT>").getBytes();
                // With the symmetric filter, the IV is fully decrypted here with an
                // account-derived key. Otherwise it is only unmasked by XOR and still needs the
                // RSA decryption below.
                if (use_sym_filter) {
                    iv_enc = getAccountDecryptedIv(iv_enc, accountBytes, iv_sym_key, userId);
                } else {
                    iv_enc = getAccountDecodedIv(iv_enc, accountBytes);
                }
            }
        }

        StringBuffer keyRef = new StringBuffer(inputStream.readUTF());
        lg.print(7, "keyRef:" + keyRef.toString());

        Cipher rsaCipher = null;
        CryptKeyPair keyPair = null;

        // The two booleans are the negation and the value of use_private, the same pattern the
        // hybrid loaders use when they choose privateCipher or publicCipher.
        keyPair = new CryptKeyPair(properties, keyRef.toString(), !use_private, use_private);
        // RSA Cipher erzeugen:
        if (use_private) {
            rsaCipher = keyPair.privateCipher(false);
        } else {
            rsaCipher = keyPair.publicCipher(false);
        }

        IvParameterSpec iv = null;
        // In the symmetric-filter case, iv_enc is already plain after the account decryption, so
        // RSA is applied only to the key. In every other case, RSA decrypts the IV too.
        if (use_sym_filter) {
            iv = new IvParameterSpec(iv_enc);
        } else {
            iv = new IvParameterSpec(rsaCipher.doFinal(iv_enc));
        }

        // The key is always RSA-decrypted. Because doFinal resets the cipher to its initialized
        // state, the same RSA instance can first decrypt the IV and then the key.
        SecretKey triple_des_key = new SecretKeySpec(rsaCipher.doFinal(key_enc), properties.getSymetricAlgorithm(userId));

        return initTripleDES(triple_des_key, iv, _encrypt, userId);
    }


    /**
     * Expects, in order: the encrypted key, the IV used to decrypt the key, the encrypted IV, and
     * the IV used to decrypt that IV, each with an int length prefix. No RSA step and no key
     * reference are involved.
     */
    protected Cipher loadTripleDesPw(ObjectInputStream inputStream, boolean _encrypt, Integer userId) throws GeneralSecurityException, IOException {
        int keyLength = inputStream.readInt();
        lg.print(7, "keyLength:" + keyLength);
        byte[] key_enc = new byte[keyLength];
        inputStream.readFully(key_enc, 0, keyLength);
        lg.print(7, "real keyLength:" + key_enc.length);

        int ivKeySymKeyLength = inputStream.readInt();
        lg.print(7, "ivSymKeyLength:" + ivKeySymKeyLength);
        byte[] iv_key_sym_key = new byte[ivKeySymKeyLength];
        inputStream.readFully(iv_key_sym_key, 0, ivKeySymKeyLength);
        lg.print(7, "real ivSymKeyLength:" + iv_key_sym_key.length);

        int ivLength = inputStream.readInt();
        lg.print(7, "ivLength:" + ivLength);
        byte[] iv_enc = new byte[ivLength];
        inputStream.readFully(iv_enc, 0, ivLength);
        lg.print(7, "real ivLength:" + iv_enc.length);

        int ivIVSymKeyLength = inputStream.readInt();
        lg.print(7, "ivSymKeyLength:" + ivIVSymKeyLength);
        byte[] iv_iv_sym_key = new byte[ivIVSymKeyLength];
        inputStream.readFully(iv_iv_sym_key, 0, ivIVSymKeyLength);
        lg.print(7, "real ivSymKeyLength:" + iv_iv_sym_key.length);

        // The credentials are checked only after all four fields have been read, so on failure the
        // stream has already been consumed.
        if ((kennung_m == null) || (password_m == null) || (kennung_m.length() == 0) || (password_m.length() == 0)) {
            throw new GeneralSecurityException("HybridCipherExtractor: 3DES-Schluessel wurde mit kennung/passwort verpackt. Es wurde aber entweder keine Kennung oder kein Passwort fuer die Extrahierung uebergeben!");
        } else {
            // Key and IV use different suffixes, so the same kennung/password yields two different
            // account keys. The account decryption helper works on any byte array, not only IVs.
            byte[] accountBytesKey = (password_m + kennung_m + "<ACCOUNT_KEY_SALT>").getBytes();
            byte[] key = getAccountDecryptedIv(key_enc, accountBytesKey, iv_key_sym_key, userId);

            byte[] accountBytesIv = (password_m + kennung_m + "<ACCOUNT_IV_SALT>").getBytes();
            iv_enc = getAccountDecryptedIv(iv_enc, accountBytesIv, iv_iv_sym_key, userId);

            IvParameterSpec iv = new IvParameterSpec(iv_enc);

            SecretKey triple_des_key = new SecretKeySpec(key, properties.getSymetricAlgorithm(userId));
            return initTripleDES(triple_des_key, iv, _encrypt, userId);
        }
    }


    /**
     * Expects an int key length and the key in plain form, then an int IV length and, if that
     * length is positive, the IV bytes.
     */
    protected Cipher loadTripleDESKeyKlartext(ObjectInputStream inputStream, boolean _encrypt, Integer userId) throws
        GeneralSecurityException,
        IOException {
        int keyLength = inputStream.readInt();
        byte[] key_enc = new byte[keyLength];
        inputStream.readFully(key_enc, 0, keyLength);

        int ivLength = inputStream.readInt();
        IvParameterSpec iv = null;
        // A zero or negative IV length reads no IV bytes and passes null parameters to
        // initTripleDES, which leaves IV handling to the provider.
        if (ivLength > 0) {
            byte[] iv_enc = new byte[ivLength];
            inputStream.readFully(iv_enc, 0, ivLength);
            iv = new IvParameterSpec(iv_enc);
        } else {
            iv = null;
        }
        SecretKey triple_des_key = new SecretKeySpec(key_enc, properties.getSymetricAlgorithm(userId));

        return initTripleDES(triple_des_key, iv, _encrypt, userId);
    }

    // Erzeugt und initialisiert den symmetrischen Cipher gemaess den Properties des Users
    protected Cipher initTripleDES(Key key, AlgorithmParameterSpec params, boolean encrypt, Integer userId) throws GeneralSecurityException {
        Cipher triple_des_cipher = null;
        lg.print(3, "Initialisiere den TripleDES-Algorithmus im CBC.");
        lg.print(4, "SymetricAlgorithm: " + properties.getSymetricAlgorithm(userId) + "/" + properties.getSymetricOpMode(userId) + "/" + properties.getSymetricPadding(userId));
        lg.print(4, "ProviderName: " + properties.getProviderName(userId));

        // The transformation is "algorithm/mode/padding" from the user's properties, with an
        // explicitly named provider; an unknown provider name raises NoSuchProviderException.
        triple_des_cipher = Cipher.getInstance(properties.getSymetricAlgorithm(userId) + "/" + properties.getSymetricOpMode(userId) + "/" + properties.getSymetricPadding(userId), properties.getProviderName(userId));
        // params may be null here (plaintext path without IV); every other caller passes an
        // IvParameterSpec.
        triple_des_cipher.init((encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE), key, params);

        return triple_des_cipher;
    }


    /**
     * XOR-unmasks the IV with the account bytes, position by position, up to the shorter array.
     * For example, an 8-byte IV and 30 account bytes XOR all 8 IV bytes; with only 5 account
     * bytes, IV bytes 5 to 7 stay unchanged.
     */
    private byte[] getAccountDecodedIv(byte[] _accountEncodedIv, byte[] _accountBytes) {
        byte[] result = new byte[_accountEncodedIv.length];
        int index_l = 0;
        for (index_l = 0; (index_l < _accountEncodedIv.length) && (index_l < _accountBytes.length); ++index_l) {
            result[index_l] = (byte)(_accountEncodedIv[index_l] ^ _accountBytes[index_l]);
        }
        if (index_l < _accountEncodedIv.length) {
            // Copies the unmasked tail as is; if the account bytes are at least as long as the IV,
            // this loop does not run.
            for (int i = index_l; i < _accountEncodedIv.length; ++i) {
                result[i] = _accountEncodedIv[i];
            }
        }
        return result;
    }


    /**
     * Always decrypts, whatever mode the caller later wants, using a key derived by
     * getAccountKeyBytes and the given IV. It is used for both keys and IVs. With a padding mode,
     * wrong kennung/password usually shows up as a BadPaddingException from doFinal.
     */
    public byte[] getAccountDecryptedIv(byte[] _encryptedIv, byte[] _accountBytes, byte[] _accountIV, Integer userId) throws GeneralSecurityException {
        Cipher symetric_cipher = Cipher.getInstance(
            properties.getSymetricAlgorithm(userId) + "/" +
            properties.getSymetricOpMode(userId) + "/" +
            properties.getSymetricPadding(userId),
            properties.getProviderName(userId)
        );

        // The key bytes are always 24 long, even if the account string is longer or shorter,
        // because getAccountKeyBytes normalizes them.
        SecretKey triple_des_key = new SecretKeySpec(getAccountKeyBytes(_accountBytes), properties.getSymetricAlgorithm(userId));
        IvParameterSpec ivSpec = new IvParameterSpec(_accountIV);
        symetric_cipher.init(Cipher.DECRYPT_MODE, triple_des_key, ivSpec);

        return symetric_cipher.doFinal(_encryptedIv);
    }

    /** 24-Byte-Schluessel aus den Kennung/Passwort-Bytes, auch fuer CipherPacker.getAccountCryptedIv */
    static byte[] getAccountKeyBytes(byte[] _accountBytes) {
        // Exactly 24 bytes are returned unchanged. For example, 30 bytes become bytes 0 to 15
        // followed by bytes 0 to 7 again, and everything past byte 15 is dropped.
        if (_accountBytes.length != 24) {
            byte[] tmpBytes = new byte[24];
            // Input shorter than 16 bytes makes System.arraycopy throw IndexOutOfBoundsException.
            System.arraycopy(_accountBytes, 0, tmpBytes, 0, 16);
            System.arraycopy(_accountBytes, 0, tmpBytes, 16, 8);
            _accountBytes = tmpBytes;
        }
        return _accountBytes;
    }

    /**
     * No validation is done; an empty or null kennung is noticed only when a filtered package is
     * read.
     */
    public void setKennung(String kennung) {
        kennung_m = kennung;
    }

    public void setPassword(String password) {
        password_m = password;
    }

    
    /** 
     * 
     * Erzeugt einen symmetrische Cipher-Stream.
     * 
     * @param o_is
     * @param packKennung
     * @param packTypeId
     * @param encrypt
     * @param userId
     * @return
     * @throws GeneralSecurityException
     * @throws IOException
     */
    private Cipher loadSymmetricCipherHybrid(
    		ObjectInputStream o_is, 
    		int packKennung, 
    		int packTypeId,
    		boolean encrypt,
    		Integer userId) 
    throws GeneralSecurityException, IOException {
    	
    	// Identifikator auswerten um public/private zu bestimmen
        boolean usePrivateKey;
    	// A PRIVATE pack type selects the public cipher and a PUBLIC pack type selects the private
    	// one, as the flags below show.
    	if (packTypeId == CipherPacker.PACK_TYPE_ID_HYBRID_PRIVATE) {
            usePrivateKey = false;
        } else if (packTypeId == CipherPacker.PACK_TYPE_ID_HYBRID_PUBLIC) {
            usePrivateKey = true;
        } else {
            throw new GeneralSecurityException("Ungültiger Identifikator: "+packTypeId+".");
        }
        
        // Laenge des symmetrishen IV einlesen
        int symmetricCipherIvLength = o_is.readInt();
        // Laenge des verschlüsselten IV + symmetrichen Keys einlesen
        int encryptedIvAndSymmetricKeyLength = o_is.readInt();       
        // Verschlüsselten IV + symmetrischen Key einlesen
        byte[] encryptedIvAndSymmetricKey = new byte[encryptedIvAndSymmetricKeyLength]; 
        // Layout after the type: int IV length, int blob length, the RSA-encrypted blob, and a UTF
        // key reference. The blob decrypts to the IV followed directly by the symmetric key.
        o_is.readFully(encryptedIvAndSymmetricKey, 0, encryptedIvAndSymmetricKeyLength);
    	// KeyRef einlesen
        String keyRef = o_is.readUTF();
        
        // Hybrid-Cipher erzeugen
        CryptKeyPair keyPair = new CryptKeyPair(properties, keyRef, !usePrivateKey, usePrivateKey);
        Cipher hybridCipher;
        if (usePrivateKey) {
            hybridCipher = keyPair.privateCipher(false);
        } else {
            hybridCipher = keyPair.publicCipher(false);
        }
        // A missing cipher is reported as an unchecked IllegalStateException, not a
        // GeneralSecurityException, so callers catching only the declared exceptions will not
        // catch it.
        if (hybridCipher == null) throw new IllegalStateException("Cipher für KeyRef '"+keyRef+"' ist null.");
        
        // IV + symmetrischen Key entschlüsseln
        byte[] ivAndSymmetricKey = hybridCipher.doFinal(encryptedIvAndSymmetricKey);
        
        // IV extrahieren
        byte[] symmetricCipherIv = new byte[symmetricCipherIvLength];
        // Splits the decrypted blob. For example, an IV length of 8 and 32 decrypted bytes give IV
        // bytes 0 to 7 and a 24-byte key from bytes 8 to 31. A stated IV length larger than the
        // blob throws an array exception.
        for (int i = 0; i < symmetricCipherIvLength; i++) {
        	symmetricCipherIv[i] = ivAndSymmetricKey[i];
        }
        
        // Symmetrischen Key extrahieren
        byte[] symmetricKeyEncodedBytes = new byte[ivAndSymmetricKey.length - symmetricCipherIvLength];
        for (int i = 0, len = symmetricKeyEncodedBytes.length; i < len; i++) {
        	symmetricKeyEncodedBytes[i] = ivAndSymmetricKey[i + symmetricCipherIvLength];
        }

        // Symmetrischen Cipher instanzieren
        IvParameterSpec ivParameterSpec = new IvParameterSpec(symmetricCipherIv);
        SecretKey secretKey = new SecretKeySpec(symmetricKeyEncodedBytes, properties.getSymetricAlgorithm(userId));
        // The transformation comes from the single getSymetricAlgorithmComplete property, not from
        // the three parts that initTripleDES joins.
        Cipher symmetricCipher = Cipher.getInstance(properties.getSymetricAlgorithmComplete(userId), properties.getProviderName(userId));
        symmetricCipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        return symmetricCipher;
	}

    
    /**
     * Mit diesem Cipher können die PBE-Hybrid Inhalte verschlüsselt werden.
     * 
     * Ist das Password nicht korrekt, so wird das mit einer BadPasswordException quittiert.
     * 
     * @param o_is
     * @param packKennung
     * @param packTypeId
     * @param encrypt
     * @param userId
     * @return
     * @throws BadPasswordException
     * @throws GeneralSecurityException
     * @throws IOException
     */
    private Cipher loadSymmetricCipherPBEHybrid(
    		ObjectInputStream o_is, 
    		int packKennung, 
    		int packTypeId,
    		boolean encrypt,
    		Integer userId) 
    throws BadPasswordException, GeneralSecurityException, IOException {
       
    	// Identifikator auswerten um public/private zu bestimmen
        boolean usePrivateKey;
    	// Same inverted mapping as the RSA-hybrid loader: the PRIVATE type uses the public cipher,
    	// and the PUBLIC type uses the private cipher.
    	if (packTypeId == CipherPacker.PACK_TYPE_ID_PBE_HYBRID_PRIVATE) {
            usePrivateKey = false;
        } else if (packTypeId == CipherPacker.PACK_TYPE_ID_PBE_HYBRID_PUBLIC) {
            usePrivateKey = true;
        } else {
            throw new GeneralSecurityException("Ungültiger Identifikator: "+packTypeId+".");
        }
        
        // Laenge des symmetrishen IV einlesen
        int symmetricCipherIvLength = o_is.readInt();
        // Laenge des verschlüsselten IV + pbe-Salt einlesen
        int encryptedIvAndSaltLength = o_is.readInt();       
        // Verschlüsselten IV + pbe-Salt einlesen
        byte[] encryptedIvAndSalt = new byte[encryptedIvAndSaltLength]; 
        // Layout after the type: int IV length, int blob length, the RSA-encrypted IV plus salt,
        // int check length, the check bytes encrypted under the PBE key, and a UTF key reference.
        o_is.readFully(encryptedIvAndSalt, 0, encryptedIvAndSaltLength);

        // Laenge des checkStrBytes einlesen
        int checkStrEncryptedLength = o_is.readInt();
        // checkStrBytes einlesen
        byte[] checkStrEncryptedBytes = new byte[checkStrEncryptedLength]; 
        o_is.readFully(checkStrEncryptedBytes, 0, checkStrEncryptedLength);

        
        // KeyRef einlesen
        String keyRef = o_is.readUTF();
        
        // Hybrid-Cipher erzeugen
        CryptKeyPair keyPair = new CryptKeyPair(properties, keyRef, !usePrivateKey, usePrivateKey);
        Cipher hybridCipher;
        if (usePrivateKey) {
            hybridCipher = keyPair.privateCipher(false);
        } else {
            hybridCipher = keyPair.publicCipher(false);
        }
        if (hybridCipher == null) throw new IllegalStateException("Cipher für KeyRef '"+keyRef+"' ist null.");
        
        // IV + pbeSalt entschlüsseln
        byte[] ivAndSalt = hybridCipher.doFinal(encryptedIvAndSalt);
        
        // IV extrahieren
        byte[] symmetricCipherIv = new byte[symmetricCipherIvLength];
        // The IV is the first symmetricCipherIvLength bytes of the decrypted blob, and the PBE
        // salt is the rest, so the salt length is the blob length minus the IV length.
        for (int i = 0; i < symmetricCipherIvLength; i++) {
        	symmetricCipherIv[i] = ivAndSalt[i];
        }

        // pbeSalt extrahieren
        byte[] pbeSalt = new byte[ivAndSalt.length - symmetricCipherIvLength];
        for (int i = 0, len = pbeSalt.length; i < len; i++) {
        	pbeSalt[i] = ivAndSalt[i + symmetricCipherIvLength];
        }

        // IV-Parameter erzeugen
        IvParameterSpec ivParameterSpec = new IvParameterSpec(symmetricCipherIv);
        
        // PBE Symmetrischen Key instanzieren
        PBEKeySpec keySpec = new PBEKeySpec(password, pbeSalt, properties.getPbeIterations(userId));
        // The key is derived from the password array, the salt and the user's iteration count with
        // the named PBE algorithm; a null password from the constructors without char[] reaches
        // PBEKeySpec unchanged.
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(properties.getPbeAlgorithm(userId), properties.getProviderName(userId));
        SecretKey pbeKey = keyFactory.generateSecret(keySpec);

        // Symmetrischen Cipher instanzieren
        SecretKey secretKey = new SecretKeySpec(pbeKey.getEncoded(), properties.getSymetricAlgorithm(userId));
        Cipher symmetricCipher = Cipher.getInstance(properties.getSymetricAlgorithmComplete(userId), properties.getProviderName(userId));
        // Der Check-String wird immer entschluesselt, erst danach wird fuer den gewuenschten Modus initialisiert.
        symmetricCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        // Wenn das Passwort schon falsch ist, knallt es bei der folgenden Anweisung. 
        byte[] checkStrDecryptedBytes;
        try {
            // With a padding mode, a wrong password usually fails here with a padding error, which
            // is rethrown as BadPasswordException. If the padding happens to be valid, the byte
            // comparison below still catches the wrong password.
            checkStrDecryptedBytes = symmetricCipher.doFinal(checkStrEncryptedBytes);
        } catch (GeneralSecurityException e) {
            throw new BadPasswordException(e);
        }
        
        // Password anhand des Check-Strings überprüfen
        if (!Arrays.equals(CipherPacker.PBE_HYBRID_CHECK_STR_BYTES, checkStrDecryptedBytes)) {
            // The decrypted check bytes must equal CipherPacker.PBE_HYBRID_CHECK_STR_BYTES
            // exactly; any difference in length or content means the password is treated as wrong.
            throw new BadPasswordException();
        }
        // For decryption no re-init is needed, because doFinal left the cipher initialized with
        // the same key and IV. For encryption, it is re-initialized with that same IV.
        if (encrypt) {
            symmetricCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
        }
        
        return symmetricCipher;
	}

    /**
     * Mit diesem Cipher können die PBE-only Inhalte verschlüsselt werden.
     * 
     * Ist das Password nicht korrekt, so wird das mit einer BadPasswordException quittiert.
     * 
     * @param o_is
     * @param packTypeId
     * @param encrypt
     * @param userId
     * @return
     * @throws BadPasswordException
     * @throws GeneralSecurityException
     * @throws IOException
     */
    private Cipher loadSymmetricCipherPBE(
    		ObjectInputStream o_is, 
    		int packTypeId,
    		boolean encrypt,
    		Integer userId) 
    throws BadPasswordException, GeneralSecurityException, IOException {
         
    	// Identifikator auswerten
        if (packTypeId != CipherPacker.PACK_TYPE_ID_PBE) {
            // This guard repeats the dispatch check in loadPackedCipher, so only the PBE-only type
            // gets past it.
            throw new GeneralSecurityException("Ungültiger Identifikator: "+packTypeId+".");
        }
        
        // Laenge des symmetrishen IV einlesen
        int symmetricCipherIvLength = o_is.readInt();
        // Laenge des IV + pbe-Salt einlesen
        int ivAndSaltLength = o_is.readInt();       
        // IV + pbe-Salt einlesen
        byte[] ivAndSalt = new byte[ivAndSaltLength]; 
        // Unlike the hybrid variant, the IV and salt are stored in plain form with no RSA step and
        // no key reference. The check bytes follow, with their own length prefix.
        o_is.readFully(ivAndSalt, 0, ivAndSaltLength);

        // Laenge des checkStrBytes einlesen
        int checkStrEncryptedLength = o_is.readInt();
        // checkStrBytes einlesen
        byte[] checkStrEncryptedBytes = new byte[checkStrEncryptedLength]; 
        o_is.readFully(checkStrEncryptedBytes, 0, checkStrEncryptedLength);

        
        // IV extrahieren
        byte[] symmetricCipherIv = new byte[symmetricCipherIvLength];
        // Same split as in the hybrid variant. For example, an IV length of 8 and a 16-byte field
        // give an 8-byte IV and an 8-byte salt.
        for (int i = 0; i < symmetricCipherIvLength; i++) {
        	symmetricCipherIv[i] = ivAndSalt[i];
        }

        // pbeSalt extrahieren
        byte[] pbeSalt = new byte[ivAndSalt.length - symmetricCipherIvLength];
        for (int i = 0, len = pbeSalt.length; i < len; i++) {
        	pbeSalt[i] = ivAndSalt[i + symmetricCipherIvLength];
        }

        // IV-Parameter erzeugen
        IvParameterSpec ivParameterSpec = new IvParameterSpec(symmetricCipherIv);
        
        // PBE Symmetrischen Key instanzieren
        PBEKeySpec keySpec = new PBEKeySpec(password, pbeSalt, properties.getPbeIterations(userId));
        // Uses the same per-user PBE algorithm, iteration count and provider as the PBE-hybrid
        // path, so only the source of the salt differs.
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(properties.getPbeAlgorithm(userId), properties.getProviderName(userId));
        SecretKey pbeKey = keyFactory.generateSecret(keySpec);

        // Symmetrischen Cipher instanzieren
        SecretKey secretKey = new SecretKeySpec(pbeKey.getEncoded(), properties.getSymetricAlgorithm(userId));
        Cipher symmetricCipher = Cipher.getInstance(properties.getSymetricAlgorithmComplete(userId), properties.getProviderName(userId));
        // Der Check-String wird immer entschluesselt, erst danach wird fuer den gewuenschten Modus initialisiert.
        symmetricCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        // Wenn das Passwort schon falsch ist, knallt es bei der folgenden Anweisung. 
        byte[] checkStrDecryptedBytes;
        try {
            // As in the hybrid variant, a decryption failure is treated as a wrong password and
            // wrapped in BadPasswordException.
            checkStrDecryptedBytes = symmetricCipher.doFinal(checkStrEncryptedBytes);
        } catch (GeneralSecurityException e) {
            throw new BadPasswordException(e);
        }
        
        // Password anhand des Check-Strings überprüfen
        if (!Arrays.equals(CipherPacker.PBE_CHECK_STR_BYTES, checkStrDecryptedBytes)) {
            // Compared against CipherPacker.PBE_CHECK_STR_BYTES, the PBE-only constant, not the
            // hybrid one.
            throw new BadPasswordException();
        }
        // Same reuse as in the hybrid path: a decrypting caller gets the cipher as doFinal left
        // it, and an encrypting caller gets it re-initialized with the same key and IV.
        if (encrypt) {
            symmetricCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
        }
        
        return symmetricCipher;
	}
	
}
