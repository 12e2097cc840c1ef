/*
 * Holds two keyed collections of mapping elements, a left side and a right side, plus an
 * assignment store of links between left keys and right keys. putLeft and putRight store elements
 * in their side's sorted map under each element's own key, and putAssignment records links.
 * Neither step checks the other, so validate is the call that confirms every linked key exists on
 * its side. The unassigned and assigned key queries combine the side maps with the key sets the
 * assignment reports. The map maker and the two side comparators are only stored here and handed
 * back.
 */
package de.talnedex.sis.mapping.item;

import de.talnedex.sis.mapping.MapMaker;
import de.talnedex.sis.mapping.item.assignment.AssignmentMN;
import de.talnedex.sis.mapping.item.assignment.AssignmentStore;
import de.talnedex.sis.mapping.item.assignment.InvalidAssignmentDataException;
import de.talnedex.sis.mapping.item.mappingelement.MappingElementLink;
import de.talnedex.sis.mapping.item.mappingelement.MappingElementLinkImpl;
import de.talnedex.sis.mapping.item.mappingelement.MappingElementObject;
import de.talnedex.sis.mapping.item.mappingelement.MappingElementObjectImpl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class MappingContainer
{
  /**
   * storage for left side elements
   */
  protected SortedMap left_ = null;

  /**
   * storage for right side elements
   */
  protected SortedMap right_ = null;

  /**
   * Type tag given to left-side elements through setType, as initDemoData does; RIGHT below is the
   * tag for right-side elements.
   */
  public static final int LEFT = 0x000A;

  public static final int RIGHT = 0x0014;

  /**
   * An assignment class, that holds the assignments
   */
  protected Assignment assignment_ = null;

  /**
   * Map maker attached to this container
   */
  protected MapMaker mapmaker_ = null;

  /**
   * One comparator per side is kept for callers; no method in this class sorts with them, and both
   * stay null until set.
   */
  protected Comparator leftComparator_ = null;

  protected Comparator rightComparator_ = null;

  /**
   * Default Constructor
   */
  public MappingContainer()
  {
    // init containers
    left_ = new TreeMap();
    right_ = new TreeMap();

    // The default assignment is an empty AssignmentMN, which treats one-to-many, many-to-one and
    // many-to-many links alike.
    assignment_ = new AssignmentMN();
  }

  /**
   * Constructor
   * 
   * @param left
   * @param right
   */
  public MappingContainer(SortedMap left, SortedMap right)
  {
    // init containers
    left_ = new TreeMap(left);
    // The given maps are copied into new TreeMaps that keep the source maps' ordering, so later
    // puts here leave the caller's maps unchanged; the element objects themselves are shared, not
    // copied.
    right_ = new TreeMap(right);

    assignment_ = new AssignmentMN();

  }

  /**
   * Constructor
   * 
   * @param left
   * @param right
   * @param assignment
   * @param validateassignment
   *          true = verify (with help of the assignment container) if ids in
   *          the assignment list are present in the left and right side.
   */
  public MappingContainer(SortedMap left, SortedMap right, AssignmentStore assignment, boolean validateassignment)
      throws InvalidAssignmentDataException

  {
    // init containers
    left_ = new TreeMap(left);
    right_ = new TreeMap(right);

    // Wrapping the given store in a new AssignmentMN can itself throw
    // InvalidAssignmentDataException, before any validation below runs.
    assignment_ = new AssignmentMN(assignment);

    // Validation must come after both sides and the assignment are in place, since it looks up
    // each linked key in the copied maps; with the flag false, links to absent keys are kept as
    // they are.
    if (validateassignment)
    {
      validate();
    }

  }

  /**
   * Stores the item under its own key, replacing and returning any element already under that key,
   * or null if there was none; a null item fails on getKey.
   */
  public MappingElementObject putLeft(MappingElementObject item)
  {
    return ((MappingElementObject) getLeft().put(item.getKey(), item));
  }

  public MappingElementObject putRight(MappingElementObject item)
  {
    return ((MappingElementObject) getRight().put(item.getKey(), item));
  }

  /**
   * Files the link under its left and right keys in the assignment and returns the link previously
   * stored for that pair, cast back from Object; neither key is checked against the side maps
   * here.
   */
  public MappingElementLink putAssignment(MappingElementLink item)
  {
    return ((MappingElementLink) getAssignment().put(item.getLeftKey(), item.getRightKey(), item));
  }

  public void setMapMaker(MapMaker mapmaker)
  {
    this.mapmaker_ = mapmaker;
  }

  public MapMaker getMapMaker()
  {
    return this.mapmaker_;
  }

  public Comparator getLeftComparator()
  {
    return this.leftComparator_;
  }

  public void setLeftComparator(Comparator leftComparator)
  {
    this.leftComparator_ = leftComparator;
  }

  public Comparator getRightComparator()
  {
    return this.rightComparator_;
  }

  public void setRightComparator(Comparator rightComparator)
  {
    this.rightComparator_ = rightComparator;
  }

  public Assignment getAssignment()
  {
    return assignment_;
  }

  /**
   * Copies the left key set in the left map's order, then removes every key that any link uses on
   * the left side; for example left keys a, b, c with only b linked give [a, c]. The result is a
   * new list, so changing it leaves the map untouched, and an empty left side returns an empty
   * list without asking the assignment.
   */
  public List getLeftUnassignedKeys()
  {
    List allkeys = new ArrayList(this.getLeft().keySet());

    if (allkeys != null && allkeys.size() > 0)
    {
      List assikeys = this.getLeftAssignedKeys();

      if (assikeys != null && assikeys.size() > 0)
      {
        allkeys.removeAll(assikeys);
      }
    }

    return allkeys;
  }

  /**
   * Returns a new list copied from the set of left keys the assignment reports, so callers can
   * change it without affecting the store.
   */
  public List getLeftAssignedKeys()
  {
    return new ArrayList(getAssignment().getAllKeysOnLeftSide());
  }

  /**
   * Mirror of getLeftUnassignedKeys for the right side: the right map's keys, minus every key that
   * any link uses on the right.
   */
  public List getRightUnassignedKeys()
  {
    List allkeys = new ArrayList(this.getRight().keySet());

    if (allkeys != null && allkeys.size() > 0)
    {
      List assikeys = this.getRightAssignedKeys();

      if (assikeys != null && assikeys.size() > 0)
      {
        allkeys.removeAll(assikeys);
      }
    }
    return allkeys;

  }

  public List getRightAssignedKeys()
  {
    return new ArrayList(getAssignment().getAllKeysOnRightSide());

  }

  public SortedMap getRight()
  {
    return this.right_;
  }

  public SortedMap getLeft()
  {
    return this.left_;
  }

  /**
   * Checks all left-side link keys against the left map first, then all right-side keys against
   * the right map, and throws on the first missing key, naming it in the message; left misses are
   * reported as Target and right misses as Source. A null assignment or a null key set is skipped,
   * and an empty assignment passes.
   */
  public void validate() throws InvalidAssignmentDataException
  {
    if (getAssignment() != null)
    {
      Set _assignmentkey = null;
      String element = null;

      _assignmentkey = getAssignment().getAllKeysOnLeftSide();

      if (_assignmentkey != null)
      {
        for (Iterator iter = _assignmentkey.iterator(); iter.hasNext();)
        {
          element = (String) iter.next();

          if (!getLeft().containsKey(element))
          {
            throw new InvalidAssignmentDataException("Target does not include left assignment key: '" + element + "'");
          }

        }
      }

      _assignmentkey = getAssignment().getAllKeysOnRightSide();

      if (_assignmentkey != null)
      {
        for (Iterator iter = _assignmentkey.iterator(); iter.hasNext();)
        {
          element = (String) iter.next();

          if (!getRight().containsKey(element))
          {
            throw new InvalidAssignmentDataException("Source does not include right assignment key: '" + element + "'");
          }

        }
      }
    }
  }

  /**
   * Fills both sides with sample elements and then adds seven links that name key strings passed
   * to the element constructors; the links are added last, after every element is stored.
   */
  public void initDemoData()
  {
    MappingElementObject my_element = null;

    // left
    my_element = new MappingElementObjectImpl("path1");
    my_element.setType(MappingContainer.LEFT);
    my_element.setPath("path1");
    my_element.setDisplayName("Pfad 1");
    my_element.setIsStructure(true);
    putLeft(my_element);

    my_element = new MappingElementObjectImpl("leftkey1");
    my_element.setType(MappingContainer.LEFT);
    my_element.setDisplayName("Erster Name L");
    my_element.setName("leftkey1name");
    my_element.setPath("path1");
    putLeft(my_element);

    my_element = new MappingElementObjectImpl("leftkey2");
    my_element.setType(MappingContainer.LEFT);
    my_element.setDisplayName("Name Zwei L");
    my_element.setName("leftkey2name");
    my_element.setPath("path1");
    putLeft(my_element);

    my_element = new MappingElementObjectImpl("leftkey3");
    my_element.setType(MappingContainer.LEFT);
    my_element.setDisplayName("Dritter Name L");
    my_element.setName("leftkey3name");

    my_element.setPath("path2.path21");
    putLeft(my_element);

    my_element = new MappingElementObjectImpl("leftkey4");
    my_element.setType(MappingContainer.LEFT);
    my_element.setDisplayName("Vierter Name L");
    my_element.setName("leftkey4name");
    my_element.setPath("path2.path22");
    putLeft(my_element);

    // This structure element is built without a key argument, so the key it is stored under comes
    // from the no-argument constructor, and no link below names it.
    my_element = new MappingElementObjectImpl();

    my_element.setType(MappingContainer.LEFT);
    my_element.setIsStructure(true);
    my_element.setDisplayName("pfad23");
    my_element.setPath("path2.path23");
    putLeft(my_element);

    my_element = new MappingElementObjectImpl("leftkey5");
    my_element.setType(MappingContainer.LEFT);
    my_element.setDisplayName("Fünfter Name L");
    my_element.setName("leftkey5name");
    my_element.setPath("path2");
    putLeft(my_element);

    my_element = new MappingElementObjectImpl("leftkey6");
    my_element.setType(MappingContainer.LEFT);
    my_element.setDisplayName("Sechster Name L");
    my_element.setName("leftkey6name");
    my_element.setPath("path3");
    putLeft(my_element);

    my_element = new MappingElementObjectImpl("leftkey7");
    my_element.setType(MappingContainer.LEFT);
    my_element.setDisplayName("Siebter Name L");
    my_element.setName("leftkey7name");
    my_element.setPath("path3");
    putLeft(my_element);

    my_element = new MappingElementObjectImpl("leftkey8");
    my_element.setType(MappingContainer.LEFT);
    my_element.setDisplayName("Achter Name L");
    my_element.setName("leftkey8name");
    my_element.setPath("path4");
    putLeft(my_element);

    my_element = new MappingElementObjectImpl("leftkey9");
    my_element.setType(MappingContainer.LEFT);
    my_element.setDisplayName("Neunter Name L");
    my_element.setName("leftkey9name");
    my_element.setPath("path4");
    putLeft(my_element);

    // right

    my_element = new MappingElementObjectImpl("rightkey1");
    my_element.setType(MappingContainer.RIGHT);
    my_element.setDisplayName("Erster Name R");
    my_element.setName("rightkey1name");
    // Most right elements get an empty path; only rightkey6 and rightkey8 to rightkey10 carry one.
    my_element.setPath("");
    putRight(my_element);

    my_element = new MappingElementObjectImpl("rightkey2");
    my_element.setType(MappingContainer.RIGHT);
    my_element.setDisplayName("Zweiter Name R");
    my_element.setName("rightkey2name");
    my_element.setPath("");
    putRight(my_element);

    my_element = new MappingElementObjectImpl("rightkey3");
    my_element.setType(MappingContainer.RIGHT);
    my_element.setDisplayName("Dritter Name R");
    my_element.setName("rightkey3name");
    my_element.setPath("");
    putRight(my_element);

    my_element = new MappingElementObjectImpl("rightkey4");
    my_element.setType(MappingContainer.RIGHT);
    my_element.setDisplayName("Vierter Name R");
    my_element.setName("rightkey4name");
    my_element.setPath("");
    putRight(my_element);

    my_element = new MappingElementObjectImpl("rightkey5");
    my_element.setType(MappingContainer.RIGHT);
    my_element.setDisplayName("Fünfter Name R");
    my_element.setName("rightkey5name");

    my_element.setPath("");
    putRight(my_element);

    my_element = new MappingElementObjectImpl("rightkey6");
    my_element.setType(MappingContainer.RIGHT);
    my_element.setDisplayName("Sechster Name R");
    my_element.setName("rightkey6name");
    my_element.setPath("right");
    putRight(my_element);

    my_element = new MappingElementObjectImpl("rightkey7");
    my_element.setType(MappingContainer.RIGHT);
    my_element.setDisplayName("Siebter Name R");
    my_element.setName("rightkey7name");
    my_element.setPath("");
    putRight(my_element);

    my_element = new MappingElementObjectImpl("rightkey8");
    my_element.setType(MappingContainer.RIGHT);
    my_element.setDisplayName("Achter Name R");
    my_element.setName("rightkey8name");
    my_element.setPath("path1");
    putRight(my_element);

    my_element = new MappingElementObjectImpl("rightkey9");
    my_element.setType(MappingContainer.RIGHT);
    my_element.setDisplayName("Neunter Name R");
    my_element.setName("rightkey9name");
    my_element.setPath("path1");
    putRight(my_element);

    my_element = new MappingElementObjectImpl("rightkey10");
    my_element.setType(MappingContainer.RIGHT);
    my_element.setDisplayName("Zehnter Name R");
    my_element.setName("rightkey10name");
    my_element.setPath("path1");
    putRight(my_element);

    // assignment

    putAssignment(new MappingElementLinkImpl("leftkey3", "rightkey5"));
    // rightkey3 is linked here and again from leftkey6 below, so it has two left partners.
    // rightkey7 to rightkey10, leftkey2 and leftkey7 get no link and stay unassigned.
    putAssignment(new MappingElementLinkImpl("leftkey1", "rightkey3"));
    putAssignment(new MappingElementLinkImpl("leftkey8", "rightkey4"));
    putAssignment(new MappingElementLinkImpl("leftkey5", "rightkey1"));
    putAssignment(new MappingElementLinkImpl("leftkey4", "rightkey6"));
    putAssignment(new MappingElementLinkImpl("leftkey9", "rightkey2"));
    putAssignment(new MappingElementLinkImpl("leftkey6", "rightkey3"));
  }

}
