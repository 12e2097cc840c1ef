/*
 * Holds a record kind's names and a mutable list of its instances. The list starts empty and grows
 * as each FilterFieldSetInstance constructor adds itself, so getInstances returns that live list.
 */
package de.talnedex.sis.csv.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Eine Feldmenge, d.h. eine Satzart, mit ihren Auspraegungen (FilterFieldSetInstance).
 */
public class FilterFieldSet {
	private String name;
	private String nameImport;
	private List instances = new ArrayList();
	
	public FilterFieldSet(String name, String nameImport) {
		this.name = name;
		this.nameImport = nameImport;
	}
	
	public String getName() {
		return name;
	}
	
	public String getNameImport() {
		return nameImport;
	}
	
	public List getInstances() {
		return instances;
	}
}
