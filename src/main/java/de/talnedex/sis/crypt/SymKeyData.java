package de.talnedex.sis.crypt;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Symmetrischer Schluessel und IV, die EncryptOutputStream in den Properties
 * ablegt, wenn der Schluessel nicht mit den Daten verpackt wird.
 */
public class SymKeyData
{
    private SecretKey key;
    private IvParameterSpec ivSpec;

    public SymKeyData(SecretKey key, IvParameterSpec ivSpec)
    {
        this.key = key;
        this.ivSpec = ivSpec;
    }

    public SecretKey getKey()
    {
        return key;
    }

    public IvParameterSpec getIvSpec()
    {
        return ivSpec;
    }
}
