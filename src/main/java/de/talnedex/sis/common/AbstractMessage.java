package de.talnedex.sis.common;

/**
 * Diese abstrakte Klasse stellt die Grundlagen für die Abbildung einer Nachricht
 * in Form von Text, Zeile und Spalte bereit. Dabei ist das Konzept vorgesehen,
 * dass erst der Verwender dieser Klasse über das Setzen eines Kontexts die eigentliche
 * Beschreibung der Nachricht definiert.
 *
 */
public abstract class AbstractMessage {

    /**
     * Enthält den Kontext der Nachricht.
     */
    private MessageContextInterface context = null;

    /**
     * Enthält den Text der Nachricht.
     */
    private String message = null;

    /**
     * Enthält optional die Zeile, in der die Fehlermeldung auftritt.
     */
    private int line = -1;

    /**
     * Enthält optional die Spalte, in der die Fehlermeldung auftritt.
     */
    private int column = -1;


    /**
     * Konstruiert ein Nachrichtenobjekt mit Text und optional einer Zeile und Spalte.
     *
     * @param context Kontext für die Feinbeschreibung der Nachricht
     * @param message Basisnachricht
     * @param line    Zeile oder -1, wenn nicht verfügbar
     * @param column  Spalte oder -1, wenn nicht verfügbar
     */
    public AbstractMessage(MessageContextInterface context, String message, int line, int column) {
        // Only the text is checked; a null context is allowed, and line or column may carry -1
        // when no position is known.
        if (message == null) {
            throw new IllegalArgumentException("Die Nachricht darf nicht null sein!");
        }

        // With the null check above, message() and the fallbacks in toString() and toStringHTML()
        // never return null.
        this.context = context;
        this.message = message;
        this.line = line;
        this.column = column;
    }

    
    /**
     * Die Methode, um den Typ der Nachricht zu bestimmen.
     * 
     * @return Typ der Nachricht
     */
    public abstract String messageType();
    

    /**
     * Diese Methode liefert den Text der Nachricht zurück.
     *
     * @return Basisnachricht
     */
    public String message() {
        return message;
    }


    /**
     * Diese Methode liefert die Zeile zurück, in der die Nachricht auftritt.
     * Ist keine Angabe möglich, so wird -1 geliefert.
     *
     * @return Zeile
     */
    public int line() {
        return line;
    }


    /**
     * Diese Methode liefert die Spalte zurück, in der die Nachricht auftritt.
     * Ist keine Angabe möglich, so wird -1 geliefert.
     *
     * @return Spalte
     */
    public int column() {
        return column;
    }


    /**
     * Diese Methode liefert den Kontext für die Feinbeschreibung zurück.
     *
     * @return Kontext oder null
     */
    public MessageContextInterface context() {
        return context;
    }


    /**
     * Diese Methode formatiert die Nachricht über den Kontext, der beim Erzeugen der Nachricht übergeben wurde.
     * Ist kein Kontext vorhanden, so wird auf die Ausgabefunktion <code>message()</code> zurückgegriffen, die
     * also gleichbedeutend die Nachricht ausgibt. Die Formatierung der Nachricht mit Kontext übernimmt der Kontext.
     *
     * @see MessageContextInterface#toString(AbstractMessage)
     */
    public String toString() {
        // Without a context the plain message text is returned, with no line or column added. With
        // a context, it receives this object and formats from its fields.
        String erg = "";
        if (context != null) {
            erg = context.toString(this);
        }
        else {
            erg = message();
        }

        return erg;
    }


    /**
     * Diese Methode liefert eine formatierte Nachricht in HTML, die ebenfalls über den übergebenen Kontext ermittelt wird.
     * Ist kein Kontext vorhanden, so wird auf die Ausgabefunktion <code>message()</code> zurückgegriffen, die
     * also gleichbedeutend die Nachricht ausgibt. Die Formatierung der Nachricht mit Kontext übernimmt der Kontext.
     *  
     * @see MessageContextInterface#toStringHTML(AbstractMessage)
     */
    public String toStringHTML() {
        String erg = "";
        // The HTML form also falls back to the plain text when no context is set.
        if (context != null) {
            erg = context.toStringHTML(this);
        }
        else {
            erg = message();
        }

        return erg;
    }
}
