package de.talnedex.sis.crypt;

/**
 * Ein Schluesselpaar im Speicher: die Schluesselreferenz und die beiden
 * Schluessel, so wie CipherPacker.packKey sie schreibt.
 */
public class CryptKeyData
{
    private String keyRef;
    private byte[] pubKey;
    private byte[] prvKey;

    public CryptKeyData(String keyRef, byte[] pubKey, byte[] prvKey)
    {
        this.keyRef = keyRef;
        this.pubKey = pubKey;
        this.prvKey = prvKey;
    }

    public String getKeyRef()
    {
        return keyRef;
    }

    public byte[] getPubKey()
    {
        return pubKey;
    }

    public byte[] getPrvKey()
    {
        return prvKey;
    }
}
