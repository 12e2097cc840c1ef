/*
 * Parses XML into DOM documents with a Xerces DOMParser and provides helpers to navigate, read,
 * edit and serialize those trees. Each parse method wraps its input in an InputSource and passes
 * it to a new Parser. That Parser turns off external entities and external DTD loading. Navigation
 * looks only at direct children: getDtr matches element names, getFeature matches a "key"
 * attribute, and findNode chains these along a dotted path. NodeWriter and NodeBuffer serialize a
 * subtree in the same way, one to a PrintWriter and one to a string. Both use sortAttributes and
 * encode.
 */
package de.talnedex.sis.xmlgen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlUtil
{

    /**
     * Wraps one DOMParser configured in the constructor; parse resets it first, so one instance
     * can run several parses one after another.
     */
    public static class Parser
    {
        DOMParser parser = new DOMParser();
        boolean validate = false;

        public Parser()
        {
            this(false);
        }

        public Parser(boolean _validate)
        {
            validate = _validate;
            try
            {
                // Validation follows the flag, ignorable whitespace stays out of the tree, and
                // external general entities, parameter entities and DTDs are not fetched. If the
                // parser rejects a feature, the exception is only printed and the features after
                // it are left unset.
                parser.setFeature("http://xml.org/sax/features/validation", _validate);
                parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", false);
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        public Document parse(InputSource _in)
        throws IOException, SAXParseException
        {
            try
            {
                try
                {
                    // Reset clears state left by an earlier parse on this instance; a failure here
                    // is printed and parsing continues.
                    parser.reset();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                if (validate)
                {
                    // When validating, errors and warnings are ignored and fatal errors are only
                    // printed, so validity errors reported through error do not stop the parse.
                    ErrorHandler errorHandler = new ErrorHandler()
                    {
                        public void error(SAXParseException e) { }
                        public void fatalError(SAXParseException e) { e.printStackTrace(); }
                        public void warning(SAXParseException e) { }
                    };
                    parser.setErrorHandler(errorHandler);
                }

                parser.parse(_in);
                return parser.getDocument();
            }
            catch (SAXParseException ex)
            {
                // SAXParseException extends SAXException, so this catch must come first: parse
                // errors reach the caller, while any other SAXException is printed and yields
                // null.
                throw ex;
            }
            catch (SAXException ex)
            {
                ex.printStackTrace();
            }

            return null;
        }
    }

    public static Document parseString(String _xmlString)
    throws SAXParseException
    {
        return parseString(_xmlString, false);
    }

    public static Document parseString(String _xmlString, boolean _validate)
    throws SAXParseException
    {
        try
        {
            // An IOException is printed and null returned; parse errors still propagate as
            // SAXParseException.
            InputSource in = new InputSource(new StringReader(_xmlString));
            return new Parser(_validate).parse(in);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    public static Document parseFile(String _xmlFilename)
    throws IOException, SAXParseException
    {
        InputSource in =
            new InputSource(new BufferedReader(new FileReader(_xmlFilename)));
        // The file name becomes the system id, which SAX puts into the location of parse
        // exceptions.
        in.setSystemId(_xmlFilename);
        return new Parser(false).parse(in);
    }

    public static Document parseFile(File _xmlFile)
    throws IOException, SAXParseException
    {
        InputSource in = new InputSource(new BufferedReader(new FileReader(_xmlFile)));
        // Only the file's name, not its path, is used as the system id here.
        in.setSystemId(_xmlFile.getName());
        return new Parser(false).parse(in);
    }

    public static Document parse(Reader _xmlReader)
    throws IOException, SAXParseException
    {
        InputSource in = new InputSource(_xmlReader);
        // No system id is set and validation is off.
        return new Parser(false).parse(in);
    }

    public static Node getDtr(String _tag, Node _mom)
    {
        if (_mom == null)
        {
            return null;
        }

        // Returns the first direct child element named _tag; text nodes and deeper descendants are
        // skipped, and null means no match or no parent.
        for (Node dtr = _mom.getFirstChild(); dtr != null; dtr =
                dtr.getNextSibling())
        {
            if (dtr.getNodeType() == Node.ELEMENT_NODE
                && dtr.getNodeName().equals(_tag))
            {
                return dtr;
            }
        }

        return null;
    }

    public static Node getDtr(String _tag, int _nth, Node _mom)
    {
        if (_mom == null)
        {
            return null;
        }

        for (Node dtr = _mom.getFirstChild(); dtr != null; dtr =
                dtr.getNextSibling())
        {
            // Any child node with that name counts, and _nth drops by one per match, so _nth 1, 0
            // or below returns the first match and 3 returns the third; fewer matches give null.
            if (dtr.getNodeName().equals(_tag) && --_nth <= 0)
            {
                return dtr;
            }
        }

        return null;
    }

    public static Node getFeature(String _key, int _nth, Node _mom)
    {
        if (_mom == null)
        {
            return null;
        }

        for (Node dtr = _mom.getFirstChild(); dtr != null;
                dtr = dtr.getNextSibling())
        {
            // Children are matched by their "key" attribute rather than by tag name; _nth counts
            // matches as in getDtr, e.g. 2 returns the second child whose key equals _key.
            if (dtr.getNodeType() == Node.ELEMENT_NODE)
            {
                Attr attr = ((Element)dtr).getAttributeNode("key");
                if(attr!=null && attr.getValue().equals(_key) && --_nth <= 0) return dtr;
            }
        }

        return null;
    }

    public static Node getFeature(String _key, Node _mom)
    {
        if (_mom == null)
        {
            return null;
        }

        for (Node dtr = _mom.getFirstChild(); dtr != null;
                dtr = dtr.getNextSibling())
        {
            if (dtr.getNodeType() == Node.ELEMENT_NODE)
            {
                // The first child element whose key attribute equals _key wins, whatever its tag
                // name.
                Attr attr = ((Element)dtr).getAttributeNode("key");
                if(attr!=null && attr.getValue().equals(_key)) return dtr;
            }
        }

        return null;
    }

    public static String getTextContent(Node _mom)
    {
        if (_mom == null || _mom.getFirstChild() == null)
        {
            return null;
        }

        // A lone text child is returned directly. Otherwise only direct text children are joined,
        // so CDATA sections and the text of nested elements are left out. A node with children but
        // no text child yields "" rather than null.
        if (_mom.getFirstChild().getNodeType() == Node.TEXT_NODE
            && _mom.getFirstChild().getNextSibling() == null)
        {
            return _mom.getFirstChild().getNodeValue();
        }

        StringBuffer buf = new StringBuffer();

        for (Node dtr = _mom.getFirstChild(); dtr != null; dtr = dtr.getNextSibling())
        {
            if (dtr.getNodeType() == Node.TEXT_NODE)
            {
                buf.append(dtr.getNodeValue());
            }
        }

        return buf.toString();
    }

    public static void setTextContent(Node _mom, String _newContent)
    {
        if (_mom == null)
        {
            return;
        }

        // A single existing text child is updated in place. Any other content, including CDATA or
        // child elements, is removed and replaced by one new text node from the owner document.
        if ((_mom.getFirstChild() != null)
            && (_mom.getFirstChild().getNextSibling() == null)
            && (_mom.getFirstChild().getNodeType() == Node.TEXT_NODE))
        {
            _mom.getFirstChild().setNodeValue(_newContent);
        }
        else
        {
            while(_mom.getFirstChild() != null)
                _mom.removeChild(_mom.getFirstChild());
            _mom.appendChild(_mom.getOwnerDocument().createTextNode(_newContent));
        }
    }

    public static String getAttr(String _key, Node _mom)
    {
        if (_mom == null || _mom.getNodeType() != Node.ELEMENT_NODE)
        {
            return null;
        }

        // DOM getAttribute returns an empty string for a missing attribute, so both absent and
        // empty attributes come back as null.
        String attributeValue = ((Element)_mom).getAttribute(_key);
        if (attributeValue.length() > 0)
        {
            return attributeValue;
        }

        return null;
    }

    public static void setAttr(String _key, String _value, Node _mom)
    {
        if (_mom == null || _mom.getNodeType() != Node.ELEMENT_NODE)
        {
            return;
        }

        // A null value removes the attribute, so setAttr(k, getAttr(k, n), n) deletes an attribute
        // whose value is empty.
        if (_value != null)
            ((Element)_mom).setAttribute(_key, _value);
        else ((Element)_mom).removeAttribute(_key);
    }

    public static void print(PrintWriter _out, Node _node)
    {
        // Serializes _node and its subtree to _out; the writer is not flushed here.
        new NodeWriter(_out).print(_node);
    }

    public static class NodeWriter
    {
        PrintWriter out;

        public NodeWriter(PrintWriter _out)
        {
            out = _out;
        }

        public final void print(Node _node)
        {
            if (_node == null)
            {
                return;
            }

            // Each listed node type is written directly; comments, doctypes and any other type are
            // dropped because the switch has no default.
            switch(_node.getNodeType())
            {
                case Node.ELEMENT_NODE:
                    out.print('<');
                    out.print(_node.getNodeName());
                    // Attributes come out in name order from sortAttributes, with values escaped
                    // by encode, so the output does not depend on the map's order.
                    Attr[] attrs = XmlUtil.sortAttributes(_node.getAttributes());
                    for(int i = 0; i < attrs.length; i++)
                    {
                        Attr attr = attrs[i];
                        out.print(' ');
                        out.print(attr.getNodeName());
                        out.print("=\"");
                        out.print(XmlUtil.encode(attr.getNodeValue()));
                        out.print('"');
                    }
                    out.print('>');

                    // Children are printed recursively and the end tag is always written, so an
                    // empty element comes out as "<a></a>" and never as "<a/>".
                    for(Node dtr = _node.getFirstChild(); dtr != null; dtr =
                            dtr.getNextSibling())
                    {
                        print(dtr);
                    }
                    out.print("</");
                    out.print(_node.getNodeName());
                    out.print('>');
                    break;

                case Node.ENTITY_REFERENCE_NODE:
                    out.print('&');
                    out.print(_node.getNodeName());
                    out.print(';');
                    break;

                case Node.CDATA_SECTION_NODE:
                    out.print("<![CDATA[");
                    // CDATA content is written unescaped between its markers.
                    out.print(_node.getNodeValue());
                    out.print("]]>");
                    break;


                case Node.TEXT_NODE:
                    out.print(XmlUtil.encode(_node.getNodeValue()));
                    break;

                case Node.PROCESSING_INSTRUCTION_NODE:
                    out.print("<?");
                    out.print(_node.getNodeName());
                    String data = _node.getNodeValue();
                    // A space and the data follow the target only when the data is non-empty, and
                    // a line break follows "?>".
                    if (data != null && data.length() > 0)
                    {
                        out.print(' ');
                        out.print(data);
                     }
                     out.println("?>");
                     break;


                case Node.DOCUMENT_NODE:
                    // The declaration always names ISO-8859-1; the bytes actually written depend
                    // on the PrintWriter's own encoding.
                    out.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
                    for(Node dtr = _node.getFirstChild(); dtr != null; dtr =
                            dtr.getNextSibling())
                    {
                        print(dtr);
                    }
                    break;
            }
        }
    }

    public static String toString(Node _node)
    {
        // A fresh NodeBuffer is built for each call.
        return new NodeBuffer().toString(_node);
    }

    /**
     * Mirrors NodeWriter case for case but appends to a StringBuffer, using "\n" where
     * NodeWriter's println uses the platform line separator.
     */
    public static class NodeBuffer
    {
        StringBuffer buf = new StringBuffer();

        public String toString(Node _node)
        {
            // Clearing the buffer first lets one NodeBuffer be reused; each call returns only the
            // text of the latest node.
            buf.setLength(0);
            toStringInternal(_node);
            return buf.toString();
        }

        private void toStringInternal(Node _node)
        {
            if (_node == null)
            {
                return;
            }

            switch(_node.getNodeType())
            {
                case Node.ELEMENT_NODE:
                    buf.append('<');
                    buf.append(_node.getNodeName());
                    Attr[] attrs = XmlUtil.sortAttributes(_node.getAttributes());
                    for(int i = 0; i < attrs.length; i++)
                    {
                        Attr attr = attrs[i];
                        buf.append(' ');
                        buf.append(attr.getNodeName());
                        buf.append("=\"");
                        buf.append(XmlUtil.encode(attr.getNodeValue()));
                        buf.append('"');
                    }
                    buf.append('>');
                    for(Node dtr = _node.getFirstChild(); dtr != null; dtr =
                            dtr.getNextSibling())
                    {
                        toStringInternal(dtr);
                    }
                    buf.append("</");
                    buf.append(_node.getNodeName());
                    buf.append('>');
                    break;

                case Node.ENTITY_REFERENCE_NODE:
                    buf.append('&');
                    buf.append(_node.getNodeName());
                    buf.append(';');
                    break;

                case Node.CDATA_SECTION_NODE:
                    buf.append("<![CDATA[");
                    buf.append(_node.getNodeValue());
                    buf.append("]]>");
                    break;


                case Node.TEXT_NODE:
                    buf.append(XmlUtil.encode(_node.getNodeValue()));
                    break;

                case Node.PROCESSING_INSTRUCTION_NODE:
                    buf.append("<?");
                    buf.append(_node.getNodeName());
                    String data = _node.getNodeValue();
                    if (data != null && data.length() > 0)
                    {
                        buf.append(' ');
                        buf.append(data);
                    }
                    buf.append("?>\n");
                    break;


                case Node.DOCUMENT_NODE:
                    buf.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
                    for(Node dtr = _node.getFirstChild(); dtr != null; dtr =
                            dtr.getNextSibling())
                    {
                        toStringInternal(dtr);
                    }
                    break;
            }
        }
    }

    protected static Attr[] sortAttributes(NamedNodeMap attrs) {

        // A null map, as DOM returns for non-element nodes, gives an empty array.
        int len = (attrs != null) ? attrs.getLength() : 0;
        Attr array[] = new Attr[len];
        for (int i = 0; i < len; i++) {
            array[i] = (Attr)attrs.item(i);
        }
        // Selection sort by node name with String.compareTo: each pass swaps the smallest
        // remaining name into place, e.g. b, c, a becomes a, c, b after the first pass and a, b, c
        // after the second.
        for (int i = 0; i < len - 1; i++) {
            String name  = array[i].getNodeName();
            int    index = i;
            for (int j = i + 1; j < len; j++) {
                String curName = array[j].getNodeName();
                if (curName.compareTo(name) < 0) {
                    name  = curName;
                    index = j;
                }
            }
            if (index != i) {
                Attr temp    = array[i];
                array[i]     = array[index];
                array[index] = temp;
            }
        }

        return array;

    }

    protected static String encode(String s)
    {
        // Escapes >, <, & and the double quote, so the result fits text and double-quoted
        // attribute values; the apostrophe is kept. Null gives "", and a<"b" becomes
        // a&lt;&quot;b&quot;.
        StringBuffer str = new StringBuffer();

        int len = (s != null) ? s.length() : 0;
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            switch (ch)
            {
                case '>': str.append("&gt;"); break;
                case '<': str.append("&lt;"); break;
                case '&': str.append("&amp;"); break;
                case '"': str.append("&quot;"); break;
                default:  str.append(ch);
            }
        }

        return str.toString();

    }


    public static NodeList getElements(Node baseNode, String attName, String attValue)
    {
        // Matches are copied into a Vector, so the returned NodeList is a snapshot that later DOM
        // changes do not affect. Only direct child elements are checked, and baseNode must not be
        // null.
        final Vector elements = new Vector();

        for (Node n = baseNode.getFirstChild(); n != null;
             n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
                Attr attr = ((Element)n).getAttributeNode(attName);
                // An element without the attribute is skipped; the value must match exactly.
                if(attr!=null && attValue.equals(attr.getValue()))
                    elements.addElement(n);
            }
        }

        return new NodeList() {
            public Node item(int index)
            {
                return (Node)elements.elementAt(index);
            }
            public int getLength()
            {
                return elements.size();
            }
        };
    }

    // The locator is a dot-separated path; a segment "name#n" selects the n-th match.
    public static Node findNode(String locator, Node actualNode, boolean featureNodes)
    {
        // A null locator selects actualNode itself.
        if (locator == null)
        {
            return actualNode;
        }

        int pos = 0;
        Node n = actualNode;
        // Each pass uses up one segment; the loop ends after the segment with no dot left, or as
        // soon as a step finds no node, which returns null.
        while ((n != null) && (pos != -1))
        {
            String currentLocator = locator;
            pos = locator.indexOf(".");

            if (pos > -1)
            {
                // E.g. "a.b#2" yields "a" on the first pass and leaves "b#2" for the second.
                currentLocator = locator.substring(0, pos);
                locator = locator.substring(pos + 1);
            }

            if (currentLocator.indexOf("#") != -1)
            {
                String tagName = currentLocator.substring(0,
                                                          currentLocator.indexOf("#"));
                int i = 1;
                try
                {
                    // A missing or non-numeric count after "#" makes the whole lookup return null.
                    i = Integer.parseInt(currentLocator.substring(
                               currentLocator.indexOf("#") + 1));
                }
                catch(NumberFormatException nfe)
                {
                	return null;

                }

                if (featureNodes)
                {
                    n = XmlUtil.getFeature(tagName, n);
                }
                else
                {
                    n = XmlUtil.getDtr(tagName, n);
                }
                // After the first match, later siblings are scanned and each further match, by key
                // attribute or by tag name, lowers i; "b#2" stops at the second matching sibling,
                // or at null if there is none.
                while ((i > 1) && (n != null))
                {
                    n = n.getNextSibling();
                    if ((n != null) && (n.getNodeType() == Node.ELEMENT_NODE) &&
                        ((featureNodes) ?
                         (((Element)n).getAttributeNode("key") != null &&
                          ((Element)n).getAttributeNode("key").getValue().
                          equals(tagName)) : (n.getNodeName().equals(tagName))))
                    {
                        i--;
                    }
                }
            }
            else
            {
                // Without "#", the segment is a tag name, or for feature nodes a key value, and
                // the first matching child is taken.
                if (featureNodes)
                {
                    n = XmlUtil.getFeature(currentLocator, n);
                }
                else
                {
                    if(n==null)
                    	System.out.println("n null.");
                    n = XmlUtil.getDtr(currentLocator, n);
                }
            }
        }
        return n;
    }

}
