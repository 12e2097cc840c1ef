/*
 * Renders tree cells by letting DefaultTreeCellRenderer set up the label first, then replacing its
 * text for MappingTreeNode values with the display name, or with the path name when the display
 * name is null or empty.
 */
package de.talnedex.sis.mapping.display;

import de.talnedex.sis.mapping.item.tree.MappingTreeNode;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a node by its display name, or by its path name where it has none.
 */
public class MappingTreeCellRenderer extends DefaultTreeCellRenderer {

  private static final long serialVersionUID = 1L;

  public MappingTreeCellRenderer() {
    super();
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
      boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // This runs first so the superclass has prepared the label before the text is overridden;
    // values that are not MappingTreeNodes keep the superclass text.
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    if (value instanceof MappingTreeNode) {
      MappingTreeNode node = (MappingTreeNode) value;
      if (node.getDisplayName() != null && node.getDisplayName().length() > 0) {
        setText(node.getDisplayName());
      } else {
        setText(node.getPathName());
      }
    }
    return this;
  }
}
