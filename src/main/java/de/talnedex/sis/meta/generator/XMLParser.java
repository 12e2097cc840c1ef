/*
 * Reads XML model descriptions with SAX into ObjectDescription and FieldDescription objects, keyed
 * by object name, and offers lookups over the collected set. The parser is its own content
 * handler: startElement opens an object or field and records the category from an enclosing
 * statspezObjects or formObjects tag, characters collects text into a fixed buffer, and endElement
 * hands that text to the open field or object according to the closing tag. Results from several
 * parseFile or parseDirectory calls accumulate in one map, and the parsed markup is echoed to
 * standard output.
 */
package de.talnedex.sis.meta.generator;

import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser extends DefaultHandler {
  private static final String NAME = "name";
  private static final String ABSTRACT = "abstract";
  private static final String SUPER = "super";
  private static final String COMMENT = "comment";
  private static final String TYPE = "type";
  private static final String REF_CLASS = "refClass";
  private static final String DEFAULT = "default";
  private static final String OBJECT = "object";
  private static final String FIELD = "field";
  private static final String IMPORT = "import";
  private static final String GENERATEMETA = "generateMetaClass";
  private static final String STATSPEZ_OBJECT = "statspezObjects";
  private static final String FORM_OBJECT = "formObjects";
  /**
   * Set by the last statspezObjects or formObjects start tag and never reset, so every later
   * object takes that category.
   */
  private String objectCategory = null;
	private char[] textBuffer;
  private int bufferIndex = 0;
	/**
	 * Text beyond this many characters since the last end tag is dropped without notice.
	 */
	private final int maxChars = 4096;

	private ObjectDescription currentObject = null;
	private FieldDescription currentField = null;
	private boolean inObject = false;
	private boolean inField = false;
	/**
	 * Maps object name to ObjectDescription; an object whose name is already present replaces the
	 * earlier entry.
	 */
	private HashMap objects;

	public XMLParser() {
		super();
		this.objects = new HashMap();
    textBuffer = new char[maxChars];
    Arrays.fill(textBuffer, ' ');
	}

	public boolean parseFile(String inputFile) throws Exception{

    // create parser
		org.xml.sax.XMLReader reader =
			org.xml.sax.helpers.XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");

		// register handlers
		reader.setContentHandler(this);
		reader.setErrorHandler(this);

		// parse datei
    FileReader fr = new FileReader(inputFile);
		// Returns true whenever parsing finishes; read and parse failures propagate as exceptions.
		reader.parse(new InputSource(fr));
    
    return true;
  }

	public boolean parseDirectory(String directory) throws Exception {
    File directoryFile = new File(directory);

    if (directoryFile.isDirectory()) {
      // create parser
      org.xml.sax.XMLReader reader =
        org.xml.sax.helpers.XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
      
      // register handlers
      reader.setContentHandler(this);
      reader.setErrorHandler(this);
      
      // One reader and one object map serve all files, so objects from every file accumulate and a
      // super class may be defined in a different file than its subclass.
      String [] fileNames = directoryFile.list();
      
      // parse datei
      for(int idx=0;idx < fileNames.length;idx++) {
        // Only entries named CVS are skipped; every other entry, including subdirectories, is
        // opened as a file.
        if(!fileNames[idx].equals("CVS")) {
          String fileName = directory + System.getProperty("file.separator") + fileNames[idx];
          System.out.println("Parse Datei " + fileName);
          FileReader fr = new FileReader(fileName);
          reader.parse(new InputSource(fr));
        }
      }
      return true;
    }
    else
      return false;
  }

  public Iterator getObjects() {
    return objects.values().iterator();
  }

  public Iterator getSortedObjects(Comparator comparator) {
    // Sorting a copy leaves the map untouched; each call reflects the objects parsed so far.
    Vector vector = new Vector(objects.values());
    Collections.sort(vector,comparator);

    return vector.iterator();
  }

	public ObjectDescription getObject(String name) {
    if(objects.containsKey(name))
      return (ObjectDescription)objects.get(name);
    else
      System.out.println("Objekt '" + name + "' nicht gefunden!");
      return null;
  }

  /**
   * Finds only direct subclasses by comparing each object's super class name with the given
   * object's name; objects without a super class never match.
   */
  public Vector getSubObjects(ObjectDescription object) {
    Iterator tmpObjects = getObjects();
    ObjectDescription item = null;
    Vector results = new Vector();

    while(tmpObjects.hasNext()) {
      item = (ObjectDescription)tmpObjects.next();

      if(item.getSuperClass() != null) {
        if(item.getSuperClass().equals(object.getName()))
          results.add(item);
      }
    }
    return results;
  }

  /**
   * Only the index is reset; leftover characters past it are never read because copies stop at
   * bufferIndex.
   */
  private void clearTextBuffer() {
    bufferIndex = 0;
  }

  public void startElement(String namespaceURI, String name, String qName, Attributes atts) {
    System.out.print("<" + name);

		if(STATSPEZ_OBJECT.equalsIgnoreCase(name)) {
      objectCategory = STATSPEZ_OBJECT;
    }
    else if(FORM_OBJECT.equalsIgnoreCase(name)) {
      objectCategory = FORM_OBJECT;
    }
    else if(OBJECT.equalsIgnoreCase(name)) {
      // Its fields are added as each field closes, and the object enters the map only when the
      // object tag closes.
      currentObject = new ObjectDescription();
      currentObject.setObjectCategory(objectCategory);
			inObject = true;
    }
    else if(FIELD.equalsIgnoreCase(name)) {
      currentField = new FieldDescription();
      inField = true;
    }

    // print attributes
    for (int i = 0; i < atts.getLength(); i++) {
      System.out.print(" " + atts.getLocalName(i) + " = '" + atts.getValue(i) + "' ");
    }

    System.out.print(">");
  }

	public void endElement(String uri, String name, String qName) {
		System.out.println("</" + name + ">");

    // Create string from the buffer; an empty buffer yields "0"
    String value;
		if (this.bufferIndex > 0) {
      value = String.copyValueOf(textBuffer,0,bufferIndex).trim();
		} else {
			value = "0";
    }

    // A name inside a field names the field, otherwise the object; an object named StatspezObjekt
    // is forced abstract.
    if(NAME.equalsIgnoreCase(name)) {
			if (inField) {
        currentField.setName(value);
      } else {
				currentObject.setName(value);

        if(value.equals("StatspezObjekt"))
          currentObject.setAbstractClass(true);
      }
      
    } else if(ABSTRACT.equalsIgnoreCase(name)) {
      // An empty abstract element yields 0 and so false; non-numeric text makes getInteger throw
      // NumberFormatException.
      currentObject.setAbstractClass(getInteger(value) != 0);
    } else if(SUPER.equalsIgnoreCase(name)) {
      currentObject.setSuperClass(value);
    } else if(COMMENT.equalsIgnoreCase(name)) {
			if (inField) {
        currentField.setComment(value);
      } else {
        currentObject.setComment(value);
      }
    }

		else if(DEFAULT.equalsIgnoreCase(name)) {
			// Defaults are ignored for fields in the statspezObjects category.
			if (inField && !(STATSPEZ_OBJECT.equals(objectCategory))) {
        currentField.setDefaultValue(value);
      }
    }
    else if(TYPE.equalsIgnoreCase(name)) {

      // In the statspezObjects category wrapper names become primitives, for example Long becomes
      // long; other names, and all types in other categories, pass through unchanged.
      if(STATSPEZ_OBJECT.equals(objectCategory)) {
        if("Long".equals(value))
          currentField.setType("long");
        else if("Integer".equals(value))
          currentField.setType("int");
        else if("Boolean".equals(value))
          currentField.setType("boolean");
        else if("Short".equals(value))
          currentField.setType("short");
        else if("Double".equals(value))
          currentField.setType("double");
        else if("Float".equals(value))
          currentField.setType("float");
        else
          currentField.setType(value);
      }
      else
        currentField.setType(value);
    }
    
    else if(REF_CLASS.equalsIgnoreCase(name)) {
      // Uses the type read earlier in the field. With type Ref and refClass Person the type
      // becomes MetaPerson, with any other type MetaPerson[]; StatspezObjekt maps to MetaElement
      // and String stays String.
      if(currentField.getType().equalsIgnoreCase("Ref")) {
        if("StatspezObjekt".equals(value))
          currentField.setType("MetaElement");
        else if("String".equals(value))
          currentField.setType(value);
        else          
          currentField.setType("Meta" + value);
      }
      else {
        if("StatspezObjekt".equals(value))
          currentField.setType("MetaElement[]");
        else if("String".equals(value))
          currentField.setType(value + "[]");
        else
          currentField.setType("Meta" + value + "[]");
      }
    }

    else if(FIELD.equalsIgnoreCase(name)) {
      currentObject.addField(currentField);
      currentField = null;
      inField = false;
    }
    else if(GENERATEMETA.equalsIgnoreCase(name)) {
      currentObject.setGenerateMetaClass(getInteger(value) != 0);
    }

		else if (IMPORT.equalsIgnoreCase(name)) {
			if (inObject) {
				currentObject.addImport(value);
      }
    }

    else if(OBJECT.equalsIgnoreCase(name)) {
			// Registering only at the closing tag means the map key is the last name read for the
			// object.
			objects.put(currentObject.getName(),currentObject);
			currentObject = null;
      inObject = false;
    }
    // Clearing after every end tag makes an element's value the text since the previous end tag,
    // trimmed above.
    clearTextBuffer();
  }

	// Der Buffer wird hier ganz oder in 2 oder mehr Parts geliefert
	public void characters(char[] ch, int start, int length) {

    System.out.print(new String(ch,start,length));

    // For a, two spaces, newline, two spaces, b: a and the first space are stored, the second
    // space is dropped, the newline is stored, both later spaces are dropped, giving a, space,
    // newline, b.
    for (int i=start;i<start+length;i++) {
      if (bufferIndex>=maxChars)
        break;

      // Tabulatoren und <CR> ignorieren, aufeinanderfolgende
      // Leerzeichen (auch nach <LF>) zusammenfassen
      switch(ch[i])
        {
        case ' ':
          if ( !((bufferIndex>0) && (textBuffer[bufferIndex-1]==' ' || textBuffer[bufferIndex-1]=='\n')) )
            textBuffer[bufferIndex++] = ch[i];
          break;
        // Ordinary characters are stored and then fall through to the break shared with carriage
        // return and tab, which are never stored.
        default:
          textBuffer[bufferIndex++] = ch[i];

        case '\r':
        case '\t':
          break;
        }
    }
}

	/**
	 * Empty text gives 0; endElement already turns an empty buffer into "0", so the empty string
	 * arrives here only from whitespace-only text.
	 */
	public int getInteger(String value) {
    if (value.length() > 0) {
      return Integer.parseInt(value);
    } else
      return 0;
  }

}
