package com.ibm.cic.licensing.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes a {@link LicensePolicyData} as an XML license policy file.
 */
public class LicensePolicyDataWriter {

	public static void write(File file, LicensePolicyData data) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"); //$NON-NLS-1$
		try {
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
			writer.write(data.toXML());
			writer.write('\n');
		} finally {
			writer.close();
		}
	}
}
