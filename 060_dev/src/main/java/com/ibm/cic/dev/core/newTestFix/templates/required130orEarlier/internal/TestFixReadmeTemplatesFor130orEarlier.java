/*
 * Unpacks the readme and install templates for fixes that must support IM 1.3 or earlier. It first
 * copies the full 1.3.1-to-1.4 set and then adds its own files from this class. An IOException at
 * any step stops the remaining copies.
 */
package com.ibm.cic.dev.core.newTestFix.templates.required130orEarlier.internal;

import com.ibm.cic.dev.core.newTestFix.ITemplateUnpacker;
import com.ibm.cic.dev.core.newTestFix.internal.TestFixTemplatesUtil;
import com.ibm.cic.dev.core.newTestFix.templates.required131to140.internal.TestFixReadmeTemplatesFor131to140;

import java.io.File;
import java.io.IOException;

public class TestFixReadmeTemplatesFor130orEarlier implements ITemplateUnpacker{

	@Override
	public void unpackTemplates(File destDir) throws IOException {
		copyTestFixReadmeTemplateFiles(destDir);
	}

	public void copyTestFixReadmeTemplateFiles(File destDir) throws IOException{
		//copy content of 1.3.1+ templates to templates for 1.3 folder
		new TestFixReadmeTemplatesFor131to140().copyTestFixReadmeTemplateFiles(destDir);
		
		//put 1.3 definition files in custom location
		copyTemplateFile(destDir, "readme.txt"); //$NON-NLS-1$
		// The 1.3 install files go under their own IM-1.3-or-earlier subfolder, so they sit next
		// to the IM-1.4.1 and IM-1.3.1-to-1.4 folders copied above.
		copyTemplateFile(destDir, "IM-1.3-or-earlier/install-readme.txt"); //$NON-NLS-1$
		copyTemplateFile(destDir, "IM-1.3-or-earlier/install.xml"); //$NON-NLS-1$
	}
	
	private static void copyTemplateFile(File destDir, String name)
			throws IOException{
		TestFixTemplatesUtil.copyTemplateFile(TestFixReadmeTemplatesFor130orEarlier.class, destDir, name);		
	}
	
}
