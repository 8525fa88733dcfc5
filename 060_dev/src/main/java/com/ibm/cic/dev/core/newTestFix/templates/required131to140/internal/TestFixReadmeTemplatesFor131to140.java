/*
 * Copies the readme and the install-readme and install.xml templates for the IM-1.4.1 and
 * IM-1.3.1-to-1.4 folders into destDir, each looked up against this class through the shared
 * template utility.
 */
package com.ibm.cic.dev.core.newTestFix.templates.required131to140.internal;

import com.ibm.cic.dev.core.newTestFix.ITemplateUnpacker;
import com.ibm.cic.dev.core.newTestFix.internal.TestFixTemplatesUtil;

import java.io.File;
import java.io.IOException;

public class TestFixReadmeTemplatesFor131to140 implements ITemplateUnpacker{

	@Override
	public void unpackTemplates(File destDir) throws IOException {
		copyTestFixReadmeTemplateFiles(destDir);
	}
	
	/**
	 * Public, so the 1.3-or-earlier unpacker can reuse this set and add to it. Copies run in
	 * order, and an IOException ends the sequence.
	 */
	public void copyTestFixReadmeTemplateFiles(File destDir) throws IOException{
		copyTemplateFile(destDir, "readme.txt"); //$NON-NLS-1$
		copyTemplateFile(destDir, "IM-1.4.1/install-readme.txt"); //$NON-NLS-1$
		copyTemplateFile(destDir, "IM-1.4.1/install.xml"); //$NON-NLS-1$
		copyTemplateFile(destDir, "IM-1.3.1-to-1.4/install-readme.txt"); //$NON-NLS-1$
		copyTemplateFile(destDir, "IM-1.3.1-to-1.4/install.xml"); //$NON-NLS-1$
	}

	private static void copyTemplateFile(File destDir, String name)
			throws IOException{
		TestFixTemplatesUtil.copyTemplateFile(TestFixReadmeTemplatesFor131to140.class, destDir, name);
	}
}
