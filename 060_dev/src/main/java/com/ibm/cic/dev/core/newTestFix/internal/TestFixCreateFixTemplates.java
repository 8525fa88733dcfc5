package com.ibm.cic.dev.core.newTestFix.internal;

import com.ibm.cic.dev.core.newTestFix.ITemplateUnpacker;

import java.io.File;
import java.io.IOException;

/**
 * The templates of the project that creates a fix: its build file and the fix of one offering.
 */
public class TestFixCreateFixTemplates implements ITemplateUnpacker {

	public void unpackTemplates(File destDir) throws IOException {
		copyTestFixTemplateFiles(destDir);
	}

	public static void copyTestFixTemplateFiles(File destDir) throws IOException {
		TestFixTemplatesUtil.copyTemplateFile(TestFixCreateFixTemplates.class, destDir, "build-fix.xml"); //$NON-NLS-1$
		TestFixTemplatesUtil.copyTemplateFile(TestFixCreateFixTemplates.class, destDir, "$fix.id$.fix"); //$NON-NLS-1$
	}
}
