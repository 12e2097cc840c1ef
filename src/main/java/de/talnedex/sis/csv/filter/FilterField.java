package de.talnedex.sis.csv.filter;

/**
 * Ein Feld eines Satzes: bei CSV die Spalte (getPosition(), ab 1), bei festen
 * Satzlaengen die Startposition (ab 1) und die Laenge.
 */
public class FilterField {
	private String name;
	private String nameImport;
	private Integer position;
	private Integer length;
	private String defaultValue;
	
	public FilterField(String name, String nameImport, Integer position, Integer length, String defaultValue) {
		this.name = name;
		this.nameImport = nameImport;
		this.position = position;
		this.length = length;
		this.defaultValue = defaultValue;
	}
	
	public String getName() {
		return name;
	}
	
	public String getNameImport() {
		return nameImport;
	}
	
	public Integer getPosition() {
		return position;
	}
	
	public Integer getLength() {
		return length;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
}
