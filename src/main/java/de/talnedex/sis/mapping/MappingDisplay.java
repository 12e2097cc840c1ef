package de.talnedex.sis.mapping;

import de.talnedex.sis.mapping.display.AssignmentJPanel;
import de.talnedex.sis.mapping.display.MappingJTree;
import de.talnedex.sis.mapping.display.helper.MappingJTreeDisplayHelper;
import de.talnedex.sis.mapping.item.MappingContainer;
import de.talnedex.sis.mapping.item.mappingelement.MappingElementObject;
import de.talnedex.sis.mapping.item.tree.MappingTreeNode;
import de.talnedex.sis.mapping.item.tree.MappingTreeNodeImpl;
import de.talnedex.sis.mapping.item.tree.MappingTreePath;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

/**
 * Shows the left elements of a mapping as one MappingJTree and the right elements as another, with
 * an AssignmentJPanel between them drawing the assignments.
 */
public class MappingDisplay extends JPanel {

  private static final long serialVersionUID = 1L;

  private static final int ASSIGNMENT_WIDTH = 160;

  public MappingDisplay() {
    // BorderLayout gives the trees and the panel the same top edge, as the helper expects.
    super(new BorderLayout());
  }

  public void setMapping(MappingContainer mapping) {
    removeAll();
    MappingJTree leftTree = buildTree(mapping.getLeft().values(), MappingContainer.LEFT);
    MappingJTree rightTree = buildTree(mapping.getRight().values(), MappingContainer.RIGHT);
    final AssignmentJPanel assignmentPanel = new AssignmentJPanel(new MappingJTreeDisplayHelper(
        leftTree, rightTree, mapping));
    assignmentPanel.setPreferredSize(new Dimension(ASSIGNMENT_WIDTH, 0));

    // lines follow when a tree is expanded or collapsed
    TreeExpansionListener expansionListener = new TreeExpansionListener() {

      public void treeExpanded(TreeExpansionEvent event) {
        assignmentPanel.getMappingJTreeDisplayHelper().setRefreshAssignmentCoordinates(true);
        assignmentPanel.repaint();
      }

      public void treeCollapsed(TreeExpansionEvent event) {
        treeExpanded(event);
      }
    };
    leftTree.addTreeExpansionListener(expansionListener);
    rightTree.addTreeExpansionListener(expansionListener);

    add(leftTree, BorderLayout.WEST);
    add(assignmentPanel, BorderLayout.CENTER);
    add(rightTree, BorderLayout.EAST);
    revalidate();
    repaint();
  }

  private MappingJTree buildTree(Collection elements, int type) {
    MappingTreePath[] treepath = new MappingTreePath[elements.size()];
    int pidx = 0;
    for (Iterator iter = elements.iterator(); iter.hasNext();) {
      treepath[pidx++] = buildTreePath((MappingElementObject) iter.next());
    }
    MappingJTree tree = new MappingJTree(treepath);
    tree.setType(type);
    tree.expandAll();
    return tree;
  }

  /**
   * Root, then one node per part of the element's dotted path; the last node carries the element
   * (for an empty path that is the root).
   */
  private MappingTreePath buildTreePath(MappingElementObject element) {
    String[] subpath = (element.getPath() == null || element.getPath().length() == 0)
        ? new String[0] : element.getPath().split("\\.");
    MappingTreeNode[] nodes = new MappingTreeNode[subpath.length + 1];
    nodes[0] = new MappingTreeNodeImpl();
    for (int i = 0; i < subpath.length; i++) {
      nodes[i + 1] = new MappingTreeNodeImpl(subpath[i]);
    }
    nodes[subpath.length] = new MappingTreeNodeImpl(element, nodes[subpath.length].getPathName());
    return new MappingTreePath(nodes);
  }
}
