/*
 * Parses object descriptions from XML files and checks what XMLParser keeps for each object: its
 * category, taken from the enclosing element, plus flags, comment, super class, imports and
 * fields. For a directory it reads every XML file and offers lookup by name, sorted iteration and
 * direct subclasses.
 */
package de.talnedex.sis.meta.generator;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLParserTest {

	/**
	 * Two objects under two categories. Base is abstract, with an Integer field defaulting to 7;
	 * Child extends Base, asks for a meta class and has an Integer, a List of Person and a Ref
	 * field.
	 */
	private static final String OBJECTS =
		"<objects>\n <formObjects>\n"
		+ "  <object>\n   <name>Base</name><abstract>1</abstract><comment>the  base</comment>\n"
		+ "   <field><name>id</name><type>Integer</type><default>7</default></field>\n  </object>\n"
		+ " </formObjects>\n <statspezObjects>\n"
		+ "  <object><name>Child</name><super>Base</super><generateMetaClass>1</generateMetaClass>\n"
		+ "   <import>java.util.List</import>\n"
		+ "   <field><name>n</name><type>Integer</type><default>3</default></field>\n"
		+ "   <field><name>refs</name><type>List</type><refClass>Person</refClass></field>\n"
		+ "   <field><name>one</name><type>Ref</type><refClass>StatspezObjekt</refClass></field>\n"
		+ "  </object>\n </statspezObjects>\n</objects>\n";

	private static FieldDescription field(ObjectDescription object, int index) {
		return (FieldDescription)object.getFields().get(index);
	}

	@Test
	void parsesObjectsAndFieldsOfAFile(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("objects.xml"), OBJECTS);
		XMLParser parser = new XMLParser();
		assertTrue(parser.parseFile(file.toString()));

		ObjectDescription base = parser.getObject("Base");
		assertEquals("formObjects", base.getObjectCategory());
		assertTrue(base.isAbstractClass());
		assertFalse(base.isGenerateMetaClass());
		// The comment's double space comes back as a single one.
		assertEquals("the base", base.getComment());
		assertEquals("id", field(base, 0).getName());
		assertEquals("Integer", field(base, 0).getType());
		assertEquals("7", field(base, 0).getDefaultValue());

		ObjectDescription child = parser.getObject("Child");
		assertEquals("statspezObjects", child.getObjectCategory());
		assertFalse(child.isAbstractClass());
		assertTrue(child.isGenerateMetaClass());
		assertEquals("Base", child.getSuperClass());
		assertEquals(List.of("java.util.List"), child.getImports());
		// In Child the types come back rewritten: Integer as int with its default 3 dropped, a
		// List with refClass Person as MetaPerson[], and a Ref to StatspezObjekt as MetaElement.
		// Base's Integer field keeps its type and default.
		assertEquals("int", field(child, 0).getType());
		assertNull(field(child, 0).getDefaultValue());
		assertEquals("MetaPerson[]", field(child, 1).getType());
		assertEquals("MetaElement", field(child, 2).getType());
		// An unknown name gives null.
		assertNull(parser.getObject("Missing"));
	}

	@Test
	void parsesEveryFileOfADirectoryButCvs(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("a.xml"), OBJECTS);
		// b.xml has formObjects as its root, without an enclosing objects element, and its objects
		// extend Base and Child from a.xml.
		Files.writeString(dir.resolve("b.xml"),
			"<formObjects><object><name>Alpha</name><super>Base</super></object>"
			+ "<object><name>Zeta</name><super>Child</super></object></formObjects>");
		Files.createDirectory(dir.resolve("CVS"));
		XMLParser parser = new XMLParser();
		assertTrue(parser.parseDirectory(dir.toString()));
		// A path that names a file rather than a directory makes parseDirectory return false.
		assertFalse(new XMLParser().parseDirectory(dir.resolve("a.xml").toString()));

		List<String> names = new ArrayList<String>();
		Iterator sorted = parser.getSortedObjects(
			Comparator.comparing(o -> ((ObjectDescription)o).getName()));
		while (sorted.hasNext()) {
			names.add(((ObjectDescription)sorted.next()).getName());
		}
		assertEquals(List.of("Alpha", "Base", "Child", "Zeta"), names);

		List<String> subs = new ArrayList<String>();
		// getSubObjects lists only direct subclasses: Zeta extends Child, not Base, so it is
		// missing. The result is sorted because its order is not relied on.
		for (Object o : parser.getSubObjects(parser.getObject("Base"))) {
			subs.add(((ObjectDescription)o).getName());
		}
		subs.sort(null);
		assertEquals(List.of("Alpha", "Child"), subs);
	}
}
