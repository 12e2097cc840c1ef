package de.talnedex.sis.meta.parser;

import de.talnedex.sis.meta.MetaElementInterface;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser für einen Teil des XML-Metamodells; er erhält die SAX-Ereignisse
 * vom MainParser und baut daraus sein Objekt auf.
 */
public interface SubParser {

  /**
   * @return true, wenn der Parser Ereignisse annehmen darf.
   */
  boolean isAllowed();

  /**
   * @return true, wenn der Parser das Starttag verarbeiten kann.
   */
  boolean canHandleOpenTag(String namespaceURI, String localName);

  /**
   * @return true, wenn der Parser das Endtag verarbeiten kann.
   */
  boolean canHandleClosedTag(String namespaceURI, String localName);

  void startElement(String namespaceURI, String localName, String qName,
                    Attributes atts) throws SAXException;

  void endElement(String namespaceURI, String localName, String qName)
      throws SAXException;

  /**
   * @return Das eingelesene Objekt.
   */
  MetaElementInterface object();

}
