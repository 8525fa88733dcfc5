/*
 * Supplies the readme template of a fix that targets several offerings. It copies one readme.txt
 * into the destination folder through TestFixTemplatesUtil, passing this class.
 */
package com.ibm.cic.dev.core.newTestFix.templates.multi.internal;

import com.ibm.cic.dev.core.newTestFix.ITemplateUnpacker;
import com.ibm.cic.dev.core.newTestFix.internal.TestFixTemplatesUtil;

import java.io.File;
import java.io.IOException;

/**
 * The readme of a fix for several offerings.
 */
public class TestFixReadmeTemplatesForMultipleOfferings implements ITemplateUnpacker {

	public void unpackTemplates(File destDir) throws IOException {
		copyTestFixReadmeTemplateFiles(destDir);
	}

	/**
	 * Can also be called directly. An IOException from the copy reaches the caller.
	 */
	public void copyTestFixReadmeTemplateFiles(File destDir) throws IOException {
		TestFixTemplatesUtil.copyTemplateFile(TestFixReadmeTemplatesForMultipleOfferings.class, destDir, "readme.txt"); //$NON-NLS-1$
	}
}
