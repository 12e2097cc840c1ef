/*
 * Holds a named group of fields in an untyped list, together with the number of times it repeats
 * in a record and a maxNumber bound. All values are fixed at construction, since there are no
 * setters.
 */
package de.talnedex.sis.csv.filter;

import java.util.List;

/**
 * Eine Gruppe von Feldern, die getNumber() mal hintereinander im Satz steht.
 */
public class FilterFieldGroup {
	private String name;
	private String nameImport;
	private int number;
	private int maxNumber;
	private List<Object> fields;
	
	public FilterFieldGroup(String name, String nameImport, int number, int maxNumber, List<Object> fields) {
		this.name = name;
		this.nameImport = nameImport;
		this.number = number;
		this.maxNumber = maxNumber;
		this.fields = fields;
	}
	
	public String getName() {
		return name;
	}
	
	public String getNameImport() {
		return nameImport;
	}
	
	public int getNumber() {
		return number;
	}
	
	public int getMaxNumber() {
		return maxNumber;
	}
	
	public List<Object> getFields() {
		return fields;
	}
}
