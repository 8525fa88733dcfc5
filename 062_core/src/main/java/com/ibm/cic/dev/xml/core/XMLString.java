package com.ibm.cic.dev.xml.core;

public class XMLString {
	private static final String UNI = "#"; //$NON-NLS-1$
	private static final String QUT = "quot"; //$NON-NLS-1$
	private static final String APOS = "apos"; //$NON-NLS-1$
	private static final String GT = "gt"; //$NON-NLS-1$
	private static final String LT = "lt"; //$NON-NLS-1$
	private static final String AMP = "amp"; //$NON-NLS-1$

	/**
	 * Escapes text for XML. Characters below 32 or above 127 become decimal references, so 'é'
	 * (233) becomes "&#233;" and a tab becomes "&#9;". Character 127 is kept as is.
	 */
	public static final String encode(String in) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			if (c > 127 || c < 32) {
				//encode any special chars or unicode
				buf.append('&');
				buf.append(UNI);
				buf.append(Integer.toString(c));
				buf.append(';');
				continue;
			}
			switch (c) {
				case '<':
					buf.append('&');
					buf.append(LT);
					buf.append(';');
					break;
				case '>':
					buf.append('&');
					buf.append(GT);
					buf.append(';');
					break;
				case '"':
					buf.append('&');
					buf.append(QUT);
					buf.append(';');
					break;
				case '\'':
					buf.append('&');
					buf.append(APOS);
					buf.append(';');
					break;
				// Existing references are kept: "&lt;" or "&#60;" stays unchanged. Any other '&'
				// becomes "&amp;", so "a&b" becomes "a&amp;b".
				case '&':
					buf.append(c);
					if (i + 1 < in.length()) {
						int idx = in.indexOf(';', i + 1);
						if (idx > -1) {
							String sub = in.substring(i + 1, idx);
							if (AMP.equals(sub) || LT.equals(sub) || GT.equals(sub)
									|| APOS.equals(sub) || QUT.equals(sub)) {
								buf.append(sub);
								// Skips the reference name; the loop then moves past its ';'.
								i += sub.length();
								continue;
							} else if (sub.startsWith(UNI)) {
								String numCheck = sub.substring(1);
								try {
									Integer.parseInt(numCheck);
									buf.append(sub);
									i += sub.length();
									continue;
								} catch (Exception e) {

								}
							}
						}
					}
					buf.append(AMP);
					buf.append(';');
					break;
				default:
					buf.append(c);
					break;
			}
		}
		return buf.toString();
	}
}
