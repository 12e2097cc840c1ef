/*
 * Abstract base for mapping elements that holds a name, a display name and one arbitrary attached
 * object, with a getter and setter for each. Subclasses inherit the display name as their string
 * form and a shallow clone.
 */
package de.talnedex.sis.mapping.item.mappingelement;

public abstract class MappingElementImpl implements MappingElement, Cloneable {
    protected String name_=""; 
    protected String displayName_="";
    protected Object rule_=null;
    
    public String getDisplayName(){                
        return displayName_;
    }

    public String getName(){                
        return name_;
    }

    public void setDisplayName(String displayName){                
        this.displayName_ = displayName;
    }

    public void setName(String name){                
        this.name_ = name;
    }

    public Object getUserObject() {
        return rule_;
    }

    public void setUserObject(Object rule) {
        rule_ = rule;
    }        
    
    /**
     * The string form is the display name, which is an empty string until it is set.
     */
    public String toString() {
        return this.displayName_;
    }    

    /**
     * Object.clone copies fields shallowly, so the clone shares the same attached object.
     * Implementing Cloneable keeps this call from throwing.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }    
}/* end of class MappingElementImpl */
