/*
 * Rebuilds a symmetric Cipher from a plaintext key record. loadTripleDESKey reads the
 * serialization header, a configured user id and an indicator that must be 0.
 * loadTripleDESKeyKlartext then reads a length-prefixed key and an optional length-prefixed IV and
 * wraps the key as a SecretKeySpec. initTripleDES finally builds the algorithm/mode/padding
 * transformation for that user id and initialises the cipher for encryption or decryption.
 */
package de.talnedex.sis.crypt;

import de.talnedex.sis.trace.ConsoleLogger;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDESCipherExtractor implements CipherExtractor {
	private ConsoleLogger lg = ConsoleLogger.getInstance();
	
	private CryptProperties properties = null;
	
	public TripleDESCipherExtractor(CryptProperties properties) {
		this.properties = properties;
	}
	
	public Cipher extractCipher(InputStream inputStream, boolean encrypt) throws GeneralSecurityException, IOException {
		return loadTripleDESKey(inputStream,encrypt);
	}

	protected Cipher loadTripleDESKey(InputStream inputStream,boolean encrypt) throws GeneralSecurityException, IOException {
		Cipher triple_des_cipher = null;
		ObjectInputStream o_is = new ObjectInputStream(inputStream);
		
		o_is.available();
		int keyKenn = o_is.readInt();
		Integer userId = new Integer(keyKenn);
		// Unlike the RSA extractor, any user id known to the properties is accepted, and that id
		// selects algorithm, mode, padding and provider further down.
		if(!properties.containsUserId(userId)){
			throw new GeneralSecurityException("TripleDESStreamDecrypter: Keine g\u00fcltige Crypt-UserId: "+userId);
		}
	
		int keyIndicator = o_is.readInt();
		if (keyIndicator==0)
			triple_des_cipher = loadTripleDESKeyKlartext(o_is,encrypt,userId);
		else
			throw new GeneralSecurityException("TripleDESStreamDecrypter: 3DES-Schluessel liegt nicht im Klartext vor.");

		return triple_des_cipher;
	}

	/**
	 * Stream layout after the indicator: int key length, key bytes, int IV length, IV bytes. An IV
	 * length of 0 or less means no IV is read and null is passed on; a negative key length makes
	 * readBytes throw IOException.
	 */
	protected Cipher loadTripleDESKeyKlartext(ObjectInputStream i_is,boolean encrypt,Integer userId) throws GeneralSecurityException, IOException {

	  	int l_key = i_is.readInt();
		byte[] key_enc = readBytes(i_is, l_key);
		int l_iv = i_is.readInt();
		IvParameterSpec iv = null;

		if (l_iv>0) {
			byte[] ivBuf = readBytes(i_is, l_iv);
			iv = new IvParameterSpec(ivBuf);
		}

		// The key bytes are used as they are, under the symmetric algorithm name configured for
		// this user id.
		SecretKeySpec keySpec = new SecretKeySpec(key_enc, properties.getSymetricAlgorithm(userId));

		return initTripleDES(keySpec,iv,encrypt,userId);
	}

	protected Cipher initTripleDES(Key key, AlgorithmParameterSpec iv,boolean encrypt,Integer userId)throws GeneralSecurityException {
		Cipher triple_des_cipher = null;

		lg.print(3, "Initialisiere den TripleDES-Algorithmus im CBC.");
		triple_des_cipher = Cipher.getInstance(
			 properties.getSymetricAlgorithm(userId)+
			 "/"+properties.getSymetricOpMode(userId)+
			 "/"+properties.getSymetricPadding(userId),
			 properties.getProviderName(userId)
		);
		triple_des_cipher.init(encrypt?Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE, key, iv);

		return triple_des_cipher;
	}

	/**
	 * Same chunked read as in the RSA extractor: up to 8192 bytes per call, repeated until length
	 * bytes have arrived, with EOFException if the stream ends first.
	 */
	private static byte[] readBytes(ObjectInputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("TripleDESStreamDecrypter: Ungueltige Laenge: "+length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[Math.min(length, 8192)];
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(buf, 0, Math.min(remaining, buf.length));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
}
