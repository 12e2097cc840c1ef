package de.talnedex.sis.mapping.display.helper;

import de.talnedex.sis.mapping.display.MappingJTree;
import de.talnedex.sis.mapping.item.MappingContainer;
import de.talnedex.sis.mapping.item.mappingelement.MappingElementLink;
import de.talnedex.sis.mapping.util.MathHelper;
import de.talnedex.sis.mapping.util.PointXY;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Works out where the assignments of a mapping run between a left and a right MappingJTree and
 * paints them as lines from x=0 to the assignment width. The trees must share their top edge with
 * the painted area, so a tree row's y is used as it is.
 */
public class MappingJTreeDisplayHelper {

  private static final int ANCHOR_SIZE = 6;

  private MappingJTree leftTree_ = null;

  private MappingJTree rightTree_ = null;

  private MappingContainer mapping_ = null;

  private int assignmentWidth_ = 0;

  /**
   * The stored line coordinates are recomputed on next use while this is set.
   */
  private boolean refreshAssignmentCoordinates_ = true;

  /**
   * One AssignmentLine per assignment whose two keys have a row.
   */
  private List assignmentLines_ = new ArrayList();

  public MappingJTreeDisplayHelper(MappingJTree leftTree, MappingJTree rightTree,
      MappingContainer mapping) {
    leftTree_ = leftTree;
    rightTree_ = rightTree;
    mapping_ = mapping;
  }

  /**
   * A changed width moves the right ends, so the coordinates are recomputed.
   */
  public void setAssignmentWidth(int assignmentWidth) {
    if (assignmentWidth != assignmentWidth_) {
      assignmentWidth_ = assignmentWidth;
      refreshAssignmentCoordinates_ = true;
    }
  }

  public void setRefreshAssignmentCoordinates(boolean refresh) {
    refreshAssignmentCoordinates_ = refresh;
  }

  public MappingContainer getMapping() {
    return mapping_;
  }

  public void paintAssignments(Graphics g) {
    g.setColor(Color.blue);
    Iterator iter = getAssignmentLines().iterator();
    while (iter.hasNext()) {
      AssignmentLine line = (AssignmentLine) iter.next();
      g.drawLine(line.left_.X, line.left_.Y, line.right_.X, line.right_.Y);
    }
  }

  public void paintAnchors(Graphics g) {
    g.setColor(Color.darkGray);
    Iterator iter = getAssignmentLines().iterator();
    while (iter.hasNext()) {
      AssignmentLine line = (AssignmentLine) iter.next();
      g.fillRect(line.left_.X, line.left_.Y - ANCHOR_SIZE / 2, ANCHOR_SIZE, ANCHOR_SIZE);
      g.fillRect(line.right_.X - ANCHOR_SIZE + 1, line.right_.Y - ANCHOR_SIZE / 2, ANCHOR_SIZE,
          ANCHOR_SIZE);
    }
  }

  /**
   * @return the MappingElementLinks whose line lies within maxDistance of point (MathHelper.isInRange)
   */
  public List getAssignment(PointXY point, int maxDistance) {
    List hits = new ArrayList();
    Iterator iter = getAssignmentLines().iterator();
    while (iter.hasNext()) {
      AssignmentLine line = (AssignmentLine) iter.next();
      if (MathHelper.isInRange(line.left_, line.right_, point, maxDistance)) {
        hits.add(line.link_);
      }
    }
    return hits;
  }

  private List getAssignmentLines() {
    if (refreshAssignmentCoordinates_) {
      // keys inside a collapsed branch get the branch's row from getIndexForKeys
      Map leftRows = leftTree_.getIndexForKeys();
      Map rightRows = rightTree_.getIndexForKeys();
      List lines = new ArrayList();
      Iterator iter = mapping_.getAssignment().values().iterator();
      while (iter.hasNext()) {
        MappingElementLink link = (MappingElementLink) iter.next();
        Integer leftRow = (Integer) leftRows.get(link.getLeftKey());
        Integer rightRow = (Integer) rightRows.get(link.getRightKey());
        if (leftRow != null && rightRow != null) {
          lines.add(new AssignmentLine(link, new PointXY(0, getRowCenter(leftTree_, leftRow
              .intValue())), new PointXY(assignmentWidth_ - 1, getRowCenter(rightTree_, rightRow
              .intValue()))));
        }
      }
      assignmentLines_ = lines;
      refreshAssignmentCoordinates_ = false;
    }
    return assignmentLines_;
  }

  private int getRowCenter(MappingJTree tree, int row) {
    Rectangle bounds = tree.getRowBounds(row);
    return bounds.y + bounds.height / 2;
  }

  private static class AssignmentLine {

    private final MappingElementLink link_;

    private final PointXY left_;

    private final PointXY right_;

    AssignmentLine(MappingElementLink link, PointXY left, PointXY right) {
      link_ = link;
      left_ = left;
      right_ = right;
    }
  }
}
