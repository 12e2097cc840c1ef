package de.talnedex.sis.meta.parser;

import de.talnedex.sis.common.AbstractMessage;

/**
 * Die Methoden, die ein Subparser an seinem übergeordneten Parser aufruft.
 */
public interface SuperParser {

  StringBuffer charData();

  void notifyObjectStarted(SubParser aParser);

  void notifyObjectAvailable(SubParser aParser);

  String parentElement();

  void error(AbstractMessage errorMessage);

  void checkForErrors() throws MessagesException;

  ParserContextInterface getParserKontext();

  String getKontextPath();

}
