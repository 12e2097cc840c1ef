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
 * This class encrypts the input to the output. A freshly generated symmetric
 * key is packed together with the identification and the password ahead of
 * the encrypted data.
 * <p>
 * <b>Encrypts directly to the stream, so the caller does not need to know
 *    how many bytes will be sent (the size of the whole stream)</b>
 */
public final class EncryptPwOutputStream extends OutputStream
{
  private CipherPacker cipherPacker = null;
  private CryptProperties properties = null;
  protected CipherOutputStream secureOut;

  /**
   * @param os all is encrypted to this stream
   * @param cryptProperties specific settings for encryption
   * @param kennung identification
   * @param password the password used when packing the key
   * @throws IOException
   */
  public EncryptPwOutputStream(OutputStream os, CryptProperties cryptProperties,
                             String kennung, String password)
  throws IOException
  {
    try
    {
      
      // initialize -----------------------------------------------------------
      this.properties = cryptProperties;
      this.cipherPacker = new CipherPacker(cryptProperties);
      SecretKey symmetricKey = null;
      // The transformation "algorithm/mode/padding" is built from the packaging user's settings.
      // The key generator uses the same algorithm, so the key fits the cipher.
      Cipher symmetricCipher = Cipher.getInstance(
          properties.getSymetricAlgorithm(properties.getEncryptPackagingUserId()) +
          "/" + properties.getSymetricOpMode(properties.getEncryptPackagingUserId()) +
          "/" + properties.getSymetricPadding(properties.getEncryptPackagingUserId()),
          properties.getProviderName(properties.getEncryptPackagingUserId()));
      SecureRandom secRand = null;
      // key and initial vector
        KeyGenerator keyGen = KeyGenerator.getInstance(
            properties.getSymetricAlgorithm(properties.getEncryptPackagingUserId()),
            properties.getProviderName(properties.getEncryptPackagingUserId()));
        symmetricKey = keyGen.generateKey();
        secRand = properties.getSecureRandom();
        // With no configured SecureRandom, the cipher's default source of randomness is used.
        if(secRand != null)
          symmetricCipher.init(Cipher.ENCRYPT_MODE, symmetricKey, secRand);
          else
          symmetricCipher.init(Cipher.ENCRYPT_MODE, symmetricKey);
        // The key package is written to os before the cipher stream wraps it, so it stays outside
        // the encrypted data. The cipher is passed already initialised, so its generated
        // parameters are available when packing.
        this.cipherPacker.packCipherDesPw(os, symmetricCipher, symmetricKey, kennung, password);
      this.secureOut = new CipherOutputStream(new BufferedOutputStream(os),symmetricCipher);
    } catch (GeneralSecurityException ex){ ex.printStackTrace(); throw new IOException("GeneralSecurityException :"+ex.getMessage()); }
  }

   /**
   * @param b character to write
   * @throws IOException
   */
  public void write(int b) throws IOException
  {
      secureOut.write(b);
  }

  /**
   * @param b bytes to write
   * @throws IOException
   */
  public void write(byte[] b) throws IOException
  {
     secureOut.write(b);
  }

  /**
   * @param b bytes to write
   * @param off start at bytearray offset
   * @param len for given len
   * @throws IOException
   */
  public void write(byte[] b, int off, int len) throws IOException
  {
      secureOut.write(b, off, len);
  }

  /**
   * @param s String to write
   * @throws IOException
   */
  public void write(String s) throws IOException
  {
    // Uses the platform default charset, so the reader must decode with the same one.
    secureOut.write(s.getBytes());
  }

  /**
   * The stream and the outputstream were closed.
   * @throws IOException
   */
  public void close() throws IOException
  {
      // Closing the cipher stream writes the final padded block and closes os. Without it, the
      // trailing encrypted bytes are lost.
      if(secureOut!=null)
          secureOut.close();
  }
}
