/*
 * Checks MappingContainer against the demo data: validation passes, the keys without any link are
 * listed per side, and links naming a key absent from its side are refused with
 * InvalidAssignmentDataException. A last test covers when a tree node counts as having mappable
 * children.
 */
package de.talnedex.sis.mapping.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talnedex.sis.mapping.item.assignment.AssignmentMN;
import de.talnedex.sis.mapping.item.assignment.InvalidAssignmentDataException;
import de.talnedex.sis.mapping.item.mappingelement.MappingElementLinkImpl;
import de.talnedex.sis.mapping.item.mappingelement.MappingElementObjectImpl;
import de.talnedex.sis.mapping.item.tree.MappingTreeNodeImpl;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MappingContainerTest {

  @Test
  void demoValidatesAndListsUnassignedKeys() throws InvalidAssignmentDataException {
    MappingContainer demo = new MappingContainer();
    demo.initDemoData();
    demo.validate();
    // "" is the key-less structure element pfad23
    assertEquals(Arrays.asList("", "leftkey2", "leftkey7", "path1"), demo.getLeftUnassignedKeys());
    // The lists come back in string order, which puts rightkey10 before rightkey7.
    assertEquals(Arrays.asList("rightkey10", "rightkey7", "rightkey8", "rightkey9"),
        demo.getRightUnassignedKeys());

    // rightkey3 stays assigned through leftkey6
    demo.getAssignment().remove("leftkey1", "rightkey3");
    assertEquals(Arrays.asList("", "leftkey1", "leftkey2", "leftkey7", "path1"),
        demo.getLeftUnassignedKeys());
    assertEquals(4, demo.getRightUnassignedKeys().size());
  }

  @Test
  void validateNamesAKeyMissingFromItsSide() {
    MappingContainer demo = new MappingContainer();
    demo.initDemoData();
    // putAssignment accepts a link to the right key nokey, which no right element has; only
    // validate finds it, and its message names the key in quotes.
    demo.putAssignment(new MappingElementLinkImpl("leftkey2", "nokey"));
    InvalidAssignmentDataException e = assertThrows(InvalidAssignmentDataException.class,
        demo::validate);
    assertTrue(e.getMessage().contains("'nokey'"), e.getMessage());

    AssignmentMN unknownLeft = new AssignmentMN();
    unknownLeft.put("nokey", "rightkey1", "v");
    // The four-argument constructor, given true, checks the assignment at once, and its message
    // names the left side.
    e = assertThrows(InvalidAssignmentDataException.class,
        () -> new MappingContainer(demo.getLeft(), demo.getRight(), unknownLeft, true));
    assertTrue(e.getMessage().contains("left"), e.getMessage());
  }

  @Test
  void leafWithoutElementIsNotMappable() {
    MappingTreeNodeImpl parent = new MappingTreeNodeImpl("p");
    // A leaf with a null element does not count; adding a leaf that holds an element makes the
    // parent mappable.
    parent.add(new MappingTreeNodeImpl(null, "empty", false));
    assertFalse(parent.hasMappableChildNodes());
    parent.add(new MappingTreeNodeImpl(new MappingElementObjectImpl("k"), "k", false));
    assertTrue(parent.hasMappableChildNodes());
  }
}
