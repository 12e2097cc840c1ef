/*
 * Streams XML to a Writer and keeps open element names on a stack, so closeTag can write the
 * matching end tag without the caller naming it. openTag pushes a name and raises the depth.
 * closeTag pops a name and lowers the depth. When indentation is on, depth times width gives the
 * leading spaces. Calls must be balanced: each closeTag ends the most recent open element, and
 * extra closes do nothing.
 */
package de.talnedex.sis.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class XmlWriter {


	private static final int DEFAULT_INDENT_WIDTH = 2;

	/**
	 * Platform line separator, written before indented tags and before every writeXml fragment.
	 */
	private static final String LINEBREAK
			= System.getProperty("line.separator");


	private Writer out;
	private boolean writeIndentation;
	private int indentationWidth;
	private int currentIndentation;
	private Stack<String> tagStack;


	public XmlWriter(Writer out, boolean writeIndentation)
	{
		this(out, writeIndentation, DEFAULT_INDENT_WIDTH, 0);
	}

	public XmlWriter(Writer out, boolean writeIndentation, int indentationWidth,
			int indentationOffset)
	{
		this.out = out;
		this.writeIndentation = writeIndentation;
		this.indentationWidth = indentationWidth;
		this.currentIndentation = indentationOffset;
		tagStack = new Stack<String>();
	}


	public void openXml(String encoding) throws IOException
	{
		out.write("<?xml version=\"1.0\" encoding=\"");
		out.write(encoding);
		out.write("\"?>");
	}

	public void openTag(String tagName)
	throws IOException
	{
		openTag(tagName, null);
	}

	public void openTag(String tagName, Map<String, String> attributes)
	throws IOException
	{
		// Indentation is written before the depth rises, so a start tag sits at its parent's
		// depth; e.g. with width 2 and depth 1 it gets a line break and two spaces.
		writeIndentation(true);

		tagStack.push(tagName);
		currentIndentation++;

		out.write("<");
		out.write(tagName);
		if (attributes != null && attributes.size()>0)
		{
			Set<Map.Entry<String, String>> entries = attributes.entrySet();
			Iterator<Map.Entry<String, String>> it = entries.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				String attName = entry.getKey();
				String attValue = entry.getValue();
				writeAttribute(attName, attValue);
			}
		}
		out.write(">");
	}

	public void closeTag()
	throws IOException
	{
		closeTag(true);
	}

	public void closeTagInCurrentLine()
	throws IOException
	{
		closeTag(false);
	}

	public void closeTag(boolean newLine)
	throws IOException
	{
		if (!tagStack.isEmpty()) {
			// Lowering the depth before indenting aligns the end tag with its start tag; e.g. open
			// a, open b, close, close gives "<a>", "  <b>", "  </b>", "</a>" on separate lines.
			currentIndentation--;
			if (newLine) {
				// closeTagInCurrentLine skips both line break and spaces, so openTag("a"),
				// writeCData("x"), closeTagInCurrentLine() gives "<a>x</a>".
				writeIndentation(newLine);
			}
			String tag = tagStack.pop();
			out.write("</");
			out.write(tag);
			out.write(">");
		}
	}

	public void writeCData(String data)
	throws IOException
	{
		// Text is escaped with XmlUtil.escapeString, so markup chars become entities and invalid
		// chars become "?"; no CDATA section is written.
		out.write(escapeXml(data));
	}

	public void writeXml(String xml)
	throws IOException
	{
		// The fragment is not escaped and always follows a line break, even when indentation is
		// off.
		out.write(LINEBREAK);
		out.write(xml);
	}

	public void flush()
	throws IOException
	{
		out.flush();
	}

	public void close()
	throws IOException
	{
		out.close();
	}

	public int getCurrentIndentation()
	{
		return currentIndentation;
	}


	private void writeAttribute(String attName, String attValue)
	throws IOException
	{
		// Entries with a null name or value are dropped; only the value is escaped.
		if (attName == null || attValue == null) return;

		out.write(" ");
		out.write(attName);
		out.write("=\"");
		out.write(escapeXml(attValue));
		out.write("\"");
	}

	private void writeIndentation(boolean lineBreak)
	throws IOException
	{
		if (!writeIndentation) return;

		if (lineBreak)
		{
			out.write(LINEBREAK);
		}

		int indentChars = indentationWidth * currentIndentation;

		for (int i = 0; i < indentChars; i++)
		{
			out.write(" ");
		}
	}

	private String escapeXml(String text)
	{
		return XmlUtil.escapeString(text);
	}

}
