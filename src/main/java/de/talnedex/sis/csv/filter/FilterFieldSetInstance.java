/*
 * One variant of a FilterFieldSet. Its constructor adds the new instance to the set's instance
 * list, so construction alone attaches it, and a null fieldSet fails at that call.
 * getPossibleSelectors looks only at top-level fields and keeps the FilterFields whose default
 * value is non-empty.
 */
package de.talnedex.sis.csv.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Eine Auspraegung einer Feldmenge; sie traegt sich bei ihrer Feldmenge ein.
 */
public class FilterFieldSetInstance {
	private FilterFieldSet fieldSet;
	private String name;
	private List<Object> fields;
	
	public FilterFieldSetInstance(FilterFieldSet fieldSet, String name, List<Object> fields) {
		this.fieldSet = fieldSet;
		this.name = name;
		this.fields = fields;
		fieldSet.getInstances().add(this);
	}
	
	public FilterFieldSet getFieldSet() {
		return fieldSet;
	}
	
	public String getName() {
		return name;
	}
	
	public List<Object> getFields() {
		return fields;
	}
	
	/**
	 * Liefert die Felder, deren Vorgabewert einen Satz dieser Auspraegung kennzeichnet.
	 */
	public FilterField[] getPossibleSelectors() {
		List<FilterField> selectors = new ArrayList<FilterField>();
		for (Object object : fields) {
			if (object instanceof FilterField) {
				FilterField field = (FilterField)object;
				if (field.getDefaultValue() != null && field.getDefaultValue().length() > 0) {
					selectors.add(field);
				}
			}
		}
		// The result keeps the order of the fields list; when no field matches, an empty array is
		// returned rather than null.
		return selectors.toArray(new FilterField[selectors.size()]);
	}
}
