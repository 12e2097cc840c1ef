package de.talnedex.sis.mapping;

import de.talnedex.sis.mapping.item.mappingelement.MappingElementLink;

/**
 * Handed to a MappingContainer by the caller; it decides about deleting links and edits them.
 */
public interface MapMaker {

  /**
   * Asked before a link is deleted; false keeps the link.
   */
  public boolean canDelete(MappingElementLink link);

  public void deleteLink(MappingElementLink link);

  public void editLink(MappingElementLink link);
}
