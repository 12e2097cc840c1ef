/*
 * Swing tree model of MappingTreeNodeImpl nodes under one root, grown from MappingTreePath objects
 * and searched by path. buildModel walks a path from the root, reuses or creates the nodes along
 * it, then attaches or appends the path's element object. getSubTree and getMappingTreeNode only
 * search, matching display names component by component. Every insertion goes through
 * insertNodeInto, which notifies listeners.
 */
package de.talnedex.sis.mapping.item.tree;

import de.talnedex.sis.mapping.debug.Logger;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class MappingTreeModel extends DefaultTreeModel implements TreeModel {

    private static final long serialVersionUID = 3258129137502925108L;

    public MappingTreeModel() {
        // With asksAllowsChildren true, a node counts as a leaf by its allowsChildren flag rather
        // than by having no children, so an empty structure node still shows as a folder.
        super(new MappingTreeNodeImpl(), true);        
    }


    /**
     * getSubTree
     * @param path
     * @return MappingTreeNode Objekt oder null, wenn Pfad so nicht im Tree zu finden ist.
     */
    public MappingTreeNode getSubTree(MappingTreePath path) {
        // Component 0 must match the root's display name. Otherwise null is returned without
        // searching.
        String pathRoot = path.getPathComponent(0).toString();
        String treeRoot = ((MappingTreeNodeImpl)getRoot()).getDisplayName();
        if (pathRoot.equals(treeRoot)) {
            return findSubTree(path, (MappingTreeNodeImpl) getRoot(), 0);
        }
        return null;
    }
    
    public MappingTreeNode getMappingTreeNode(TreePath path) {
        String pathRoot = path.getPathComponent(0).toString();
        String treeRoot = ((MappingTreeNodeImpl)getRoot()).getDisplayName();
        if (pathRoot.equals(treeRoot)) {
            return findSubTree(path, (MappingTreeNodeImpl) getRoot(), 0);
        }
        return null;
    }
    
    /**
     * buildModel
     * @param path
     */
    public void buildModel(MappingTreePath path) {
        if(path==null)return;
        MappingTreeNode _activNode = (MappingTreeNodeImpl)getRoot();
        MappingTreeNode _childNode = null;
        String _subpath = null;
        // Index 0 stands for the root itself, so the walk starts at 1. A path of count 3 visits
        // subpaths 1 and 2 and creates any node that is missing.
        for (int pidx = 1; pidx < path.getPathCount(); pidx++) {
            _subpath = path.getSubPath(pidx);
            _childNode = getChild(_activNode, _subpath);
            if (_childNode == null) {                               
                _childNode = new MappingTreeNodeImpl(_subpath);
                insertNodeInto(_childNode, _activNode, _activNode
                        .getChildCount());
            }
            _activNode = _childNode;

        }
        //Wenn letzter Knoten der Struktur-key ist, dann übernehme MappingElementObj nur als UserObj
        if(path.getMappingElementObject().isStructure()){
            _activNode.setUserObject(path.getMappingElementObject());
        }
        else {            
             _childNode = new MappingTreeNodeImpl(path.getMappingElementObject(),path.getMappingElementObject().getKey(), false);
             insertNodeInto(_childNode, _activNode, _activNode.getChildCount());
        }
    }

    /**
     * findNode im parent ab Standpunkt start
     * @param startNode
     * @param path
     * @return me or null
     */
    private MappingTreeNode getChild(MappingTreeNode startNode, String path) {
        
        //zum suchen, wenn parent nach child
        if(startNode.getChildCount()==0)return null;
        
        for(int i=0;i<startNode.getChildCount();i++){
            MappingTreeNode child = (MappingTreeNodeImpl)startNode.getChildAt(i);
            // Children are matched here by path name, while findSubTree matches them by display
            // name.
            if(child.getPathName().equals(path))return child;
        }
        
        return null;
    }

    private MappingTreeNode findSubTree(TreePath searchPath, MappingTreeNode startNode, int elNumber) {
        // Recursion ends at the last path component. The first child whose display name matches
        // the next component is followed, and null means no child matched.
        if (elNumber == searchPath.getPathCount()-1) {
            return startNode;
        }
        String nextPath = searchPath.getPathComponent(elNumber + 1).toString();
        for (int i = 0; i < startNode.getChildCount(); i++) {
            MappingTreeNode child = (MappingTreeNode)startNode.getChildAt(i);
            if (child.getDisplayName().equals(nextPath)) {
                return findSubTree(searchPath, child, elNumber + 1);
            }
        }
        return null;
    }
    
    /**
     * insertNodeInto
     * @param newChild
     * @param parent
     * @param index
     */
    public void insertNodeInto(MutableTreeNode newChild,
            MutableTreeNode parent, int index) {
        // A node already under this parent is only logged, so repeated calls cannot insert it
        // twice.
        if (parent.getIndex(newChild) >= 0) {
            Logger.getInstance().debug(this,
                "child(" + newChild.toString() + ") existiert bereits unter parent("
                    + parent.toString() + ")");            
            return;
        }

        parent.insert(newChild, index);
        int[] newIndexs = new int[1];
        newIndexs[0] = index;
        // nodesWereInserted fires the insertion event that listeners need in order to show the new
        // child.
        nodesWereInserted(parent, newIndexs);
    }

}
