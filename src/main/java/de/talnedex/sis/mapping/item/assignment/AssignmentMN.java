/*
 * Keeps links between left and right keys in three inherited structures: a left-to-right index, a
 * right-to-left index and a value map keyed by AssignmentKey pairs. put and remove update all
 * three in that order, so the indexes and the value map describe the same pairs. The per-key
 * queries read only the indexes.
 */
package de.talnedex.sis.mapping.item.assignment;

import de.talnedex.sis.mapping.item.Assignment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 1 to many, n to 1 and many to many behave all the same.
 *
 */

public class AssignmentMN extends AssignmentStore implements Assignment
{

  public AssignmentMN()
  {
    super();
  }

  public AssignmentMN(AssignmentStore assignment) throws InvalidAssignmentDataException
  {
    super(assignment);
  }

  /**
   * Put an entry into the AssignmentStore. Internal .. add a left key/value
   * with a list of the parents on the right side
   *
   * @param leftKey
   * @param rightKey
   * @param value
   * @return the previous value of this assignment
   */
  public Object put(String leftKey, String rightKey, Object value)
  {
    if (leftKey == null)
    {
      throw new IllegalArgumentException("left Key is null!");
    }
    if (rightKey == null)
    {
      throw new IllegalArgumentException("right Key is null!");
    }
    // Each index files the other side's key under this key, so a lookup from either side finds its
    // partners.
    put(leftKey, (Object) rightKey, getLeftToRight());
    put(rightKey, (Object) leftKey, getRightToLeft());
    return getAssignmentValue().put(new AssignmentKey(leftKey.toString(), rightKey.toString()), value);
  }

  public Object remove(String leftKey, String rightKey)
  {
    if (leftKey == null)
    {
      throw new IllegalArgumentException("left Key is null!");
    }
    if (rightKey == null)
    {
      throw new IllegalArgumentException("right Key is null!");
    }
    remove(leftKey, rightKey, getLeftToRight());
    remove(rightKey, leftKey, getRightToLeft());
    return getAssignmentValue().remove(new AssignmentKey(leftKey.toString(), rightKey.toString()));
  }

  public Object get(String leftKey, String rightKey)
  {
    if (leftKey == null)
    {
      throw new IllegalArgumentException("left Key is null!");
    }
    if (rightKey == null)
    {
      throw new IllegalArgumentException("right Key is null!");
    }
    return getAssignmentValue().get(new AssignmentKey(leftKey.toString(), rightKey.toString()));
  }

  public boolean containsKey(String leftKey, String rightKey)
  {
    // True only when both keys are indexed and the exact pair has a value; for example, with a→x
    // and b→y stored, (a, y) is false even though both keys are known.
    return (getLeftToRight().containsKey(leftKey) && getRightToLeft().containsKey(rightKey) && getAssignmentValue()
        .containsKey(new AssignmentKey(leftKey.toString(), rightKey.toString())));
  }

  public Collection values()
  {
    return (getAssignmentValue().values());
  }

  public List getAssignmentsForLeft(String key)
  {

    // Returns null for a key with no index entry; otherwise returns a new list copied from the
    // index, so callers can change it without touching the store.
    if (getValue(key, getLeftToRight()) == null)
    {
      return null;
    }
    List value = new ArrayList();
    for (Iterator iterator = ((List) getValue(key, getLeftToRight())).iterator(); iterator.hasNext();)
    {
      value.add(iterator.next());
    }
    return value;
  }

  public List getAssignmentsForRight(String key)
  {

    if (getValue(key, getRightToLeft()) == null)
    {
      return null;
    }
    List value = new ArrayList();
    for (Iterator iterator = ((List) getValue(key, getRightToLeft())).iterator(); iterator.hasNext();)
    {
      value.add(iterator.next());
    }
    return value;
  }

  /**
   * Returns a collection of all the values of assignments
   */
  public Collection getAssignmentValues()
  {
    // Reads the inherited field directly, where values goes through getAssignmentValue.
    return assignmentValue_.values();
  }

}
