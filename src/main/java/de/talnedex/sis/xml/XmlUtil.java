/*
 * Escapes XML markup characters and replaces characters outside the XML 1.0 character ranges in
 * one pass over a string. Each public method leads to the private encode. That method asks
 * getReplacement about every char and starts copying into a buffer only at the first char that
 * must change. escapeString does both jobs and uses "?" for invalid chars. encode takes the
 * replacement from the caller, and a null replacement makes invalid chars throw.
 * replaceInvalidChars leaves markup alone.
 */
package de.talnedex.sis.xml;

public class XmlUtil {

	public static String escapeString(String inputString)
	{
		// With "?" as the replacement this never throws; e.g. "a<b" becomes "a&lt;b".
		return encode(inputString, "?");
	}

	public static String encode(String inputString,
								String invalidCharacterReplacement)
	throws IllegalArgumentException
	{
		return encode(inputString, true, true, invalidCharacterReplacement);
	}

	public static String replaceInvalidChars(String inputString,
	                                         String invalidCharacterReplacement)
		{
				// Null is mapped to the empty string here, so invalid chars are deleted instead of
				// raising IllegalArgumentException in getReplacement.
				return encode(inputString, false, true,
	                          invalidCharacterReplacement == null ?
                                "" : invalidCharacterReplacement);
		}

	private static String encode (String inputString,
								  boolean escapeSpecialChars,
								  boolean replaceInvalidChars,
								  String invalidCharacterReplacement)
	throws IllegalArgumentException
	{
		String erg = inputString;
		// Null and empty input come back as the same reference, and so does any string with
		// nothing to replace, because buffer then stays null.
		if (inputString != null && inputString.length() > 0) {
			StringBuffer buffer = null;
			int len = inputString.length();
			for (int i=0; i<len; i++) {
				char check = inputString.charAt(i);
				String replacement = getReplacement(check,
													escapeSpecialChars,
													replaceInvalidChars,
													invalidCharacterReplacement);
				if (replacement != null) {
					// The buffer is created at the first replacement and the chars before index i
					// are copied then; e.g. "ab<c" copies "ab", appends "&lt;", then "c".
					if (buffer==null) {
						buffer = new StringBuffer(inputString.length()+10);
						if (i > 0) {
							for (int j = 0; j < i; j++) {
								buffer.append(inputString.charAt(j));
							}
						}
					}
					buffer.append(replacement);
				}
				else {
					if (buffer!=null) {
						buffer.append(check);
					}
				}
			}
			if (buffer != null) {
				erg = buffer.toString();
			}
		}
		return erg;
	}

	private static String getReplacement(char character,
						     boolean escapeSpecialChars,
						     boolean replaceInvalidChars,
						     String invalidCharacterReplacement)
	throws IllegalArgumentException
	{
    	
		String replacement = null;
		
		if (escapeSpecialChars) {
			if (character == '&') {
				replacement = "&amp;";
			} else if (character == '<') {
				replacement = "&lt;";
			} else if (character == '>') {
				replacement = "&gt;";
			} else if (character == '"') {
				replacement = "&quot;";
			} else if (character == '\'') {
				replacement = "&apos;";
			}
		}
		if (replacement == null) {
			// Tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD pass; any other char gets the
			// replacement, e.g. 0x01 under escapeString becomes "?".
			if (	replaceInvalidChars
					&& (	character < (char) 0x20 ||
							character > (char) 0xD7FF)
					&& (	character < (char) 0xE000 ||
							character > (char) 0xFFFD)
					&& (	character != (char) 0x9 &&
							character != (char) 0xA &&
							character != (char) 0xD)) {
	
				if (invalidCharacterReplacement == null) {
					throw new IllegalArgumentException(
								"Ung\u00fcltiges XML-Zeichen: 0x"
								+ Integer.toHexString(character) + ".");
				} else {
					replacement = invalidCharacterReplacement;
				}
			}
		}
		return replacement;
	}

	private XmlUtil() {
	}

}
