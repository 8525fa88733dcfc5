package com.ibm.cic.dev.core.gen.internal;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.gen.ISkeleton;
import com.ibm.cic.dev.core.gen.IGenerator;

import org.eclipse.core.runtime.Assert;

/**
 * Subclasses must assign fSkeleton in their constructor, because generate asserts it is set.
 */
public class Generator implements IGenerator {

	protected ISkeleton fSkeleton;
	protected boolean fTabs;
	protected int fDefIndent;
	protected String fDelim;

	public Generator()
	{
		fDelim = "\n"; //$NON-NLS-1$
	}
	
	@Override
	public String generate() throws Exception {
		Assert.isNotNull(fSkeleton);
		// Passing null to setLineDelim makes this assertion fail at generate time.
		Assert.isNotNull(fDelim);
		return CicXMLCore.getDefault().getElementGenerator().generate(fSkeleton, true, fDefIndent, fDelim);
	}

	/**
	 * @param tabs
	 *            if true, write indention in tabs. Default is false
	 * @param initialIndent
	 *            the amount of indention for the
	 *            root element. Default is 0
	 */
	@Override
	public void setIndent(boolean tabs, int initialIndent) {
		fTabs = tabs;
		fDefIndent = initialIndent;
	}

	/**
	 * @param delim
	 *            the line delimiter to use in the generated document. Default
	 *            is "\n"
	 */
	@Override
	public void setLineDelim(String delim) {
		fDelim = delim;
	}
}
