/*
 * Signals a wrong password as a GeneralSecurityException with a fixed message, optionally wrapping
 * the underlying security failure.
 */
package de.talnedex.sis.crypt;

import java.security.GeneralSecurityException;

/** Hilfsklasse für Sicherheitsausnahme bei Passwortfehler. */
public class BadPasswordException
	extends GeneralSecurityException
{
    public BadPasswordException()
    {
        super("Falsches Passwort.");
    }

    /**
     * Keeps the original failure as the cause, so its stack trace stays available.
     */
    public BadPasswordException(GeneralSecurityException cause)
    {
        super("Falsches Passwort.", cause);
    }
}
