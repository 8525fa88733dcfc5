package com.ibm.cic.common.core.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Converts text files between ASCII and the EBCDIC code page of z/OS (IBM-1047).
 */
public class ConvertUtil {

	private static final Charset ASCII = Charset.forName("ISO-8859-1"); //$NON-NLS-1$
	private static final Charset EBCDIC = Charset.forName("IBM1047"); //$NON-NLS-1$

	/**
	 * Rewrites the ASCII text file as EBCDIC, in place.
	 */
	public static void convertAndReplaceFileA2E(File file) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), ASCII);
		Files.write(file.toPath(), text.getBytes(EBCDIC));
	}

	/**
	 * Rewrites the EBCDIC text file as ASCII, in place.
	 */
	public static void convertAndReplaceFileE2A(File file) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), EBCDIC);
		Files.write(file.toPath(), text.getBytes(ASCII));
	}
}
