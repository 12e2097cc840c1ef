/*
 * Chain of elements set once at construction, from an element up to a root built with the
 * one-argument constructor. toString renders it as dot-joined labels: a field set instance appears
 * as "setName(instanceName)", groups and fields by their name, e.g. "Pos(A).Items.Price". Elements
 * of any other type add no label.
 */
package de.talnedex.sis.csv.filter;

public class FilterPath {
	private FilterPath parent;
	private Object element;
    
    public FilterPath(Object root) {
        this(null,root);
    }
    
    public FilterPath(FilterPath parent, Object element) {
		this.parent = parent;
		this.element = element;
	}
    
    public FilterPath getParent() {
        return parent;
    }
    
    public Object getElement() {
		return element;
	}
    
    public String toString() {
    	StringBuffer buffer = new StringBuffer();
    	if (parent != null) {
    		buffer.append(parent.toString());
    	}
    	if (buffer.length() > 0) {
    		buffer.append(".");
    	}
    	if (element instanceof FilterFieldSetInstance) {
    		FilterFieldSetInstance fieldSetInstance = (FilterFieldSetInstance)element;
    		buffer.append(fieldSetInstance.getFieldSet().getName());
    		buffer.append('(');
    		buffer.append(fieldSetInstance.getName());
    		buffer.append(')');
    	}
    	else if (element instanceof FilterFieldGroup) {
    		FilterFieldGroup fieldGroup = (FilterFieldGroup)element;
    		buffer.append(fieldGroup.getName());
    	}
    	else if (element instanceof FilterField) {
    		FilterField field = (FilterField)element;
    		buffer.append(field.getName());
    	}
    	return buffer.toString();
    }
}
