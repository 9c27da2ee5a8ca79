package com.belvato.common.utilities;

import java.text.StringCharacterIterator;

public class StringUtil {
	
	private StringUtil() {
	}

	/**
	 * Capitalises the first character of each word and lowercases the rest, so " hELLO wORLD "
	 * gives "Hello World". A null text throws.
	 */
	public static String toProperCase(String text) { 
		StringBuffer newText = new StringBuffer();
		// Flag for accepting the first character of a word
		boolean first = true;
		// Trim leading and trailing whitespace
		text = text.trim();
		// Create a character iterator 
		StringCharacterIterator ci = new StringCharacterIterator(text);
		for(int i=0; i< text.length();i++){
			ci.setIndex(i);
			char c = ci.current();
			if (first && !Character.isWhitespace(c)) {
				first = !first;
				newText.append(Character.toUpperCase(c));
				continue;
			}
			if (Character.isWhitespace(c)) {
				first = true;
				newText.append(c);
			} else
				newText.append(Character.toLowerCase(c));
						
		}
		return newText.toString();
	}
	public static String replace(String text, String oldValue, String newValue){
    //text, find, replace
    StringBuffer sb = new StringBuffer(text);
    // Empty text or an empty oldValue returns the text unchanged, which also keeps the search from
    // looping on an empty match.
    if (text.length() > 0 && oldValue.length() > 0) {
      int nPos = text.indexOf(oldValue);
        while (nPos > -1) {
          // Example: replace("aa", "a", "aa") gives "aaaa".
          sb.replace(nPos, (nPos + oldValue.length()), newValue); 
          text = sb.toString();
          // continue after the inserted value so it is not matched again
          nPos = text.indexOf(oldValue, nPos + newValue.length());
        }
    }
    return sb.toString(); 
  }
	
	public static boolean isEmpty(String val){
		// Only null and "" count as empty. Whitespace-only text does not.
		if(val == null || val.equals("") )
			return true;
		else
			return false;
	}

}
