package de.talnedex.sis.mapping.item.tree;

import de.talnedex.sis.mapping.item.mappingelement.MappingElementObject;

import javax.swing.tree.TreePath;

/**
 * TreePath of MappingTreeNodes. Component 0 stands for the root, the following components name the
 * path; the last component carries the element.
 */
public class MappingTreePath extends TreePath {

    private static final long serialVersionUID = 1L;

    public MappingTreePath(MappingTreeNode[] path) {
        super(path);
    }

    /**
     * getSubPath
     * @param index
     * @return path name of component index
     */
    public String getSubPath(int index) {
        return ((MappingTreeNode) getPathComponent(index)).getPathName();
    }

    public MappingElementObject getMappingElementObject() {
        return ((MappingTreeNode) getLastPathComponent()).getMappingElementObject();
    }
}
