/*
 * Imports separated-value records into a DataContainer according to a Filter, using CsvReader with
 * a configurable separator and '"' as the quote. The flow matches the fixed-width importer: skip
 * to the start line, optionally map a header record through the filter's fields, then classify
 * each non-empty record and map it under a per-set indexed prefix. Here field positions are
 * 1-based column numbers instead of character ranges, and read returns the column span covered so
 * that repeated groups move across columns.
 */
package de.talnedex.sis.csv.filter;

import de.talnedex.sis.csv.CsvReader;

import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CsvFilterImporter extends FilterImporter {
	private char separator = ';';
	
	public void setSeparator(char separator) {
		this.separator = separator;
	}
	
	public char getSeparator() {
		return separator;
	}
	
	public void importData(
		Filter filter,
		InputStream in,
		DataContainer dataContainer)
		throws IOException
	{
		CsvReader reader;
		if (getEncoding() != null && getEncoding().length() > 0)
			reader = new CsvReader(
				new InputStreamReader(in,getEncoding()),
				separator,'"');
		else
			reader = new CsvReader(new InputStreamReader(in),separator,'"');
		
		Map<String,Integer> fieldSetIndices = new HashMap<String,Integer>();
		
		boolean endOfFileReached = false;
		
		int i = 1;
		while (i < getLineNumberFrom() && ! endOfFileReached) {
			endOfFileReached = reader.skipLine();
			i++;
		}
		// The header record is consumed even when it is empty, so it is never classified as data.
		if (! endOfFileReached && filter.getPosition() != null) {
			String values[] = reader.readLine();
			if (values == null) {
				endOfFileReached = true;
			}
			else if (values.length > 0) {
				read(dataContainer,null,filter.getFields(),values,0);
			}
		}
		while (!endOfFileReached) {
			String values[] = reader.readLine();
			if (values == null) {
				endOfFileReached = true;
			}
			else if (values.length > 0) {
				FilterFieldSetInstance fieldSetInstance = getFieldSetInstance(filter,values);
				if (fieldSetInstance != null) {
					String fieldSetName = fieldSetInstance.getFieldSet().getNameImport();
					// Counters are kept per set and start at 0: the second "Pos" record gets index
					// 1, count "2" and prefix "Pos"+indicesPrefix+"1"+indicesSuffix. Records
					// matching no instance are dropped.
					Integer index = fieldSetIndices.get(fieldSetName);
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
						values,
						0);
				}
			}
		}
	}
	
	private FilterFieldSetInstance getFieldSetInstance(Filter filter, String[] values) {
		FilterFieldSetInstance result = null;
		
		// A single set with a single instance matches every record without selector checks.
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
					if (selectors != null && selectors.length > 0) {
						boolean found = true;
						for (int k = 0; k < selectors.length; k++) {
							FilterField selector = selectors[k];
							// Selectors without a positive position are ignored. The others
							// compare the whole cell, untrimmed, against their default value, so
							// column 1 with default "H" matches ["H","x"] but not [" H","x"]; a
							// missing column or empty cell never matches.
							if (selector.getPosition() != null
								&& selector.getPosition().intValue() > 0)
							{
								String value;
								if (selector.getPosition().intValue() <= values.length
									)
								{
									value = values[selector.getPosition().intValue() - 1];
								}
								else {
									value = null;
								}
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
		String values[],
		int offSet)
	{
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
				if (field.getPosition() != null && field.getPosition().intValue() > 0) {
					// Unlike the fixed-width reader, a column past the record end still widens the
					// span, so a short record does not shrink group widths.
					int position = field.getPosition().intValue() + offSet;
					if (position <= values.length) {
						value = values[position - 1];
					}
					if (position < region.x) {
						region.x = position;
					}
					if (position > region.y) {
						region.y = position;
					}
				}
				
				// Empty cells arrive from CsvReader as null and, like blank text, take the field
				// default if that is non-empty.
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
					Point subRegion = read(
						dataContainer,
						prefix
							+ fieldGroup.getNameImport()
							+ (fieldGroup.getMaxNumber() > 1
								? dataContainer.getIndicesPrefix() + j + dataContainer.getIndicesSuffix()
								: ""
								),
						fieldGroup.getFields(),
						values,
						subOffSet);
					if (subRegion.x < region.x) {
						region.x = subRegion.x;
					}
					if (subRegion.y > region.y) {
						region.y = subRegion.y;
					}
					// Groups advance by their column width: fields in columns 3 and 4 with
					// getNumber() 2 are read from columns 3-4 and then 5-6.
					subOffSet += subRegion.y - subRegion.x + 1;
				}
			}
		}
		return region;
	}
}
