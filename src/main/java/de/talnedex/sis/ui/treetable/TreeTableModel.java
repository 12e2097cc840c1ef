package de.talnedex.sis.ui.treetable;

import javax.swing.tree.TreeModel;

/**
 * A TreeModel whose nodes also carry the values of the table columns.
 */
public interface TreeTableModel extends TreeModel {

  public int getColumnCount();

  public String getColumnName(int column);

  public Class getColumnClass(int column);

  public Object getValueAt(Object node, int column);

  public boolean isCellEditable(Object node, int column);

  public void setValueAt(Object aValue, Object node, int column);
}
