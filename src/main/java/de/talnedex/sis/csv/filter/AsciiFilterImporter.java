/*
 * Imports fixed-width text records into a DataContainer according to a Filter. importData skips to
 * the start line and optionally maps one header line through the filter's own fields. It then
 * classifies every further non-empty line with getFieldSetInstance and maps it through read under
 * an indexed name prefix. read cuts 1-based column ranges out of the line, falls back to field
 * defaults and recurses into repeated field groups, returning the column span it covered so the
 * next repetition can be shifted past it.
 */
package de.talnedex.sis.csv.filter;

import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AsciiFilterImporter extends FilterImporter {
	
	public void importData(
		Filter filter,
		InputStream in,
		DataContainer dataContainer)
		throws IOException
	{
		LineNumberReader reader;
		if (getEncoding() != null && getEncoding().length() > 0)
			reader = new LineNumberReader(
				new InputStreamReader(in,getEncoding()));
		else
			reader = new LineNumberReader(new InputStreamReader(in));
		
		Map<String,Integer> fieldSetIndices = new HashMap<String,Integer>();
		
		String line = "";
		int i = 0;
		while (i < getLineNumberFrom() && line != null) {
			line = reader.readLine();
			i++;
		}
		// A non-null filter position marks that first line as a header record; its fields are
		// stored without any prefix.
		if (line != null && filter.getPosition() != null) {
			if (line.length() > 0) {
				read(dataContainer,null,filter.getFields(),line,0);
			}
			line = reader.readLine();
		}
		while (line != null) {
			if (line.length() > 0) {
				FilterFieldSetInstance fieldSetInstance = getFieldSetInstance(filter,line);
				if (fieldSetInstance != null) {
					String fieldSetName = fieldSetInstance.getFieldSet().getNameImport();
					Integer index = fieldSetIndices.get(fieldSetName);
					// Counters are kept per field-set name and start at 0. The third record of set
					// "Pos" gets index 2, the count "3" stored under "Pos" plus the number-of
					// keyword, and the prefix "Pos"+indicesPrefix+"2"+indicesSuffix. Lines
					// matching no instance are ignored.
					if (index == null) {
						index = new Integer(0);
					}
					else {
						index = new Integer(index.intValue() + 1);
					}
					fieldSetIndices.put(fieldSetName,index);
					dataContainer.setValue(fieldSetName + dataContainer.getNumberOfKeyword(),String.valueOf(index.intValue() + 1));
					read(
						dataContainer,
						fieldSetName + dataContainer.getIndicesPrefix() + index + dataContainer.getIndicesSuffix(),
						fieldSetInstance.getFields(),
						line,
						0);
				}
			}
			line = reader.readLine();
		}
	}
	
	private FilterFieldSetInstance getFieldSetInstance(Filter filter, String line) {
		FilterFieldSetInstance result = null;
		
		// With exactly one set holding one instance, that instance is taken for every line without
		// checking selectors.
		if (filter.getFieldSets().size() == 1
			&& ((FilterFieldSet)filter.getFieldSets().get(0)).getInstances().size() == 1)
		{
			result = (FilterFieldSetInstance)((FilterFieldSet)filter.getFieldSets().get(0)).getInstances().get(0);
		}
		else {
			for (int i = 0; result == null && i < filter.getFieldSets().size(); i++) {
				FilterFieldSet fieldSet = (FilterFieldSet)filter.getFieldSets().get(i);
				for (int j = 0; result == null && j < fieldSet.getInstances().size(); j++) {
					FilterFieldSetInstance fieldSetInstance =
						(FilterFieldSetInstance)fieldSet.getInstances().get(j);
					FilterField[] selectors = fieldSetInstance.getPossibleSelectors();
					// During the search an instance without selectors never matches. A selector
					// lacking a positive position or length is skipped and does not block a match.
					if (selectors != null && selectors.length > 0) {
						boolean found = true;
						for (int k = 0; k < selectors.length; k++) {
							FilterField selector = selectors[k];
							if (selector.getPosition() != null
								&& selector.getPosition().intValue() > 0
								&& selector.getLength() != null
								&& selector.getLength().intValue() > 0)
							{
								if (selector.getPosition().intValue()
									+ selector.getLength().intValue()
									- 1
									> line.length())
								{
									found = false;
									break;
								}
								
								// Selector positions are 1-based: position 1, length 2 and default
								// "10" match the line "10ABC" through substring(0, 2). The trimmed
								// text must be non-empty and equal the selector's default value.
								String value = line.substring(
									selector.getPosition().intValue() - 1,
									selector.getPosition().intValue() + selector.getLength().intValue() - 1).trim();
								
								if (value == null
									|| value.length() == 0
									|| ! selector.getDefaultValue().equals(value))
								{
									found = false;
									break;
								}
							}
						}
						if (found) {
							result = fieldSetInstance;
						}
					}
				}
			}
		}
		return result;
	}
	
	private Point read(
		DataContainer dataContainer,
		String nameImportPrefix,
		List<Object> fields,
		String line,
		int offSet)
	{
		// Starts as an empty span, with x above any column and y below, and widens to the lowest
		// start and highest end column actually read.
		Point region = new Point(Integer.MAX_VALUE,Integer.MIN_VALUE);
		String prefix = "";
		if (nameImportPrefix != null && nameImportPrefix.length() > 0) {
			prefix = nameImportPrefix + dataContainer.getNameSeparator();
		}
		Iterator iterator = fields.iterator();
		while(iterator.hasNext()) {
			Object object = iterator.next();
			if (object instanceof FilterField) {
				FilterField field = (FilterField)object;
				String value = null;
				if (field.getPosition() != null && field.getPosition().intValue() > 0
					&& field.getLength() != null && field.getLength().intValue() > 0)
				{
					// A field running past the line end reads as null and does not widen the span.
					if (field.getPosition().intValue() + field.getLength().intValue() + offSet - 1 > line.length())
					{
						value = null;
					}
					else {
						int start = field.getPosition().intValue() + offSet;
						int end = start + field.getLength().intValue() - 1;
						value = line.substring(start-1,end).trim();
						if (start < region.x) {
							region.x = start;
						}
						if (end > region.y) {
							region.y = end;
						}
					}
				}
				
				// Missing or blank text falls back to the field default when one is set; otherwise
				// null or the empty string is stored.
				if ((value == null || value.length() == 0)
					&& field.getDefaultValue() != null
					&& field.getDefaultValue().length() > 0)
				{
					value = field.getDefaultValue();
				}
				
				dataContainer.setValue(
					prefix + field.getNameImport(),
					value
				);
			}
			else if (object instanceof FilterFieldGroup) {
				FilterFieldGroup fieldGroup = (FilterFieldGroup)object;
				int subOffSet = offSet;
				for (int j = 0; j < fieldGroup.getNumber(); j++) {
					// The index suffix is appended only when the group may repeat more than once.
					Point subRegion = read(
						dataContainer,
						prefix
							+ fieldGroup.getNameImport()
							+ (fieldGroup.getMaxNumber() > 1
								? dataContainer.getIndicesPrefix() + j + dataContainer.getIndicesSuffix()
								: ""
								),
						fieldGroup.getFields(),
						line,
						subOffSet);
					if (subRegion.x < region.x) {
						region.x = subRegion.x;
					}
					if (subRegion.y > region.y) {
						region.y = subRegion.y;
					}
					// Each repetition is shifted by the width of the previous one: fields in
					// columns 5 to 9 with getNumber() 3 are read from 5-9, 10-14 and 15-19.
					subOffSet += subRegion.y - subRegion.x + 1;
				}
			}
		}
		return region;
	}
}
