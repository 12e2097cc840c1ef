package de.talnedex.sis.meta.parser;

import org.xml.sax.SAXException;

/**
 * Wird geworfen, wenn während des Parsevorgangs in das
 * Metamodell etwas schief gegangen ist.
 */
public class MetaParseException
    extends SAXException {
  /**
   * Erzeugt die Exception mit der übergebenen Fehlermitteilung.
   *
   * @param message Fehlermitteilung.
   */
  public MetaParseException(final String message) {

    // Extends SAXException so handler callbacks can throw it and it leaves XMLReader.parse
    // unchanged.
    super(message);

  }

  public MetaParseException(final String message, final Exception exc) {

    // Keeps the triggering exception as the cause.
    super(message, exc);

  }

  /**
   * Erzeugt die MetaParseException für unbekannte XML-Namensräume.
   *
   * @param namespace Namensraum, der nicht akzeptiert wurde.
   * @return Die erzeugte MetaParseException.
   */

  public static MetaParseException unknownNamespaceException(String namespace) {
    // The rejected value is quoted in the message. A null value appears as 'null'.
    return new MetaParseException("Unbekannter oder unerwarteter Namensraum '" +
                                  namespace + "'");
  }

  /**
   * Erzeugt die MetaParseException für unbekannte Starttags.
   *
   * @param localName Tag, das nicht akzeptiert wurde.
   * @return Die erzeugte MetaParseException.
   */

  public static MetaParseException unknownTagException(String localName) {
    return new MetaParseException("Unbekanntes oder unerwartetes Tag '" +
                                  localName + "'");
  }

  /**
   * Erzeugt die MetaParseException für unbekannte Endtags.
   *
   * @param localName Tag, das nicht akzeptiert wurde
   * @return Die erzeugte MetaParseException.
   */

  public static MetaParseException unknownClosingTagException(String localName) {
    return new MetaParseException("Unbekanntes oder unerwartetes schliessendes Tag '" +
                                  localName + "'");
  }

}
