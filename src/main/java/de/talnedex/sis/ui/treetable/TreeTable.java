package de.talnedex.sis.ui.treetable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * A JTable that uses a JTree as the renderer for the cells of its
 * tree column.
 */
public class TreeTable extends JTable implements MouseListener {
  /**
   * The border is looked up once, when the class loads.
   */
  protected static Border focusBorder =
    UIManager.getBorder("Table.focusCellHighlightBorder");

  protected TreeTableCellRenderer tableRenderer;

  public TreeTable() {
    this(new DefaultTreeTableModel());
  }
 
  public TreeTable(TreeTableModel model) {
    super();
    // The renderer must exist before setModel, because setModel(TreeTableModel) passes the model
    // to its tree.
    tableRenderer = new TreeTableCellRenderer(this);
    setModel(model);
    // Force the JTable and JTree to share their row selection models.
    tableRenderer.getTree().setSelectionModel(
      new DefaultTreeSelectionModel() { { setSelectionModel(listSelectionModel); } });
    // Render the tree column with the tree renderer.
    setDefaultRenderer(TreeTableModel.class, tableRenderer);
    addMouseListener(this);
  }

  public void setModel(TreeTableModel model) {
    tableRenderer.setModel(model);
    // The tree model goes to the renderer's tree. The table sees it only through the adapter,
    // which is built on that same tree.
    super.setModel(new TreeTableModelAdapter(model, tableRenderer.getTree()));
  }
  
  public void setTreeCellRenderer(TreeCellRenderer renderer) {
    tableRenderer.getTree().setCellRenderer(renderer);
  }
  
  public JTree getTree() {
    return tableRenderer.getTree();
  }

  /*
   * Returning -1 for the editing row in the tree column ensures the UI
   * never paints an editor there.
   */
  public int getEditingRow() {
    return (getColumnClass(editingColumn) == TreeTableModel.class ? -1 : editingRow);
  }

  /*
   * Toggles the expansion of the selected row on a double click in the
   * tree column.
   */
  public void mouseClicked(MouseEvent e) {
      if (e.getClickCount() > 1) {
          int row = getSelectedRow();
          
          // Only column 0 toggles, and the table row index is used directly as the tree row index.
          if (row >= 0 && getSelectedColumn() == 0) {
              if (tableRenderer.getTree().isExpanded(row))
                  tableRenderer.getTree().collapseRow(row);
              else
                  tableRenderer.getTree().expandRow(row);
          }

          // Keep the row selected in the table's selection model.
          if (row >= 0)
              setRowSelectionInterval(row, row);
      }
  }
  
  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  /**
   * A TableCellRenderer that displays a JTree.
   */
  private class TreeTableCellRenderer extends JComponent 
                           implements TableCellRenderer, LayoutManager {

    /** Last tree row that was rendered. */
    protected int visibleRow;
 
    /** Whether the rendered cell has the focus; a focus border is painted then. */
    protected boolean hasFocus;

    /** The actual tree which is being rendered. */
    private JTree tree;
 
    private JTable treeTable;
    
    private int rowHeight;

    /**
     * Creates a new TreeTableCellRenderer. 
     */
    public TreeTableCellRenderer(JTable treeTable) {
      this.treeTable = treeTable;
      tree = new JTree();
      tree.setShowsRootHandles(true);
      rowHeight = treeTable.getRowHeight();
      setOpaque(false);
      setLayout(this);
      add(tree);
    }

    public TreeTableCellRenderer(JTable treeTable, TreeModel model) {
      this(treeTable);
      setModel(model);
    }

    public void setModel(TreeModel model) {
      tree.setModel(model);
    }
  
    public JTree getTree() {
      return tree;
    }

    /**
     * Sizes the renderer so that it covers all rows of the tree.
     */
    public void setBounds(int x, int y, int w, int h) {
      // y is forced to 0 and the height covers every tree row plus one table row, for the tree's
      // offset in layoutContainer. For example, 10 rows, tree row height 32 and table row height
      // 16 give 10*32+16 = 336.
      super.setBounds(x, 0, w, (treeTable.getModel().getRowCount()*tree.getRowHeight())+rowHeight);
    }

    /**
     * Shifts the tree so that the visible row is painted in the cell,
     * then paints the focus border if the cell has the focus.
     */
    public void paint(Graphics g) {
      // This is the upward shift that centres tree row visibleRow in the cell. For example, row 3,
      // tree row height 32 and table row height 16 give 96+32-8 = 120. The tree row then starts
      // 16+96 = 112 down, so it is drawn at -8..24 and its middle falls at 8, the middle of the
      // 16-high cell.
      int deltaY = (visibleRow*tree.getRowHeight())+tree.getRowHeight() - (treeTable.getRowHeight()/2);
      g.translate(0, -deltaY);
      super.paint(g);
      // Translating back makes the focus border paint in cell coordinates.
      g.translate(0, deltaY);
      if (hasFocus) {
        // The border leaves out the intercell spacing so it stays inside the cell.
        focusBorder.paintBorder(tree, g, 0, 0, getWidth(), rowHeight - treeTable.getIntercellSpacing().height);

      }
    }

    /**
     * Sets the visibleRow property to the given <code>row</code>, adapts
     * the tree's row height and background to the table and returns the
     * renderer.
     */
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column) {
      visibleRow = row;
      this.hasFocus = hasFocus;
      // rowHeight keeps the value of the last rendered row, and setBounds, paint and
      // layoutContainer all use it.
      rowHeight = table.getRowHeight(row);
      // The tree row is twice the table row height, and the offset in paint relies on this factor.
      tree.setRowHeight(rowHeight*2);
      if (isSelected) {
        tree.setBackground(table.getSelectionBackground());
      }
      else {
        tree.setBackground(table.getBackground());
      }
      // The same component serves every cell. The state set above is what paint reads.
      return this;
    }

    public void removeLayoutComponent(Component comp) {}

    /* Places the tree one row height below the top of the renderer. */
    public void layoutContainer(Container parent) {
        // The one-row offset is covered by the extra row height in setBounds.
        tree.setBounds(0, rowHeight, parent.getWidth(), parent.getHeight());
    }

    public void addLayoutComponent(String name, Component comp) {}

    public Dimension minimumLayoutSize(Container parent) {
      // Null sizes are returned because the renderer is sized only through setBounds.
      return null;
    }

    public Dimension preferredLayoutSize(Container parent) {
      return null;
    }
  }

  /**
   * Default TreeTableModel with a single tree column.
   */
  private static class DefaultTreeTableModel extends    DefaultTreeModel implements   TreeTableModel {

        public DefaultTreeTableModel() {
            // With a null root the tree is empty until a root is set.
            super(null);
        }

        public int getColumnCount() {
            return 1;
        }

        public String getColumnName(int column) {
            return "Tree";
        }

        /**
         * Each cell's value is the node itself.
         */
        public Object getValueAt(Object node, int column) {
            return node;
        }

        public Class getColumnClass(int column) {
            return TreeTableModel.class;
        }

        public boolean isCellEditable(Object node, int column) {
            return false;
        }

        public void setValueAt(Object aValue, Object node, int column) {
        }
    }
}
