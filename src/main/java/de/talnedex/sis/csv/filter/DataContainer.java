/*
 * Target for imported values, also supplying the pieces importers build value names from.
 */
package de.talnedex.sis.csv.filter;

public interface DataContainer {
	public String getNameSeparator();
	public String getIndicesPrefix();
	public String getIndicesSuffix();
	public String getNumberOfKeyword();
	public void setValue(String name, String value);
}
