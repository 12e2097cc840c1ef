package de.talnedex.sis.meta.parser;

import de.talnedex.sis.meta.MetaElementInterface;

/**
 * Stellt nach dem Parsen die logischen Verbindungen des eingelesenen Objekts her.
 */
public interface ResolverInterface {

  /**
   * Löst die Verweise im übergebenen Objekt auf.
   *
   * @param element Das eingelesene Objekt.
   */
  void doResolve(MetaElementInterface element);

}
