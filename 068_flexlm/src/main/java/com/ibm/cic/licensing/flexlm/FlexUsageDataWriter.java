package com.ibm.cic.licensing.flexlm;

import com.ibm.cic.licensing.common.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes a {@link FlexUsageData} as the XML floating license usage file.
 */
public class FlexUsageDataWriter {

	/** Writes the file; a failure is logged. */
	public static void write(File file, FlexUsageData data) {
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"); //$NON-NLS-1$
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
			writer.write(data.toXML());
			writer.write('\n');
		} catch (IOException e) {
			Logger.logNtrace("Cannot write the floating license usage file " + file.getAbsolutePath(), e); //$NON-NLS-1$
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}
}
