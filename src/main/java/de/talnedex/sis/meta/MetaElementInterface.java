package de.talnedex.sis.meta;

/**
 * Gemeinsamer Typ aller Elemente des XML-Metamodells.
 */
public interface MetaElementInterface {
}
