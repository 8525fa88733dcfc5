/*
 * Converts a hexadecimal text string into a byte array, two characters per byte. splitString cuts
 * the text into two-character pieces, and fromString turns each piece into one byte, high digit
 * first.
 */
package com.ibm.cic.licensing.itlm;

import java.util.ArrayList;

public class ByteString {
	public static byte[] fromString(String str) throws NumberFormatException, IllegalArgumentException {
		byte[] result = null;
		// A null string gives null, and so does an empty string, because splitString returns null
		// when it finds no pairs.
		if (str != null) {
			CharSequence[] charSequences = splitString(str);
			if (charSequences != null && charSequences.length > 0) {
				result = new byte[charSequences.length];
				for (int i = 0; i < charSequences.length; i++) {
					CharSequence aByte = charSequences[i];
					byte firstDigit = (byte) Character.digit(aByte.charAt(0), 16);
					byte secondDigit = (byte) Character.digit(aByte.charAt(1), 16);
					if (firstDigit == -1) {
						throw new IllegalArgumentException("Digit [" + aByte.charAt(0) + "] is not a hexidecimal value.");
					}
					if (secondDigit == -1) {
						throw new IllegalArgumentException("Digit [" + aByte.charAt(1) + "] is not a hexidecimal value.");
					}
					// For example, "7F" gives (7 << 4) | 15 = 127, and "FF" gives 255, which the
					// cast to byte stores as -1.
					byte aByteAsFinalResult = (byte) ((firstDigit << 4) | secondDigit);
					result[i] = aByteAsFinalResult;
				}				
			}
		}
		
		return result;
	}
	
	private static CharSequence[] splitString(String str) throws IllegalArgumentException {
		CharSequence[] result = null;
    	ArrayList<CharSequence> array = new ArrayList<CharSequence>();
    	for (int i = 0; i < str.length(); i += 2) {
    		CharSequence charSeq = str.substring(i, Math.min(i + 2, str.length()));
    		// Only the last piece can be shorter than two characters, so any odd-length string is
    		// rejected.
    		if (charSeq.length() < 2) {
    			throw new IllegalArgumentException("Byte sequence [" + str + "] is too short");
    		} else {
    			array.add(charSeq);
    		}
    	}
    	
    	if (!array.isEmpty()) {
    		result = new CharSequence[array.size()];
    		result = array.toArray(result);
    	}
    	
    	return result;
    }
}
