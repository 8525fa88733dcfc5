package com.ibm.cic.common.xml.core;

/**
 * A simple class to convert input strings to XML strings.  This is required 
 * for any text attribute characters. 
 */
public class XMLString {

	private static final String UNI = "#"; //$NON-NLS-1$
	private static final String QUT = "quot"; //$NON-NLS-1$
	private static final String APOS = "apos"; //$NON-NLS-1$
	private static final String GT = "gt"; //$NON-NLS-1$
	private static final String LT = "lt"; //$NON-NLS-1$
	private static final String AMP = "amp"; //$NON-NLS-1$

	/**
	 * Convert the input text into fully escaped XML text
	 * 
	 * @param in some input text
	 * @return a string that is valid XML
	 */
	public static final String encode(String in) 
	{
		// A null input throws NullPointerException.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < in.length(); i++)
		{
			
			// printable ascii is kept, everything else becomes a numeric reference
			char c = in.charAt(i);
			// Only characters from ' ' to 0x7f are kept as they are. Tabs, newlines and all
			// non-ASCII text become numeric references: '\n' gives "&#10;" and 'é' gives "&#233;".
			if ((int)c <= 0x7f && (int)c >= (int)' ')
			{
				switch (c)
				{
					case '<': // smaller than
					{
						buf.append('&');
						buf.append(LT);
						buf.append(';');
						break;
					}
					case '>': // greater than
					{
						buf.append('&');
						buf.append(GT);
						buf.append(';');
						break;
					}
					// An existing entity or decimal reference is copied through, so encoding twice
					// does not double-escape: "&lt;" stays "&lt;". A bare "&" becomes "&amp;".
					case '&': // ampersand
					{
						buf.append(c);
						if (i+1 < in.length())
						{
							int idx = in.indexOf(';',i+1);
							if (idx > -1)
							{
								String sub = in.substring(i+1,idx);
								if (AMP.equals(sub) ||
									LT.equals(sub) ||
									GT.equals(sub) ||
									APOS.equals(sub) ||
									QUT.equals(sub))
								{
									buf.append(sub);
									// Skips the entity name; the loop increment then skips the
									// ';'.
									i += sub.length();
									break;
								}
								if (sub.startsWith(UNI))
								{
									String numCheck = sub.substring(1);
									try
									{
										// Only decimal references pass. A hex form such as
										// "&#x41;" fails to parse, so its ampersand is escaped.
										Integer.parseInt(numCheck);
										buf.append(sub);
										i += sub.length();
										break;
									}
									catch (Exception e)
									{
										// not a numeric reference, escape the ampersand
									}
								}
							}
						}
						buf.append(AMP);
						buf.append(';');
						break;
					}
					case '\'': // apost
					{
						buf.append('&');
						buf.append(APOS);
						buf.append(';');
						break;
					}
					case '\"': // quote
					{
						buf.append('&');
						buf.append(QUT);
						buf.append(';');
						break;
					}
						
					default:
					{
						buf.append(c);
					}
				}
			}
			else
			{
				buf.append('&');
				buf.append(UNI);
				// Works per char, so a character outside the BMP comes out as two references, one
				// for each surrogate.
				buf.append(Integer.toString(c));
				buf.append(';');
			}
			
		}
		return buf.toString();				
	}
	
}
