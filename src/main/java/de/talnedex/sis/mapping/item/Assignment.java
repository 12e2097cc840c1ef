package de.talnedex.sis.mapping.item;

import java.util.Collection;
import java.util.Set;

/**
 * Links keys of the left side to keys of the right side, each link carrying a value.
 */
public interface Assignment
{
  /**
   * @return the previous value of this assignment
   */
  public Object put(String leftKey, String rightKey, Object value);

  /**
   * @return the removed value of this assignment
   */
  public Object remove(String leftKey, String rightKey);

  public Set getAllKeysOnLeftSide();

  public Set getAllKeysOnRightSide();

  /**
   * The values of all assignments
   */
  public Collection values();
}
