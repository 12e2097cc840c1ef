/*
 * An element with a name, a separate display name and an attached user object of any type, each of
 * which can be read and set.
 */
package de.talnedex.sis.mapping.item.mappingelement;

public interface MappingElement {

    public String getName();

    public void setName(String name);

    public String getDisplayName();

    public void setDisplayName(String displayName);

    public Object getUserObject();

    public void setUserObject(Object userObject);
}
