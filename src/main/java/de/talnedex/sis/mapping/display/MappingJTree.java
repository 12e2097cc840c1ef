/*
 * JTree over a MappingTreeModel whose nodes carry MappingElementObjects with optional keys,
 * translating between those keys and nodes or display rows. buildTreeModel merges an array of
 * MappingTreePath into one model, and getIndexForKeys maps each key to the row where it is drawn.
 * The lookup, removal and selection methods each walk the tree recursively from the root. Removing
 * nodes sets a flag that only setModel clears. Painting adds dotted light-gray lines at the row
 * boundaries.
 */
package de.talnedex.sis.mapping.display;

import de.talnedex.sis.mapping.debug.Logger;
import de.talnedex.sis.mapping.item.tree.MappingTreeModel;
import de.talnedex.sis.mapping.item.tree.MappingTreeNode;
import de.talnedex.sis.mapping.item.tree.MappingTreePath;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class MappingJTree extends JTree {

  private static final long serialVersionUID = 3690757276252320819L;

  /**
   * A dash array of 1 gives 1-pixel dashes with 1-pixel gaps, which draws a dotted line.
   */
  private static final BasicStroke dotStroke = new BasicStroke(1, BasicStroke.CAP_BUTT,
      BasicStroke.JOIN_MITER, 10, new float[] { 1f }, 0);

  /**
   * Integer tag set by callers; this class only stores and compares it.
   */
  private int treeType_ = 0;

  private boolean hasRemovedElements_ = false;

  public MappingJTree(MappingTreeModel newModel) {
    super(newModel);
    setCellRenderer(new MappingTreeCellRenderer());
    setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
    setShowsRootHandles(true);
  }

  public MappingJTree(MappingTreePath[] treepath) {
    this(buildTreeModel(treepath));
  }

  public void expandNode(MappingTreeNode expandNode) {
    expandPath(new TreePath(expandNode.getPath()));
    // Recurses into every child, so the whole subtree ends up expanded, not just this node.
    if (expandNode.getAllowsChildren() && expandNode.getChildCount() >= 0) {
      Enumeration e = expandNode.children();
      while (e.hasMoreElements()) {
        expandNode((MappingTreeNode) e.nextElement());
      }
    }
  }

  /**
   * Removal goes through the model so the view is notified; the flag then stays set until
   * setModel(MappingTreeModel) is called.
   */
  public void remove(MappingTreeNode treenode) {
    if (treenode == null) {
      return;
    }
    ((MappingTreeModel) getModel()).removeNodeFromParent(treenode);
    hasRemovedElements_ = true;
  }

  public void remove(List keys) {
    if (keys == null || keys.size() < 1) {
      return;
    }
    // Only leaves with a matching key are found, so an inner node whose key is listed is not
    // removed.
    Iterator iter = getMappingTreeNode(keys).iterator();
    while (iter.hasNext()) {
      remove((MappingTreeNode) iter.next());
    }
  }

  public void expandAll() {
    expandNode((MappingTreeNode) getModel().getRoot());
  }

  /**
   * This overloads rather than overrides JTree.setModel, so the flag is reset only when the
   * argument's static type is MappingTreeModel.
   */
  public void setModel(MappingTreeModel newModel) {
    super.setModel(newModel);
    hasRemovedElements_ = false;
  }

  /**
   * selectChildNodes removes each key it selects from the caller's list, so only the first node
   * with a given key in depth-first order is selected, and the list is left holding the unmatched
   * keys.
   */
  public void selectNodes(List assignedkeys) {
    selectChildNodes((MappingTreeNode) getModel().getRoot(), assignedkeys);
  }

  /**************************************************************************************
   * 
   * Ab hier Statische Klassen und Methoden und Interne Klassen und Methoden
   * 
   **************************************************************************************/

  public final synchronized static MappingTreeModel buildTreeModel(MappingTreePath[] treepath) {
    // Each path is added to the same model in array order, and a null array yields an empty model.
    MappingTreeModel treemodel = new MappingTreeModel();

    if (treepath != null) {
      for (int pidx = 0; pidx < treepath.length; pidx++) {
        treemodel.buildModel(treepath[pidx]);
        Logger.getInstance().log(Logger.DEBUG, "build TreeModel",
            " for: " + treepath[pidx].toString());
      }
    }

    return treemodel;
  }

  /**
   * Returns key to row; defaultrownum is the row of the nearest visible ancestor, passed down so
   * that hidden descendants reuse it.
   */
  private Map getChildRows(MappingTreeNode actualnode, int defaultrownum) {
    Map _keyindex = new HashMap();
    int newdefaultrownum = defaultrownum;

    MappingTreeNode[] nodes = actualnode.getMappingTreeNode();
    MappingTreePath path = new MappingTreePath(nodes);

    // hidden nodes inherit the row of their nearest visible ancestor; JTree counts the root as
    // visible even when it is hidden
    if (isVisible(path) && (isRootVisible() || path.getParentPath() != null)) {
      newdefaultrownum = getRowForPath(path);
    }

    // For example, if a collapsed node sits at row 3, every key beneath it maps to 3, so its
    // assignment lines attach to that visible row.
    if (actualnode.getMappingElementObject().isHasKey()) {
      _keyindex.put(actualnode.getMappingElementObject().getKey(), new Integer(newdefaultrownum));
    }

    if (!actualnode.isLeaf() && actualnode.getChildCount() > 0) {
      Enumeration childs = actualnode.children();
      while (childs.hasMoreElements()) {
        MappingTreeNode c = (MappingTreeNode) childs.nextElement();
        // Later entries overwrite earlier ones, so a child's key replaces the same key from its
        // parent or from an earlier sibling.
        _keyindex.putAll(getChildRows(c, newdefaultrownum));
      }
    }
    return _keyindex;
  }

  /**
   * Returns null for an empty key list, whereas the String variant returns null when nothing
   * matches.
   */
  public List getMappingTreeNode(List key) {
    if (key == null || key.size() < 1) {
      return null;
    }
    return getMappingTreeNodes((MappingTreeNode) getModel().getRoot(), key);
  }

  public MappingTreeNode getMappingTreeNode(String key) {
    if (key == null || key.equals("")) {
      return null;
    }
    List keylist = new ArrayList();
    keylist.add(key);
    List nodes = getMappingTreeNodes((MappingTreeNode) getModel().getRoot(), keylist);
    if (nodes.size() > 0) {
      return (MappingTreeNode) nodes.get(0);
    }
    return null;
  }

  private List getMappingTreeNodes(MappingTreeNode actualnode, List searchkey) {
    List _nodelist = new ArrayList();

    // Only leaves can match here, unlike selectChildNodes, which also matches inner nodes.
    if (actualnode.isLeaf() && actualnode.getMappingElementObject().isHasKey()
        && searchkey.contains(actualnode.getMappingElementObject().getKey())) {
      _nodelist.add(actualnode);
    }

    if (!actualnode.isLeaf() && actualnode.getChildCount() > 0) {
      Enumeration childs = actualnode.children();
      while (childs.hasMoreElements()) {
        MappingTreeNode c = (MappingTreeNode) childs.nextElement();

        _nodelist.addAll(getMappingTreeNodes(c, searchkey));
      }
    }
    return _nodelist;
  }

  private void selectChildNodes(MappingTreeNode actualnode, List assignedkeys) {
    MappingTreeNode[] nodes = actualnode.getMappingTreeNode();
    MappingTreePath path = new MappingTreePath(nodes);

    if (actualnode.getMappingElementObject().isHasKey()
        && assignedkeys.contains(actualnode.getMappingElementObject().getKey())) {
      addSelectionPath(path);
      assignedkeys.remove(actualnode.getMappingElementObject().getKey());
    }

    if (!actualnode.isLeaf() && actualnode.getChildCount() > 0) {
      Enumeration childs = actualnode.children();
      while (childs.hasMoreElements()) {
        MappingTreeNode c = (MappingTreeNode) childs.nextElement();
        selectChildNodes(c, assignedkeys);
      }
    }
  }

  public Map getIndexForKeys() {
    // The root starts at row 0, which a hidden root keeps.
    return getChildRows((MappingTreeNode) getModel().getRoot(), 0);
  }

  public void setType(int type) {
    treeType_ = type;
  }

  public int getType() {
    return treeType_;
  }

  public boolean hasRemovedElements() {
    return hasRemovedElements_;
  }

  public boolean isType(int type) {
    return treeType_ == type;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);

    // Keeps the current stroke so it can be restored after the dotted lines and later painting
    // stays solid.
    Stroke stroke = ((Graphics2D) g).getStroke();

    // dotted separator lines between the rows
    ((Graphics2D) g).setStroke(dotStroke);
    g.setColor(Color.lightGray);

    int rows = getRowCount();
    int y = 0;
    // The loop runs rows + 1 times, so there is a line above the first row and one below the last;
    // for example, 3 rows of height 18 give lines at y 0, 18, 36 and 54.
    for (int i = 0; i <= rows; i++) {
      g.drawLine(0, y, getWidth(), y);
      y += getRowHeight();
    }
    ((Graphics2D) g).setStroke(stroke);
  }

}
