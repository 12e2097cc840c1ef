package de.talnedex.sis.mapping.item.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.talnedex.sis.mapping.item.mappingelement.MappingElementObject;
import de.talnedex.sis.mapping.item.mappingelement.MappingElementObjectImpl;

import org.junit.jupiter.api.Test;

class MappingTreeModelTest {

  /**
   * Root, one node per path part, the last component carrying the element.
   */
  private static MappingTreePath pathFor(MappingElementObject element, String... parts) {
    MappingTreeNode[] nodes = new MappingTreeNode[parts.length + 1];
    nodes[0] = new MappingTreeNodeImpl();
    for (int i = 0; i < parts.length; i++) {
      nodes[i + 1] = new MappingTreeNodeImpl(parts[i]);
    }
    nodes[parts.length] = new MappingTreeNodeImpl(element, nodes[parts.length].getPathName());
    return new MappingTreePath(nodes);
  }

  private static MappingElementObject element(String key, boolean structure) {
    MappingElementObject element = new MappingElementObjectImpl(key);
    element.setDisplayName(key.toUpperCase());
    element.setIsStructure(structure);
    return element;
  }

  private static MappingTreeNode child(Object parent, int index) {
    return (MappingTreeNode) ((MappingTreeNode) parent).getChildAt(index);
  }

  @Test
  void buildModelSharesPathPrefixesAndPlacesElementsBelowThem() {
    MappingTreeModel model = new MappingTreeModel();
    MappingElementObject a = element("a", false);
    MappingElementObject b = element("b", false);
    MappingElementObject c = element("c", false);
    model.buildModel(pathFor(a, "p", "q"));
    model.buildModel(pathFor(b, "p", "q"));
    model.buildModel(pathFor(c, "p", "r"));

    MappingTreeNode root = (MappingTreeNode) model.getRoot();
    assertEquals(1, root.getChildCount());
    MappingTreeNode p = child(root, 0);
    assertEquals("p", p.getDisplayName());
    assertEquals(2, p.getChildCount());
    MappingTreeNode q = child(p, 0);
    assertEquals("q", q.getPathName());
    assertSame(a, child(q, 0).getMappingElementObject());
    assertSame(b, child(q, 1).getMappingElementObject());
    assertEquals("a", child(q, 0).getPathName());
    assertEquals(true, model.isLeaf(child(q, 0)));
    assertSame(c, child(child(p, 1), 0).getMappingElementObject());
    assertEquals(3, root.getAllChildNodes().size());
  }

  @Test
  void structureElementTakesOverItsPathNode() {
    MappingTreeModel model = new MappingTreeModel();
    MappingElementObject inner = element("x", false);
    MappingElementObject structure = element("q", true);
    model.buildModel(pathFor(inner, "p", "q"));
    model.buildModel(pathFor(structure, "p", "q"));

    MappingTreeNode q = child(child(model.getRoot(), 0), 0);
    assertSame(structure, q.getMappingElementObject());
    assertEquals("Q", q.getDisplayName());
    assertEquals(1, q.getChildCount());
    assertSame(inner, child(q, 0).getMappingElementObject());
  }

  @Test
  void emptyPathPutsTheElementBelowTheRoot() {
    MappingTreeModel model = new MappingTreeModel();
    MappingElementObject top = element("top", false);
    model.buildModel(pathFor(top));

    MappingTreeNode root = (MappingTreeNode) model.getRoot();
    assertEquals("start", root.getDisplayName());
    assertEquals(1, root.getChildCount());
    assertSame(top, child(root, 0).getMappingElementObject());
  }
}
