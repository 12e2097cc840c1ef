/*
 * Presents a TreeTableModel as a Swing table model whose rows are the rows the JTree currently
 * shows. A row index goes to the tree for its path, and the path's last node goes with the column
 * to the TreeTableModel for the cell. Column count, names and classes pass through unchanged. The
 * visible rows depend on both the expansion state and the model content, so the constructor
 * listens to both and answers every event by declaring all table data changed, which makes the
 * table ask again for rows and values.
 */
package de.talnedex.sis.ui.treetable;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * The table model of a TreeTable: one table row per visible row of the tree,
 * the columns and values taken from the TreeTableModel.
 */
public class TreeTableModelAdapter extends AbstractTableModel {
  /**
   * Must be the tree that shows treeTableModel, since row numbers are resolved against its current
   * layout.
   */
  private JTree tree;
  private TreeTableModel treeTableModel;

  public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree) {
    this.tree = tree;
    this.treeTableModel = treeTableModel;

    // Expanding or collapsing changes the visible rows.
    tree.addTreeExpansionListener(new TreeExpansionListener() {
      public void treeExpanded(TreeExpansionEvent event) {
        fireTableDataChanged();
      }
      public void treeCollapsed(TreeExpansionEvent event) {
        fireTableDataChanged();
      }
    });

    // So does every change of the tree model.
    treeTableModel.addTreeModelListener(new TreeModelListener() {
      public void treeNodesChanged(TreeModelEvent e) {
        fireTableDataChanged();
      }
      public void treeNodesInserted(TreeModelEvent e) {
        fireTableDataChanged();
      }
      public void treeNodesRemoved(TreeModelEvent e) {
        fireTableDataChanged();
      }
      public void treeStructureChanged(TreeModelEvent e) {
        fireTableDataChanged();
      }
    });
  }

  public int getColumnCount() {
    return treeTableModel.getColumnCount();
  }

  public String getColumnName(int column) {
    return treeTableModel.getColumnName(column);
  }

  public Class getColumnClass(int column) {
    return treeTableModel.getColumnClass(column);
  }

  /**
   * Counts only visible rows: collapsing a node with three visible children lowers the count by
   * three.
   */
  public int getRowCount() {
    return tree.getRowCount();
  }

  /**
   * Maps a table row to its node through the tree's current row layout; for a row outside 0 to
   * getRowCount()-1 getPathForRow returns null and this throws NullPointerException.
   */
  protected Object nodeForRow(int row) {
    return tree.getPathForRow(row).getLastPathComponent();
  }

  public Object getValueAt(int row, int column) {
    return treeTableModel.getValueAt(nodeForRow(row), column);
  }

  public boolean isCellEditable(int row, int column) {
    return treeTableModel.isCellEditable(nodeForRow(row), column);
  }

  public void setValueAt(Object value, int row, int column) {
    treeTableModel.setValueAt(value, nodeForRow(row), column);
  }
}
