/*
 * Unpacks the templates for creating a fix that covers several offerings. It copies the standard
 * create-fix templates first, then adds one fix-definition template looked up against this class.
 */
package com.ibm.cic.dev.core.newTestFix.internal.multi;

import com.ibm.cic.dev.core.newTestFix.ITemplateUnpacker;
import com.ibm.cic.dev.core.newTestFix.internal.TestFixCreateFixTemplates;
import com.ibm.cic.dev.core.newTestFix.internal.TestFixTemplatesUtil;

import java.io.File;
import java.io.IOException;

public class TestFixCreateFixForMultipleOfferingsTemplates implements
		ITemplateUnpacker {

	@Override
	public void unpackTemplates(File destDir) throws IOException {
		copyTestFixTemplateFiles(destDir);
	}

	/**
	 * Static, so callers can copy the templates without an instance, and unpackTemplates delegates
	 * here. An IOException from the first step stops the extra file from being copied.
	 */
	public static void copyTestFixTemplateFiles(File destDir) throws IOException {
		TestFixCreateFixTemplates.copyTestFixTemplateFiles(destDir);
		copyTemplateFile(destDir, "$fix.id$.fix"); //$NON-NLS-1$
	}

	private static void copyTemplateFile(File destDir, String name)
			throws IOException {
		TestFixTemplatesUtil.copyTemplateFile(TestFixCreateFixForMultipleOfferingsTemplates.class, destDir, name);
	}
}
