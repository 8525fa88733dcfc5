/*
 * Copies the bundled XSL stylesheet, found as a class-path resource in this class's package, into
 * a target directory. Along the way it replaces each "%Name" placeholder with a localized label
 * from Messages. It returns the written file, or null when the resource is missing or reading or
 * writing fails.
 */
package com.ibm.cic.agent.internal.core.history.impl;

import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class HistoryUtil {
	public static File createXSLFile(File parent, String filename) {
		File dest = new File(parent, filename);
		dest.exists();

		ClassLoader cl = HistoryUtil.class.getClassLoader();
		// For example, "history.xsl" is looked up as
		// "com/ibm/cic/agent/internal/core/history/impl/history.xsl".
		String packagePath = HistoryUtil.class.getPackage().getName().replace('.', '/');
		InputStream stream = null;
		String osgiFileName = new StringBuffer(packagePath).append('/').append(filename).toString();
		// A null class loader means the class came from the bootstrap loader, so the system loader
		// is asked instead.
		if (cl == null) {
			stream = ClassLoader.getSystemResourceAsStream(osgiFileName);
		} else {
			stream = cl.getResourceAsStream(osgiFileName);
		}

		if (stream == null) {
			return null;
		}
		String contents = null;
		try {
			contents = FileUtil.readStream(stream);
		} catch (IOException e) {
			return null;
		} finally {
			// The stream is closed whether reading worked or not; a failure while closing is
			// ignored, since the contents are already read.
			try {
				stream.close();
			} catch (IOException e) {
			}
		}

		//replace the placeholders with localized labels
		contents = contents.replaceAll("%History_Title", Messages.History_History_Title); //$NON-NLS-1$
		contents = contents.replaceAll("%Start_Time", Messages.History_Start_Time); //$NON-NLS-1$
		contents = contents.replaceAll("%End_Time", Messages.History_End_Time); //$NON-NLS-1$
		contents = contents.replaceAll("%Activity", Messages.History_Activity); //$NON-NLS-1$
		contents = contents.replaceAll("%Package", Messages.History_Offering); //$NON-NLS-1$
		contents = contents.replaceAll("%Feature_Id", Messages.History_Feature_Id); //$NON-NLS-1$
		contents = contents.replaceAll("%Status", Messages.History_Status); //$NON-NLS-1$
		contents = contents.replaceAll("%Index_Title", Messages.History_All_History_Files); //$NON-NLS-1$
		contents = contents.replaceAll("%Profile_Id", Messages.History_Profile_Id); //$NON-NLS-1$
		contents = contents.replaceAll("%History_File", Messages.History_History_File); //$NON-NLS-1$ 
		try {
			FileUtil.writeFile(dest, contents);
		} catch (IOException e) {
			return null;
		}
		return dest;
	}
}
