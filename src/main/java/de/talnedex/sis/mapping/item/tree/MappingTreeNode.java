/*
 * A mutable Swing tree node for the mapping trees. It gives its root-to-node path, the
 * MappingElementObject it carries, display and path names, and its child nodes; MappingTreePath
 * and MappingTreeCellRenderer cast to this type.
 */
package de.talnedex.sis.mapping.item.tree;

import de.talnedex.sis.mapping.item.mappingelement.MappingElementObject;

import java.util.List;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * MappingTreeNode, Knoten eines MappingTreeModel
 */
public interface MappingTreeNode extends MutableTreeNode {

    /**
     * Knoten von der Wurzel bis zu diesem Knoten
     */
    public TreeNode[] getPath();

    public MappingTreeNode[] getMappingTreeNode();

    public MappingElementObject getMappingElementObject();

    public String getDisplayName();

    public String getPathName();

    public List getAllChildNodes();

    public boolean hasMappableChildNodes();
}
