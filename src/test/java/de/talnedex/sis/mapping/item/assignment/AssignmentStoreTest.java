/*
 * Checks AssignmentMN, a store of values keyed by left-right pairs with one index per direction
 * that lists each key's partners. put and remove keep both indexes in step, and the copy
 * constructor refuses a source whose values and indexes disagree.
 */
package de.talnedex.sis.mapping.item.assignment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Set;

import org.junit.jupiter.api.Test;

class AssignmentStoreTest {

  private static AssignmentMN threeLinks() {
    // Three links: l1 to r1 and r2, and l2 to r1, so r1 has two left partners and r2 has one.
    AssignmentMN store = new AssignmentMN();
    store.put("l1", "r1", "v11");
    store.put("l1", "r2", "v12");
    store.put("l2", "r1", "v21");
    return store;
  }

  @Test
  void putFillsBothSidesAndRemoveEmptiesThem() {
    AssignmentMN store = threeLinks();
    assertEquals(Set.of("l1", "l2"), store.getAllKeysOnLeftSide());
    assertEquals(Set.of("r1", "r2"), store.getAllKeysOnRightSide());
    assertEquals(Arrays.asList("r1", "r2"), store.getAssignmentsForLeft("l1"));
    assertEquals(Arrays.asList("l1", "l2"), store.getAssignmentsForRight("r1"));
    assertEquals("v12", store.get("l1", "r2"));

    // the same pair again replaces the value, the key lists keep one entry
    assertEquals("v12", store.put("l1", "r2", "new"));
    assertEquals(Arrays.asList("r1", "r2"), store.getAssignmentsForLeft("l1"));
    assertEquals(Arrays.asList("l1"), store.getAssignmentsForRight("r2"));

    // remove hands back the value it dropped, here the one that replaced v12.
    assertEquals("new", store.remove("l1", "r2"));
    assertFalse(store.containsKey("l1", "r2"));
    assertEquals(Arrays.asList("r1"), store.getAssignmentsForLeft("l1"));
    // a key without links leaves its side
    assertNull(store.getAssignmentsForRight("r2"));
    assertEquals(Set.of("r1"), store.getAllKeysOnRightSide());

    store.remove("l2", "r1");
    assertEquals(Set.of("l1"), store.getAllKeysOnLeftSide());
    // getValue reads a key's partner list from whichever index is passed in.
    assertEquals(Arrays.asList("l1"), store.getValue("r1", store.getRightToLeft()));
  }

  @Test
  void copyHoldsTheSameLinksAndIsIndependent() throws InvalidAssignmentDataException {
    AssignmentMN original = threeLinks();
    AssignmentMN copy = new AssignmentMN(original);
    assertEquals(original.getLeftToRight(), copy.getLeftToRight());
    assertEquals(original.getRightToLeft(), copy.getRightToLeft());
    // The copy holds equal indexes and the very same value objects, yet removing a pair from the
    // copy leaves the original's pair and lists intact.
    assertSame(original.get("l2", "r1"), copy.get("l2", "r1"));

    copy.remove("l1", "r1");
    assertTrue(original.containsKey("l1", "r1"));
    assertEquals(Arrays.asList("r1", "r2"), original.getAssignmentsForLeft("l1"));
  }

  @Test
  void copyRefusesDataThatDoesNotFit() {
    AssignmentMN valueWithoutIndex = threeLinks();
    // assignmentValue_ is reached directly to add a value that no index knows of.
    valueWithoutIndex.assignmentValue_.put(new AssignmentKey("l9", "r9"), "v99");
    assertThrows(InvalidAssignmentDataException.class, () -> new AssignmentMN(valueWithoutIndex));

    AssignmentMN oneSidedIndex = threeLinks();
    // Writes r3 under l3 in the left-to-right index only, so the right-to-left index lacks the
    // pair.
    oneSidedIndex.put("l3", (Object) "r3", oneSidedIndex.getLeftToRight());
    assertThrows(InvalidAssignmentDataException.class, () -> new AssignmentMN(oneSidedIndex));

    // A null source is refused with the same exception.
    assertThrows(InvalidAssignmentDataException.class, () -> new AssignmentMN(null));
  }
}
