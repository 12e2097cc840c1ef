package de.talnedex.sis.mapping.item.mappingelement;

/**
 * Link from a key of the left side to a key of the right side.
 */
public interface MappingElementLink extends MappingElement {

    public String getLeftKey();

    public String getRightKey();
}
