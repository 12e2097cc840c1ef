package de.talnedex.sis.crypt;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Liest das Packaging am Anfang eines verschluesselten Streams und
 * liefert den Cipher, mit dem der Rest des Streams zu lesen ist.
 */
public interface CipherExtractor
{
    /**
     * @param _is      Stream, der mit dem Packaging beginnt
     * @param _encrypt true: Cipher zum Verschluesseln, false: zum Entschluesseln
     * @return Cipher oder null, wenn das Packaging keinen liefert
     */
    public Cipher extractCipher(InputStream _is, boolean _encrypt)
        throws GeneralSecurityException, IOException;
}
