package de.talnedex.sis.csv.filter;

import java.util.List;

/**
 * Beschreibt den Aufbau einer Importdatei: optional einen Kopfsatz (die erste Zeile ab
 * lineNumberFrom, wenn getPosition() nicht null ist) mit seinen Feldern und die Feldmengen
 * der folgenden Saetze.
 */
public class Filter {
	private Integer position;
	private List<Object> fields;
	private List fieldSets;
	
	/**
	 * @param position  nicht null, wenn die Datei einen Kopfsatz hat; die Importer pruefen nur auf null
	 * @param fields    Felder (FilterField, FilterFieldGroup) des Kopfsatzes
	 * @param fieldSets Feldmengen (FilterFieldSet) der folgenden Saetze
	 */
	public Filter(Integer position, List<Object> fields, List fieldSets) {
		this.position = position;
		this.fields = fields;
		this.fieldSets = fieldSets;
	}
	
	public Integer getPosition() {
		return position;
	}
	
	public List<Object> getFields() {
		return fields;
	}
	
	public List getFieldSets() {
		return fieldSets;
	}
}
