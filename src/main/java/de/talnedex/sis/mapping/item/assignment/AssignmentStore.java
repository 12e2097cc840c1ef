package de.talnedex.sis.mapping.item.assignment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores assignments in two indexes, left key -> list of right keys and right key -> list of left
 * keys, plus the value of each assignment under its AssignmentKey.
 */
public class AssignmentStore
{
  protected Map leftToRight_ = null;

  protected Map rightToLeft_ = null;

  /**
   * AssignmentKey -> value
   */
  protected Map assignmentValue_ = null;

  public AssignmentStore()
  {
    leftToRight_ = new HashMap();
    rightToLeft_ = new HashMap();
    assignmentValue_ = new HashMap();
  }

  /**
   * Copies the given store; the copy shares the values but not the key lists. Every pair of the
   * left index must be in the right index and have a value, and every value must belong to such a
   * pair.
   */
  public AssignmentStore(AssignmentStore assignment) throws InvalidAssignmentDataException
  {
    this();
    if (assignment == null)
    {
      throw new InvalidAssignmentDataException("No assignment given");
    }
    for (Iterator iter = assignment.getLeftToRight().entrySet().iterator(); iter.hasNext();)
    {
      Map.Entry entry = (Map.Entry) iter.next();
      String leftKey = (String) entry.getKey();
      for (Iterator rights = ((List) entry.getValue()).iterator(); rights.hasNext();)
      {
        String rightKey = (String) rights.next();
        AssignmentKey key = new AssignmentKey(leftKey, rightKey);
        List lefts = (List) assignment.getValue(rightKey, assignment.getRightToLeft());
        if (lefts == null || !lefts.contains(leftKey) || !assignment.getAssignmentValue().containsKey(key))
        {
          throw new InvalidAssignmentDataException("Assignment data does not match for " + key);
        }
        put(leftKey, rightKey, getLeftToRight());
        put(rightKey, leftKey, getRightToLeft());
        getAssignmentValue().put(key, assignment.getAssignmentValue().get(key));
      }
    }
    if (getAssignmentValue().size() != assignment.getAssignmentValue().size())
    {
      throw new InvalidAssignmentDataException("Assignment values without key index");
    }
  }

  public Map getLeftToRight()
  {
    return leftToRight_;
  }

  public Map getRightToLeft()
  {
    return rightToLeft_;
  }

  public Map getAssignmentValue()
  {
    return assignmentValue_;
  }

  /**
   * Adds value to the list of key in the index; a value already in the list is not added twice.
   */
  public void put(String key, Object value, Map index)
  {
    List values = (List) index.get(key);
    if (values == null)
    {
      values = new ArrayList();
      index.put(key, values);
    }
    if (!values.contains(value))
    {
      values.add(value);
    }
  }

  /**
   * Removes value from the list of key; a key whose list gets empty leaves the index.
   */
  public void remove(String key, String value, Map index)
  {
    List values = (List) index.get(key);
    if (values != null)
    {
      values.remove(value);
      if (values.isEmpty())
      {
        index.remove(key);
      }
    }
  }

  /**
   * @return the list of the other side's keys, or null
   */
  public Object getValue(String key, Map index)
  {
    return index.get(key);
  }

  public Set getAllKeysOnLeftSide()
  {
    return getLeftToRight().keySet();
  }

  public Set getAllKeysOnRightSide()
  {
    return getRightToLeft().keySet();
  }
}
