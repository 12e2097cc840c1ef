package de.talnedex.sis.mapping.item.mappingelement;

/**
 * Element of one side of a mapping, placed in the tree under its dotted path.
 */
public interface MappingElementObject extends MappingElement {

    public String getKey();

    /**
     * true, wenn das Element einen Key hat und damit zugeordnet werden kann
     */
    public boolean isHasKey();

    /**
     * true, wenn das Element einen Pfad-Knoten darstellt
     */
    public boolean isStructure();

    public void setIsStructure(boolean structure);

    public void setType(int type);

    /**
     * Pfad mit "." als Trenner, z.B. "path2.path21"; "" liegt direkt unter der Wurzel
     */
    public String getPath();

    public void setPath(String path);

    public int getPosition();
}
