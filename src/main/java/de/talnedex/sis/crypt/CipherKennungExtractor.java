package de.talnedex.sis.crypt;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Ermittelt die Kennungen am Anfang der Kryptdatei und prueft deren
 * Gueltigkeit.
 */
public class CipherKennungExtractor
    implements CipherExtractor
{
    private CryptProperties properties;

    /** Konstruktor. */
    public CipherKennungExtractor(CryptProperties properties)
    {
        this.properties = properties;
    }

    /** Liest und prueft Kennungen aus dem uebergebenen InputStream; liefert stets null. */
    public Cipher extractCipher(InputStream _is, boolean _encrypt)
        throws GeneralSecurityException, IOException
    {
        // The ObjectInputStream constructor reads a stream header first, so input without one
        // fails here with an IOException.
        ObjectInputStream o_is = new ObjectInputStream(_is);

        // auslesen der uebergebenen Kennungen
        int keyKenn = o_is.readInt();
        // The first integer must be a user id known to the properties.
        if ( !properties.containsUserId(new Integer(keyKenn)) ) {
            throw new GeneralSecurityException("CipherKennungExtractor: " +
                "Keine gültige Crypt-Datei.");
        }
        int keyIndicator = o_is.readInt();

        // Ueberpruefung der Plausibilitaet der uebergebenen Kennungen
        if ( keyIndicator != 0 ) {
            throw new GeneralSecurityException("CipherKennungExtractor: " +
                "es liegt keine gueltige Schluesselkennung vor.");
        }

        return null;
    }
}
