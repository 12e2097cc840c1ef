package de.talnedex.sis.meta.parser;

/**
 * Verzeichnisse und Hilfsmethoden, die allen Subparsern gemeinsam zur Verfügung stehen.
 */
public interface ParserContextInterface {
}
