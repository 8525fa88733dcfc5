/*
 * Replaces $key$ references in a string with values from an IReplacementVariables lookup, scanning
 * one character at a time and tracking whether a key is being read.
 */
package com.ibm.cic.dev.core.newTestFix;

import com.ibm.cic.common.core.utils.ParserUtil;

public class ReplaceVariables
{
	public static final String WINDOWS_NEWLINE = "\r\n"; //$NON-NLS-1$
	public static final char CHAR_VARIABLE = '$';

	public static interface IReplacementVariables
	{
		public String getValue (String key);
	}

	/**
	 * Every LF becomes CRLF, so an existing CRLF turns into CR CR LF.
	 */
	public static String toWindowsNewLines (String s)
	{
		return s.replaceAll ("\n", WINDOWS_NEWLINE); //$NON-NLS-1$
	}

	public static String replaceVariables (IReplacementVariables vars, String source)
	{
		StringBuilder sb = new StringBuilder (source.length() * 2); // Result string
		StringBuilder sbKey = null; // Key we are reading, null when not reading a key
		for (int i = 0; i < source.length(); i++)
		{
			char c = source.charAt (i);
			if (c == CHAR_VARIABLE)
			{
				if (sbKey != null)
				{
					String key = sbKey.toString();
					sbKey = null;
					// $$ is an escape for a single $.
					if (0 == key.length())
					{
						sb.append (CHAR_VARIABLE);
					}
					else
					{
						String v = vars.getValue (key);
						// Keys without a value are kept as $key$.
						if (v == null)
						{
							sb.append (CHAR_VARIABLE);
							sb.append (key);
							sb.append (CHAR_VARIABLE);
						}
						else
						{
							sb.append (v);
						}
					}
				}
				else
				{
					sbKey = new StringBuilder (255);
				}
			}
			else
			{
				if (sbKey != null)
				{
					sbKey.append (c);
					// A character that cannot be part of a key ends the attempt, and the $ plus
					// everything read so far, this character included, is emitted literally; "$a
					// b$" stays unchanged.
					if (!isKeyCharacter (c))
					{
						sb.append (CHAR_VARIABLE);
						sb.append (sbKey);
						sbKey = null;
					}
				}
				else
				{
					sb.append (c);
				}
			}
		}
		// An unclosed key at the end is emitted as read.
		if (sbKey != null)
		{
			sb.append (CHAR_VARIABLE);
			sb.append (sbKey);
		}
		return sb.toString();
	}

	/**
	 * Key characters are those ParserUtil.isTokenChar accepts, plus '.'.
	 */
	private static boolean isKeyCharacter (char ch)
	{
		if (ParserUtil.isTokenChar (ch))
			return true;
		if (ch == '.')
			return true;
		return false;
	}
}
