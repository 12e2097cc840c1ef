/*
 * Tree node whose user object is normally a mapping element, plus a separate path name used to
 * match nodes while the tree is built. Its constructors cover the root, intermediate structure
 * nodes and nodes wrapping a given element. Its queries read the element's display name and key
 * flag. getAllChildNodes flattens the subtree to its leaves, hasMappableChildNodes searches it for
 * a keyed leaf, and isMappable checks the node itself.
 */
package de.talnedex.sis.mapping.item.tree;

import de.talnedex.sis.mapping.item.mappingelement.MappingElementObject;
import de.talnedex.sis.mapping.item.mappingelement.MappingElementObjectImpl;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * MappingTreeNodeImpl
 */
public class MappingTreeNodeImpl extends DefaultMutableTreeNode implements
        MutableTreeNode, MappingTreeNode {

    private static final long serialVersionUID = 3258416118761600817L;

    private String pathName_ = "";

    /**
     * c'tor default init with MappingElementObj("start")
     */
    public MappingTreeNodeImpl() {
        // The root starts with a structure element built from "start" and has the path name
        // "start".
        super(new MappingElementObjectImpl("start","start",true), true);
        setPathName("start");
    }

    /**
     * c'tor without MappingElementObj init with empty MappingElementObj
     * 
     * @param pathname
     */
    public MappingTreeNodeImpl(String pathname) {
        // The implicit no-argument super call already allows children. The user object is a
        // structure element named after the path name.
        super.setUserObject(new MappingElementObjectImpl(pathname,pathname, true));
        setPathName(pathname);
        super.setAllowsChildren(true);
    }

    /**
     * Konstruktor
     * 
     * @param userObject
     * @param pathname
     */
    public MappingTreeNodeImpl(MappingElementObject userObject,
            String pathname) {
        // A null element leaves the user object null, and getDisplayName then returns null.
        // Children stay allowed through the default super constructor.
        if (userObject != null) {
            super.setUserObject(userObject);
        }
        setPathName(pathname);
    }

    /**
     * Konstruktor
     * 
     * @param userObject
     * @param pathname
     * @param allowsChildren
     */
    public MappingTreeNodeImpl(MappingElementObject userObject,
            String pathname, boolean allowsChildren) {
        if(userObject!=null){
            super.setUserObject(userObject);
        }        
        setPathName(pathname);
        super.setAllowsChildren(allowsChildren);
    }

    public String getDisplayName() {
        if (getUserObject() == null)
            return null;
        if (isUserObjectAMappingElementObject()) {
            return getMappingElementObject().getDisplayName();
        } else {
            return getUserObject().toString();
        }
    }

    /**
     * isUserObjectAMappingElementObject
     * 
     * @return boolean
     */
    public boolean isUserObjectAMappingElementObject() {
        return (getUserObject() != null && getUserObject() instanceof MappingElementObject);
    }

    /**
     * getMappingElementObject
     * 
     * @return MappingElementObj oder null, wenn kein MappingElementObj
     */
    public MappingElementObject getMappingElementObject() {
        if (!isUserObjectAMappingElementObject())
            return null;
        else
            return (MappingElementObject) super.getUserObject();
    }

    public MappingTreeNode[] getMappingTreeNode() {
        // getPath runs from the root down to this node. Every entry is cast, so each node on that
        // path must implement MappingTreeNode.
        TreeNode[] _treenode = super.getPath();
        MappingTreeNode[] _retvalue = new MappingTreeNode[_treenode.length];
        for (int i = 0; i < _treenode.length; i++) {
            _retvalue[i] = (MappingTreeNode) _treenode[i];
        }

        return _retvalue;
    }

    public String getPathName() {
        return pathName_;
    }

    public void setPathName(String pathName) {
        this.pathName_ = pathName;
    }

    public List getAllChildNodes() {       
        
        List childlist = new ArrayList();
        for (int childindex = 0; childindex < getChildCount(); childindex++) {
            MappingTreeNode child = (MappingTreeNode) getChildAt(childindex);
            // A node counts as a leaf if it disallows children or has none. For example, a root
            // with A(x, y) and B yields [x, y, B].
            if (!child.getAllowsChildren() || child.getChildCount() <= 0) {
                // Blatt
                childlist.add(child);
            } else {                
                childlist.addAll(child.getAllChildNodes());
            }
        }
        return childlist;
    }

    
    public boolean hasMappableChildNodes(){
        boolean mappablechild=false;
        for (int childindex = 0; childindex < getChildCount(); childindex++) {
            MappingTreeNode child = (MappingTreeNode) getChildAt(childindex);
            // The search is depth-first. A node with children is searched recursively, and a
            // childless node counts when its element has a key. The loop stops at the first hit.
            if (child.getChildCount() > 0) {
                mappablechild=child.hasMappableChildNodes();
            } else {
                //elements without children
                if(child.getMappingElementObject()!=null && child.getMappingElementObject().isHasKey()){
                    mappablechild=true;
                }                
            }
            if(mappablechild)break;
        }
        return mappablechild;
    }
    
    public boolean isMappable(){        
        // Checks only this node's own element, not its descendants.
        return (getMappingElementObject()!=null && getMappingElementObject().isHasKey());
    }
}
