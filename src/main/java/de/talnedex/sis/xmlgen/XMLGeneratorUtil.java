/*
 * Escapes &, < and > in XML text and leaves quotes and apostrophes unchanged. A first scan returns
 * null, or any input without these chars, as is. Otherwise every char is copied, e.g. "a<b" gives
 * "a&lt;b".
 */
package de.talnedex.sis.xmlgen;

public class XMLGeneratorUtil
{
	public static String escapeStringXML (String _inputString)
	{
		String erg = _inputString;
    	if (_inputString == null || ( _inputString.indexOf('&') < 0 &&   _inputString.indexOf('<') < 0 &&   _inputString.indexOf('>') < 0 )) {
    		erg = _inputString;
    	}
    	else {
	 		StringBuffer buffer = new StringBuffer(_inputString.length()+20);
			for (int i = 0; i < _inputString.length(); i++) {
	    		if (_inputString.charAt(i)=='&') {
					buffer.append("&amp;");
	    		}
	    		else if (_inputString.charAt(i)=='<') {
		 			buffer.append("&lt;");
	   			}
	   			else if (_inputString.charAt(i)=='>') {
					buffer.append("&gt;");
	   			}
	   			else {
	    			buffer.append(_inputString.charAt(i));
	    		}
	    	}
	    	erg = buffer.toString();
		}
		return erg;
	}
}
