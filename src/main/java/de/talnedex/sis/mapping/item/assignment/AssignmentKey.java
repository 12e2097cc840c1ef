package de.talnedex.sis.mapping.item.assignment;

/**
 * An assignment is a 2-tuple, first element in the list is the element on the
 * left side, the second one is the element on the right side. Thus it is an
 * ORDER of 2.
 *
 */

public final class AssignmentKey
{
  private final String leftKey_;

  private final String rightKey_;

  public AssignmentKey(String leftKey, String rightKey)
  {
    if (leftKey == null)
    {
      throw new IllegalArgumentException("left Key is null!");
    }
    if (rightKey == null)
    {
      throw new IllegalArgumentException("right Key is null!");
    }
    rightKey_ = rightKey;
    leftKey_ = leftKey;
  }

  /**
   * Stores each argument's toString(), so a key built from objects equals one built from their
   * string forms.
   */
  public AssignmentKey(Object leftKey, Object rightKey)
  {
    if (leftKey == null)
    {
      throw new IllegalArgumentException("left Key is null!");
    }
    if (rightKey == null)
    {
      throw new IllegalArgumentException("right Key is null!");
    }
    rightKey_ = rightKey.toString();
    leftKey_ = leftKey.toString();
  }

  public final String getRightKey()
  {
    return this.rightKey_;
  }

  public final String getLeftKey()
  {
    return this.leftKey_;
  }

  /**
   * Always two entries, left key first.
   */
  public final String[] getAssignmentKeys()
  {
    return (new String[] { this.getLeftKey(), this.getRightKey() });
  }

  public String toString()
  {
    return ("(" + leftKey_ + "," + rightKey_ + ")");
  }

  public boolean equals(Object o)
  {
    if (o == this)
    {
      return true;
    }
    if (!(o instanceof AssignmentKey))
    {
      return false;
    }

    AssignmentKey k = (AssignmentKey) o;

    // Order matters: (a,b) does not equal (b,a).
    return leftKey_.equals(k.leftKey_) && rightKey_.equals(k.rightKey_);
  }

  public int hashCode()
  {
    // Equal keys have equal string forms, so they hash alike; ("l1","r1") hashes the text
    // "(l1,r1)".
    return toString().hashCode();
  }
}
