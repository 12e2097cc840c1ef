/*
 * Mapping element that links a left key to a right key and derives a name from both keys when none
 * has been set.
 */
package de.talnedex.sis.mapping.item.mappingelement;

public class MappingElementLinkImpl extends MappingElementImpl implements
        MappingElementLink {

    private String leftKey_=new String();
    private String rightKey_=new String();

    /**
     * A null key leaves the field at its empty-string default, so neither key getter returns null.
     */
    public MappingElementLinkImpl(String leftKey, String rightKey) {
         if(leftKey!=null){
             this.leftKey_ = leftKey;
         }
         if(rightKey!=null){
             this.rightKey_ = rightKey;
         }
    }


    public String getRightKey() {
        return this.rightKey_;
    }

    public String getLeftKey() {
        return this.leftKey_;
    }

    /**
     * An unset or empty name falls back to the keys. For example, left "id" and right "ref" give
     * "id : ref".
     */
    public String getName(){
        if(super.getName()!=null && super.getName().length()>0){
            return super.getName();
        }        
        else {
            return getLeftKey() + " : " + getRightKey();
        }
    }
    
    public String toString() {
        return "Left(" + leftKey_ + "):Right(" + rightKey_ + ")";
    }
}
