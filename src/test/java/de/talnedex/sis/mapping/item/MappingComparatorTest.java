/*
 * Checks the comparators MappingComparator offers: display name and path compared with or without
 * case, how each treats null, and position compared as a plain difference.
 */
package de.talnedex.sis.mapping.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talnedex.sis.mapping.item.mappingelement.MappingElementObject;
import de.talnedex.sis.mapping.item.mappingelement.MappingElementObjectImpl;

import java.util.Comparator;

import org.junit.jupiter.api.Test;

class MappingComparatorTest {

  private static MappingElementObject named(String displayName, String path) {
    // Every element gets the key k, so only display name and path differ between them.
    MappingElementObject element = new MappingElementObjectImpl("k");
    element.setDisplayName(displayName);
    element.setPath(path);
    return element;
  }

  @Test
  void displayNameAndPathHonourCaseAndPutNullFirst() {
    MappingElementObject upper = named("Pfad", "Pfad");
    MappingElementObject lower = named("path", "path");
    MappingElementObject none = named(null, null);
    Comparator[] comparators = { MappingComparator.displayName(true), MappingComparator.path(true) };
    for (int i = 0; i < comparators.length; i++) {
      // With case counted, Pfad sorts before path because P comes before p. A null name or path on
      // either side yields -1.
      assertTrue(comparators[i].compare(upper, lower) < 0);
      assertEquals(-1, comparators[i].compare(none, lower));
      assertEquals(-1, comparators[i].compare(lower, none));
    }
    // Ignoring case, the second letters decide: f after a makes Pfad the larger.
    assertTrue(MappingComparator.displayName(false).compare(upper, lower) > 0);
    assertTrue(MappingComparator.path(false).compare(upper, lower) > 0);
    // Two empty paths compare as equal whatever the display names.
    assertEquals(0, MappingComparator.path(true).compare(named("x", ""), named("y", "")));
  }

  @Test
  void positionSortsAscending() {
    // The anonymous subclasses set the protected position_ directly in an instance initializer; 3
    // minus 7 gives -4.
    MappingElementObject three = new MappingElementObjectImpl("a") {
      {
        position_ = 3;
      }
    };
    MappingElementObject seven = new MappingElementObjectImpl("b") {
      {
        position_ = 7;
      }
    };
    assertEquals(-4, MappingComparator.position().compare(three, seven));
  }
}
