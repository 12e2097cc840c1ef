/*
 * A mutable holder for one field's name, comment, default value and type, all kept as strings that
 * start out null. ObjectDescription collects these in reading order through addField, and no
 * setter validates its input.
 */
package de.talnedex.sis.meta.generator;

/**
 * Beschreibung eines Feldes eines Objekts, wie sie der XMLParser einliest.
 */
public class FieldDescription {
  private String name = null;
  private String comment = null;
  private String defaultValue = null;
  private String type = null;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
