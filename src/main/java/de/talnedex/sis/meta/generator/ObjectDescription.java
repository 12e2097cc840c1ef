/*
 * A mutable description of one object: its category, name, superclass and comment, abstract and
 * meta-class flags, and ordered lists of FieldDescription fields and import names. String
 * properties start as null and flags as false. Fields and imports start as empty Vectors that
 * addField and addImport append to, keeping duplicates.
 */
package de.talnedex.sis.meta.generator;

import java.util.Vector;

/**
 * Beschreibung eines Objekts mit seinen Feldern, wie sie der XMLParser einliest.
 */
public class ObjectDescription {
  private String objectCategory = null;
  private String name = null;
  private boolean abstractClass = false;
  private String superClass = null;
  private String comment = null;
  private boolean generateMetaClass = false;
  private Vector fields = new Vector();
  private Vector imports = new Vector();

  public String getObjectCategory() {
    return objectCategory;
  }

  public void setObjectCategory(String objectCategory) {
    this.objectCategory = objectCategory;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean isAbstractClass() {
    return abstractClass;
  }

  public void setAbstractClass(boolean abstractClass) {
    this.abstractClass = abstractClass;
  }

  public String getSuperClass() {
    return superClass;
  }

  public void setSuperClass(String superClass) {
    this.superClass = superClass;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public boolean isGenerateMetaClass() {
    return generateMetaClass;
  }

  public void setGenerateMetaClass(boolean generateMetaClass) {
    this.generateMetaClass = generateMetaClass;
  }

  /**
   * @return Die Felder (FieldDescription) in der Reihenfolge des Einlesens.
   */
  public Vector getFields() {
    // The live Vector is returned, so changes a caller makes to it change this description.
    return fields;
  }

  public void addField(FieldDescription field) {
    fields.add(field);
  }

  /**
   * As with getFields, the live list is returned, in the order of the addImport calls.
   */
  public Vector getImports() {
    return imports;
  }

  public void addImport(String importName) {
    imports.add(importName);
  }
}
