package de.talnedex.sis.meta.parser;

import de.talnedex.sis.common.AbstractMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Sammelt die während des Parsens aufgetretenen Fehlermeldungen.
 */
public class MessagesException
    extends Exception {

  private List messages = new ArrayList();

  public MessagesException(final String message) {

    super(message);

  }

  /**
   * Fügt eine Fehlermeldung hinzu.
   *
   * @param message Fehlermeldung.
   */
  public void addMessage(AbstractMessage message) {

    this.messages.add(message);

  }

  /**
   * @return Der Text mit allen gesammelten Fehlermeldungen, je eine pro Zeile.
   */
  public String getMessage() {

    StringBuffer sb = new StringBuffer(super.getMessage());
    for (int i = 0; i < this.messages.size(); i++) {
      sb.append("\n").append(this.messages.get(i));
    }
    return sb.toString();

  }

}
