package de.talnedex.sis.meta.parser;

import de.talnedex.sis.common.AbstractMessage;
import de.talnedex.sis.meta.MetaElementInterface;

import java.io.IOException;
import java.io.Reader;
import java.util.EmptyStackException;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Hauptparser für alle mit dem XML-Metamodell-Konzepts arbeitenden Parser.
 */
public class MainParser
    extends DefaultHandler
    implements SuperParser {

  /**
   * Stack mit den Namen der aktuell geöffneten Elemente.
   */
  private Stack path = new Stack();

  /**
   * Buffer für Zeichendaten, die sporadisch über die Methode
   * 'character(..)' eingelesen werden.
   */
  private StringBuffer charBuffer = new StringBuffer();

  private ParserContextInterface context;
  private ResolverInterface resolver = null;
  private SubParser rootParser = null;
  private MessagesException messagesException = null;

  /**
   * Passes every SAX event to a single root subparser and tracks the open elements on a stack.
   */
  public MainParser() {
    super();
  }

  /**
   * Sorgt dafür, dass Subparser Zugriff auf gemeinsame Verzeichnisse
   * und Hilfsmethoden erhält.
   *
   * @param context Verzeichnisse und Hilfsmethoden
   */
  public void setParserContext(ParserContextInterface context) {
    this.context = context;
  }

  /**
   * Sorg dafür, dass nach dem Parsen die logischen Verbindugen hergestellt werden.
   *
   * @param resolver Der übergebene Resolver.
   */
  public void setResolver(ResolverInterface resolver) {
    this.resolver = resolver;
  }

  /**
   * Liest das XML aus dem Reader mit dem übergebenen Subparser ein und
   * lässt anschließend die logischen Verbindungen durch den Resolver herstellen.
   *
   * @param aReader Reader, aus dem der Parser liest.
   * @param parser Subparser
   * @return Das geparste Objekt.
   * @throws IOException
   * @throws SAXException
   */
  public MetaElementInterface perform(Reader aReader, SubParser parser)
      throws IOException, SAXException {

    //! TODO: Context prüfen oder übergeben.

    // Kümmert sich ums eigentliche Lesen der XML, dabei werden
    // die untergeordneten Objekte gelesen und zurückgereicht.
    this.rootParser = parser;
    // rootParser must be set before parsing because every callback uses it.
    XMLReader reader = XMLReaderFactory.createXMLReader(
        "org.apache.xerces.parsers.SAXParser");
    reader.setContentHandler(this);
    reader.setErrorHandler(this);
    // Namespace processing fills namespaceURI and localName, which the tag checks rely on.
    reader.setFeature("http://xml.org/sax/features/namespaces", true);
    // Keine externen Entitäten auflösen
    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    reader.parse(new InputSource(aReader));

    // Subparts des auf oberster Ebene einzulesenden Objekts auflösen.
    if (this.resolver != null) {
      // Runs only after the whole document is read, so references to elements later in the file
      // can be linked.
      this.resolver.doResolve(this.rootParser.object());
    }

    // Zurückgeben des eingelesenen Objekts
    return this.rootParser.object();

  }

  public void startElement(String namespaceURI, String localName,
                           String qName, Attributes atts) throws SAXException {

    // Gesperrte Parser und Tags, die der jetzige Parser nicht kennt, sind Fehler.
    if (!this.rootParser.isAllowed()
        || !this.rootParser.canHandleOpenTag(namespaceURI, localName)) {
      // Thrown before anything is pushed, so the stack stays consistent.
      throw MetaParseException.unknownTagException(localName);
    }

    // An Subparser weitergeben.
    this.rootParser.startElement(namespaceURI, localName, qName, atts);
    // Pushed after delegation, so during the subparser's startElement parentElement() still
    // returns the enclosing element.
    this.path.push(localName);

  }

  public void endElement(String namespaceURI, String localName, String qName)
      throws SAXException {

    // Gesperrte Parser und Tags, die der jetzige Parser nicht kennt, sind Fehler.
    if (!this.rootParser.isAllowed()
        || !this.rootParser.canHandleClosedTag(namespaceURI, localName)) {
      throw MetaParseException.unknownClosingTagException(localName);
    }

    // An Subparser weitergeben.
    this.rootParser.endElement(namespaceURI, localName, qName);

    // Knotenpfad reduzieren und Zeichenpuffer leeren.
    this.path.pop();
    // Replaced only after delegation, so the subparser reads this element's text through
    // charData(). Nothing clears it at start tags.
    this.charBuffer = new StringBuffer();

  }

  public void characters(char[] characters, int start, int length) throws
      SAXException {

    this.charBuffer.append(characters, start, length);

  }

  public void ignorableWhitespace(char[] characters, int start, int length) throws
      SAXException {

    // Ignorable whitespace is buffered just like ordinary text.
    this.characters(characters, start, length);

  }

  /**
   * Gibt den Zeichenpuffer zurück.
   *
   * @return Der Zeichenpuffer.
   */
  public StringBuffer charData() {

    // Returns the live buffer. A held reference keeps the old text after the next end tag replaces
    // it.
    return this.charBuffer;

  }

  public void notifyObjectStarted(SubParser aParser) {

  }

  public void notifyObjectAvailable(SubParser aParser) {

  }

  /**
   * Gibt den Namen des Elternelements zurück.
   *
   * @return Name des Elternelements.
   */
  public String parentElement() {

    try {
      return (String)this.path.peek();
    }
    catch (EmptyStackException emptyStackException) {
      // Null before the first element starts and after the last one ends.
      return null;
    }

  }

  public void error(AbstractMessage errorMessage) {

    // Created on the first error. Later errors are added to the same exception and parsing goes
    // on.
    if (this.messagesException == null) {
      this.messagesException = new MessagesException("Es sind Fehler aufgetreten");
    }

    this.messagesException.addMessage(errorMessage);

  }

  public void checkForErrors() throws MessagesException {

    if (this.messagesException != null) {
      // Never reset here, so every later call throws again with all collected messages.
      throw this.messagesException;
    }

  }

  public ParserContextInterface getParserKontext() {

    return context;

  }

  public String getKontextPath() {

    // The root parser contributes an empty context path.
    return "";

  }

}
