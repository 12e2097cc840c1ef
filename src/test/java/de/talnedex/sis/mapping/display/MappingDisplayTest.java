/*
 * Builds the demo mapping into a MappingDisplay and picks out its left and right MappingJTree and
 * the AssignmentJPanel between them. It lays them out at preferred size and paints the panel into
 * an image, all without a screen. Tests then read tree rows, pixel colours and the panel's list of
 * links near a point; each link's line is expected to run straight from the centre of its left row
 * to the centre of its right row. The right-click tests drive the panel's mouse listeners and menu
 * listeners by hand, and check that removing and editing go through the container's MapMaker when
 * one is set.
 */
package de.talnedex.sis.mapping.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talnedex.sis.mapping.MapMaker;
import de.talnedex.sis.mapping.MappingDisplay;
import de.talnedex.sis.mapping.item.MappingContainer;
import de.talnedex.sis.mapping.item.mappingelement.MappingElementLink;
import de.talnedex.sis.mapping.item.mappingelement.MappingElementObject;
import de.talnedex.sis.mapping.item.tree.MappingTreeNode;
import de.talnedex.sis.mapping.util.PointXY;

import java.awt.Color;
import java.awt.Component;
import java.awt.IllegalComponentStateException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The demo mapping in a MappingDisplay, laid out and painted without a screen.
 */
class MappingDisplayTest {

  static {
    // Set in a static initializer so it is in place before any test method builds a component.
    System.setProperty("java.awt.headless", "true");
  }

  private MappingContainer demo;

  private MappingJTree left;

  private MappingJTree right;

  private AssignmentJPanel panel;

  private BufferedImage image;

  @BeforeEach
  void showDemo() {
    demo = new MappingContainer();
    demo.initDemoData();
    MappingDisplay display = new MappingDisplay();
    display.setMapping(demo);
    // Only the display's direct children are searched, so the trees and the panel must sit there
    // and not inside a nested container.
    Component[] components = display.getComponents();
    for (int i = 0; i < components.length; i++) {
      if (components[i] instanceof MappingJTree) {
        MappingJTree tree = (MappingJTree) components[i];
        if (tree.isType(MappingContainer.LEFT)) {
          left = tree;
        } else if (tree.isType(MappingContainer.RIGHT)) {
          right = tree;
        }
      } else if (components[i] instanceof AssignmentJPanel) {
        panel = (AssignmentJPanel) components[i];
      }
    }
    // Without a window nothing lays the display out. Setting its preferred size and calling
    // doLayout gives the panel the non-zero width and height that paint needs, since BufferedImage
    // refuses a zero size.
    display.setSize(display.getPreferredSize());
    display.doLayout();
    paint();
  }

  private void paint() {
    // A fresh image each time, sized to the panel's current bounds. Tests call this again after
    // collapsing a branch or running a menu action, so pixels and hits reflect the change.
    image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
    panel.paint(image.getGraphics());
  }

  private static int rowCenter(MappingJTree tree, TreePath path) {
    Rectangle bounds = tree.getRowBounds(tree.getRowForPath(path));
    // Vertical middle of the row, e.g. a row at y 48 with height 16 gives 56.
    return bounds.y + bounds.height / 2;
  }

  private static int rowCenter(MappingJTree tree, String key) {
    // Looks the node up by element key and turns its array of ancestors into a TreePath for the
    // other overload.
    return rowCenter(tree, new TreePath(tree.getMappingTreeNode(key).getPath()));
  }

  private PointXY middleOf(MappingElementLink link) {
    // Midpoint of the straight line between the two row centres, e.g. rows at 40 and 120 on a
    // 200-wide panel give (100, 80). A tree row's y and the panel's y are treated as one
    // coordinate.
    return new PointXY(panel.getWidth() / 2,
        (rowCenter(left, link.getLeftKey()) + rowCenter(right, link.getRightKey())) / 2);
  }

  private MappingElementLink linkOf(String leftKey) {
    // Takes the first assignment whose left key matches; if there is none, get throws
    // NoSuchElementException.
    return (MappingElementLink) demo.getAssignment().values().stream()
        .filter(l -> ((MappingElementLink) l).getLeftKey().equals(leftKey)).findFirst().get();
  }

  private List hits(PointXY point) {
    // The panel's helper answers which links lie near the point. The leftkey8 test shows that one
    // pixel off the line still hits and 60 pixels off does not.
    return panel.getMappingJTreeDisplayHelper().getAssignment(point, 3);
  }

  private static String pathOf(MappingTreeNode node) {
    StringBuffer path = new StringBuffer();
    // E.g. nodes root, path2, sub, leaf give "path2.sub"; an element right under the root gives an
    // empty string.
    MappingTreeNode[] nodes = node.getMappingTreeNode();
    // component 0 is the root, the last one the element
    for (int i = 1; i < nodes.length - 1; i++) {
      path.append(i > 1 ? "." : "").append(nodes[i].getPathName());
    }
    return path.toString();
  }

  @Test
  void demoTreesHoldTheirElementsUnderTheirPaths() {
    // getRowCount counts only visible rows, so these counts depend on the demo data and on which
    // branches show after setMapping.
    assertEquals(17, left.getRowCount());
    assertEquals(13, right.getRowCount());
    checkElements(left, demo.getLeft().values());
    checkElements(right, demo.getRight().values());
    // structure elements take over the path node, e.g. "path1" shows as "Pfad 1"
    MappingTreeNode path1 = (MappingTreeNode) left.getPathForRow(8).getLastPathComponent();
    assertEquals("Pfad 1", path1.getDisplayName());
    assertSame(demo.getLeft().get("path1"), path1.getMappingElementObject());
  }

  private static void checkElements(MappingJTree tree, Collection elements) {
    for (Iterator iter = elements.iterator(); iter.hasNext();) {
      MappingElementObject element = (MappingElementObject) iter.next();
      // Structure elements are checked through the path node they take over. Every other element
      // must sit at a node whose ancestor names, joined with dots, equal its path, and its key is
      // the failure message.
      if (!element.isStructure()) {
        MappingTreeNode node = tree.getMappingTreeNode(element.getKey());
        assertSame(element, node.getMappingElementObject());
        assertEquals(element.getPath(), pathOf(node), element.getKey());
      }
    }
  }

  @Test
  void everyDemoAssignmentHasALineBetweenTheRowsOfItsKeys() {
    List links = new ArrayList(demo.getAssignment().values());
    assertEquals(7, links.size());
    for (Iterator iter = links.iterator(); iter.hasNext();) {
      MappingElementLink link = (MappingElementLink) iter.next();
      // Each link must be found at the midpoint of its line. The pixel checks below expect dark
      // grey at x 1 on the left key's row and at width minus 2 on the right key's row.
      assertTrue(hits(middleOf(link)).contains(link), link.toString());
      // anchors at both ends
      assertEquals(Color.darkGray.getRGB(), image.getRGB(1, rowCenter(left, link.getLeftKey())));
      assertEquals(Color.darkGray.getRGB(),
          image.getRGB(panel.getWidth() - 2, rowCenter(right, link.getRightKey())));
    }
  }

  @Test
  void collapsedBranchMovesItsLinesToTheBranchRow() {
    // Row 1 is checked by name before it is collapsed, so a change in the demo order fails here
    // rather than in the hit checks.
    TreePath path2 = left.getPathForRow(1);
    assertEquals("path2", ((MappingTreeNode) path2.getLastPathComponent()).getPathName());
    left.collapsePath(path2);
    paint();

    // With path2 collapsed, its children leftkey3 to leftkey5 have no row of their own. Their
    // lines start at the branch row instead: exactly those three links are hit at x 1, and the
    // anchor is drawn there.
    List atBranch = hits(new PointXY(1, rowCenter(left, path2)));
    for (String key : new String[] { "leftkey3", "leftkey4", "leftkey5" }) {
      assertTrue(atBranch.contains(linkOf(key)), key);
    }
    assertEquals(3, atBranch.size());
    assertEquals(Color.darkGray.getRGB(), image.getRGB(1, rowCenter(left, path2)));
  }

  @Test
  void lineFoundNearAPointOnItAndNoneFarOff() {
    MappingElementLink link = linkOf("leftkey8");
    PointXY onLine = middleOf(link);
    // One pixel below the midpoint still counts as on the line; 60 pixels below, or a point beyond
    // the panel's height, finds no link.
    assertTrue(hits(new PointXY(onLine.X, onLine.Y + 1)).contains(link));
    assertTrue(hits(new PointXY(onLine.X, onLine.Y + 60)).isEmpty());
    assertTrue(hits(new PointXY(onLine.X, panel.getHeight() + 200)).isEmpty());
  }

  /**
   * Right-click on the line of leftkey8 : rightkey4, then a menu item's listener of the panel.
   * The popup itself cannot be shown off screen; the click has registered the hits before.
   */
  private MappingElementLink rightClickAndRemove() {
    return rightClickAnd(panel.new RemoveAssignmentActionListener());
  }

  /**
   * The event is a single click with button 3 and popupTrigger set, sent to every mouse listener
   * directly because no window dispatches it. The menu listener then gets an ActionEvent whose
   * command is the link's text, and the panel is repainted.
   */
  private MappingElementLink rightClickAnd(ActionListener menuItem) {
    MappingElementLink link = linkOf("leftkey8");
    PointXY point = middleOf(link);
    MouseEvent click = new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0,
        InputEvent.BUTTON3_DOWN_MASK, point.X, point.Y, 1, true, MouseEvent.BUTTON3);
    MouseListener[] listeners = panel.getMouseListeners();
    for (int i = 0; i < listeners.length; i++) {
      try {
        listeners[i].mouseClicked(click);
      } catch (IllegalComponentStateException notOnScreen) {
        // JPopupMenu.show needs a showing invoker
      }
    }
    menuItem.actionPerformed(new ActionEvent(panel,
        ActionEvent.ACTION_PERFORMED, link.toString()));
    paint();
    return link;
  }

  private boolean isShown(MappingElementLink link) {
    // Shown means still in the assignment store and still hit at its midpoint, so a store and a
    // display that disagree both fail it.
    return demo.getAssignment().values().contains(link) && hits(middleOf(link)).contains(link);
  }

  @Test
  void loeschenWithoutMapMakerRemovesAssignmentAndLine() {
    // With no MapMaker set, removal goes ahead: the line and the left key are gone, and 6 of the 7
    // links remain.
    MappingElementLink link = rightClickAndRemove();
    assertFalse(hits(middleOf(link)).contains(link));
    assertFalse(demo.getAssignment().getAllKeysOnLeftSide().contains("leftkey8"));
    assertEquals(6, demo.getAssignment().values().size());
  }

  @Test
  void loeschenAsksTheMapMaker() {
    // A refusing MapMaker: canDelete receives the link, deleteLink is never called and the link
    // stays shown.
    RecordingMapMaker refusing = new RecordingMapMaker(false);
    demo.setMapMaker(refusing);
    MappingElementLink link = rightClickAndRemove();
    assertTrue(isShown(link));
    assertSame(link, refusing.asked);
    assertNull(refusing.deleted);

    // Because the refused link is still there to click, the approving MapMaker then sees it
    // removed and receives it in deleteLink.
    RecordingMapMaker approving = new RecordingMapMaker(true);
    demo.setMapMaker(approving);
    link = rightClickAndRemove();
    assertFalse(isShown(link));
    assertSame(link, approving.deleted);
  }

  @Test
  void bearbeitenHandsTheLinkToTheMapMaker() {
    RecordingMapMaker mapMaker = new RecordingMapMaker(false);
    demo.setMapMaker(mapMaker);
    // The edit item hands the clicked link to editLink, and the link stays shown.
    MappingElementLink link = rightClickAnd(panel.new ChangeAssignmentRuleActionListener());
    assertSame(link, mapMaker.edited);
    assertTrue(isShown(link));
  }

  /**
   * Records the last link passed to each callback and answers canDelete with the fixed approve
   * flag; a field left null shows that callback was not called.
   */
  private static class RecordingMapMaker implements MapMaker {

    private final boolean approve;

    private MappingElementLink asked;

    private MappingElementLink deleted;

    private MappingElementLink edited;

    RecordingMapMaker(boolean approve) {
      this.approve = approve;
    }

    public boolean canDelete(MappingElementLink link) {
      asked = link;
      return approve;
    }

    public void deleteLink(MappingElementLink link) {
      deleted = link;
    }

    public void editLink(MappingElementLink link) {
      edited = link;
    }
  }
}
