package com.ibm.cic.dev.core.newTestFix.templates.required141.internal;

import com.ibm.cic.dev.core.newTestFix.ITemplateUnpacker;
import com.ibm.cic.dev.core.newTestFix.internal.TestFixTemplatesUtil;

import java.io.File;
import java.io.IOException;

/**
 * The readme of a fix for an offering that requires IM 1.4.1 or later.
 */
public class TestFixReadmeTemplatesFor141AndLater implements ITemplateUnpacker {

	public void unpackTemplates(File destDir) throws IOException {
		copyTestFixReadmeTemplateFiles(destDir);
	}

	public void copyTestFixReadmeTemplateFiles(File destDir) throws IOException {
		TestFixTemplatesUtil.copyTemplateFile(TestFixReadmeTemplatesFor141AndLater.class, destDir, "readme.txt"); //$NON-NLS-1$
	}
}
