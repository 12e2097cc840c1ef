/*
 * Exercises TreeTable in headless mode, first with its default model and then with a caller's
 * two-column TreeTableModel. It checks that table rows follow the tree's visible rows and that
 * column 0 returns the node itself. It also checks that edits in column 1 reach the model, that
 * nodes inserted through the model add rows, and that a double click on a row toggles its node.
 * ValueModel keeps column-1 values in a map keyed by node.
 */
package de.talnedex.sis.ui.treetable;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TreeTableTest {

	/** The caller's model: the tree column and a "Wert" column kept per node. */
	static class ValueModel extends DefaultTreeModel implements TreeTableModel {
		/**
		 * Holds the column-1 value of each node; a node never set gives null.
		 */
		final Map<Object, Object> values = new HashMap<Object, Object>();

		ValueModel(DefaultMutableTreeNode root) {
			super(root);
		}

		public int getColumnCount() { return 2; }
		public String getColumnName(int column) { return column == 0 ? "Name" : "Wert"; }
		public Class getColumnClass(int column) { return column == 0 ? TreeTableModel.class : Object.class; }
		public Object getValueAt(Object node, int column) { return column == 0 ? node : values.get(node); }
		public boolean isCellEditable(Object node, int column) { return column == 1; }
		public void setValueAt(Object value, Object node, int column) { values.put(node, value); }
	}

	@BeforeAll
	static void headless() {
		// Runs before any table is built, since AWT reads this property when it sets up its
		// toolkit.
		System.setProperty("java.awt.headless", "true");
	}

	private static DefaultMutableTreeNode tree() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		root.add(new DefaultMutableTreeNode("a"));
		root.add(new DefaultMutableTreeNode("b"));
		return root;
	}

	/**
	 * Selects the row, confirms the table listens to its own mouse events, then calls mouseClicked
	 * directly with a click count of 2 at point (5,5).
	 */
	private static void doubleClick(TreeTable table, int row) {
		table.changeSelection(row, 0, false, false);
		assertTrue(Arrays.asList(table.getMouseListeners()).contains(table));
		table.mouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
	}

	@Test
	void defaultModelShowsTheTreeNodesInOneColumn() {
		TreeTable table = new TreeTable();
		assertEquals(0, table.getRowCount());
		assertEquals(1, table.getColumnCount());
		assertEquals("Tree", table.getColumnName(0));
		assertEquals(TreeTableModel.class, table.getColumnClass(0));

		DefaultMutableTreeNode root = tree();
		((DefaultTreeModel)table.getTree().getModel()).setRoot(root);
		// With the root collapsed, only the root itself stays visible, giving one row.
		table.getTree().collapseRow(0);
		assertEquals(1, table.getRowCount());
		assertSame(root, table.getValueAt(0, 0));
		assertFalse(table.isCellEditable(0, 0));
		assertEquals(-1, table.getEditingRow());
	}

	@Test
	void ownModelGivesColumnsAndValuesAndDoubleClickToggles() {
		DefaultMutableTreeNode root = tree();
		ValueModel model = new ValueModel(root);
		TreeTable table = new TreeTable(model);
		table.getTree().collapseRow(0);
		assertEquals(1, table.getRowCount());
		assertEquals(2, table.getColumnCount());
		assertEquals("Wert", table.getColumnName(1));

		// Expanding the root shows children a and b as rows 1 and 2, while the selection stays on
		// row 0.
		doubleClick(table, 0);
		assertTrue(table.getTree().isExpanded(0));
		assertEquals(3, table.getRowCount());
		assertEquals(0, table.getSelectedRow());
		assertSame(root.getChildAt(1), table.getValueAt(2, 0));

		assertTrue(table.isCellEditable(2, 1));
		table.setValueAt("42", 2, 1);
		assertEquals("42", model.values.get(root.getChildAt(1)));
		assertEquals("42", table.getValueAt(2, 1));

		// The model fires an insert event that the table follows, so child c becomes a fourth row.
		model.insertNodeInto(new DefaultMutableTreeNode("c"), root, 2);
		assertEquals(4, table.getRowCount());

		// A second double click on the expanded root collapses it back to one row.
		doubleClick(table, 0);
		assertFalse(table.getTree().isExpanded(0));
		assertEquals(1, table.getRowCount());
	}
}
