/*
 * Builds an initialised asymmetric Cipher from a key record read off a stream. extractCipher
 * assembles the algorithm/mode/padding transformation and provider from CryptProperties for the
 * default packer user id, then delegates to extractKey. extractKey reads a Java serialization
 * header, then three ints (user id, key descriptor, byte length) and the encoded key bytes, and
 * turns them into a public or private Key through a KeyFactory. The stream must be positioned at
 * the start of that record.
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
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSACipherExtractor implements CipherExtractor {
	private ConsoleLogger lg = ConsoleLogger.getInstance();
	
	private CryptProperties properties = null;
	
	public RSACipherExtractor(CryptProperties properties) {
		this.properties = properties;
	}
	
	public Cipher extractCipher(InputStream inputStream, boolean encrypt) throws GeneralSecurityException, IOException {
		Cipher rsa = Cipher.getInstance(
			 properties.getAsymetricAlgorithm(CipherPacker.DEFAULT_CIPHER_PACKER_USER_ID_OBJ)+
			 "/"+properties.getAsymetricOpMode(CipherPacker.DEFAULT_CIPHER_PACKER_USER_ID_OBJ)+
			 "/"+properties.getAsymetricPadding(CipherPacker.DEFAULT_CIPHER_PACKER_USER_ID_OBJ),
			 properties.getProviderName(CipherPacker.DEFAULT_CIPHER_PACKER_USER_ID_OBJ)
		);
		// The key is read only after the cipher instance is obtained, so an unknown algorithm or
		// provider fails before any bytes are consumed.
		rsa.init(encrypt?Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE,extractKey(inputStream));
		return rsa;
	}
	
	public Key extractKey(InputStream inputStream) throws GeneralSecurityException, IOException {
		Key key = null;
		// Constructing the ObjectInputStream reads and checks the serialization stream header, so
		// the record must have been written through an ObjectOutputStream.
		ObjectInputStream o_is = new ObjectInputStream(inputStream);
		int keyKenn = o_is.readInt();
		Integer userId = new Integer(keyKenn);
		// Both conditions must hold: the id has to be configured and also equal the default packer
		// id, so any other configured id is rejected as well.
		if(!properties.containsUserId(userId) || keyKenn!=CipherPacker.DEFAULT_CIPHER_PACKER_USER_ID){
			throw new GeneralSecurityException("RSACipherExtractor: Keine g\u00fcltige Crypt-UserId: "+userId+".");
		}
		int keyDescriptor = o_is.readInt();

		int keyLength = o_is.readInt();
		byte[] keyBytes = readBytes(o_is, keyLength);
		
		KeyFactory keyFactory = KeyFactory.getInstance(
			properties.getAsymetricAlgorithm(userId),
			properties.getProviderName(userId));
		
		// 2 = public key (X.509), 3 = private key (PKCS#8)
		if (keyDescriptor==2) {
			key = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
		}
		else if (keyDescriptor==3) {
			key = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
		}
		else {
			throw new GeneralSecurityException("RSACipherExtractor: Kein RSA-Schluessel (Deskriptor soll: 2,3 ist : "+keyDescriptor+")");
		}
		
		return key;
	}
	
	/**
	 * Loops because a single read may return fewer bytes than asked; with length 10000 it reads at
	 * most 8192, then the remaining 1808. A length of zero yields an empty array, and an early end
	 * of stream raises EOFException.
	 */
	private static byte[] readBytes(ObjectInputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("RSACipherExtractor: Ungueltige Schluessellaenge: "+length);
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
