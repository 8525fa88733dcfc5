package com.ibm.ims.dli;

import java.nio.charset.Charset;

/**
 * Writes I/O area bytes for the trace: a header naming the area, class and method, then
 * 16 bytes a line as offset, hexadecimal and their EBCDIC characters.
 */
public class PathWriter {

	private static final Charset EBCDIC = Charset.forName("CP1047");

	/**
	 * @param area name of the traced area
	 * @param data the bytes
	 * @param offset first byte to show
	 * @param length number of bytes to show
	 * @param level trace level the output is meant for
	 * @param className class that traces
	 * @param methodName method that traces
	 * @param indent number of tabs before each line
	 */
	public String traceT2Flow(String area, byte[] data, int offset, int length, int level, String className, String methodName, int indent) {
		String nl = System.getProperty("line.separator");
		StringBuffer tabs = new StringBuffer();
		for (int i = 0; i < indent; i++) {
			tabs.append('\t');
		}
		StringBuffer sb = new StringBuffer();
		sb.append(className).append('.').append(methodName).append(" [").append(area).append("] level ").append(level)
				.append(", ").append(length).append(" bytes").append(nl);
		for (int line = 0; line < length; line += 16) {
			int n = Math.min(16, length - line);
			sb.append(tabs).append(String.format("%08X  ", line));
			for (int i = 0; i < 16; i++) {
				sb.append(i < n ? String.format("%02X", data[offset + line + i] & 0xff) : "  ");
				sb.append(i % 4 == 3 ? "  " : " ");
			}
			String text = new String(data, offset + line, n, EBCDIC);
			sb.append('|');
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				sb.append(Character.isISOControl(c) ? '.' : c);
			}
			sb.append('|').append(nl);
		}
		return sb.toString();
	}
}
