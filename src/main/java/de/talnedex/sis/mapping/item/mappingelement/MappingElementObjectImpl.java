package de.talnedex.sis.mapping.item.mappingelement;

public class MappingElementObjectImpl extends MappingElementImpl implements
        MappingElementObject {

    /**
     * "" means no key, so the element cannot be assigned.
     */
    protected String key_ = "";

    protected String path_ = "";

    protected boolean structure_ = false;

    protected int type_ = 0;

    protected int position_ = 0;

    public MappingElementObjectImpl() {
    }

    public MappingElementObjectImpl(String key) {
        // A null key leaves the empty-string default, like MappingElementLinkImpl.
        if (key != null) {
            this.key_ = key;
        }
    }

    /**
     * Element without key, e.g. the root "start" or a path node.
     * 
     * @param name
     * @param displayName
     * @param structure
     */
    public MappingElementObjectImpl(String name, String displayName, boolean structure) {
        this.name_ = name;
        this.displayName_ = displayName;
        this.structure_ = structure;
    }

    public String getKey() {
        return this.key_;
    }

    public boolean isHasKey() {
        return (this.key_ != null && this.key_.length() > 0);
    }

    public boolean isStructure() {
        return this.structure_;
    }

    public void setIsStructure(boolean structure) {
        this.structure_ = structure;
    }

    public void setType(int type) {
        this.type_ = type;
    }

    public String getPath() {
        return this.path_;
    }

    public void setPath(String path) {
        this.path_ = path;
    }

    public int getPosition() {
        return this.position_;
    }
}
