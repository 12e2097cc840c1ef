package de.talnedex.sis.common;

/**
 * Kontext einer Nachricht: er legt fest, wie eine Nachricht als Text
 * und als HTML ausgegeben wird.
 */
public interface MessageContextInterface {

    /**
     * Formatiert die Nachricht als Text.
     *
     * @param message Nachricht
     * @return formatierte Nachricht
     */
    String toString(AbstractMessage message);

    /**
     * Formatiert die Nachricht als HTML.
     *
     * @param message Nachricht
     * @return formatierte Nachricht in HTML
     */
    String toStringHTML(AbstractMessage message);
}
