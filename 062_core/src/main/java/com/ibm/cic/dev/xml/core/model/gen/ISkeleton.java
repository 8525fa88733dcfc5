/*
 * Collects a root element definition with its value provider, plus processing instructions, for
 * the skeleton-based generate call.
 */
package com.ibm.cic.dev.xml.core.model.gen;

import com.ibm.cic.dev.xml.core.model.IProcessingInstruction;
import com.ibm.cic.dev.xml.core.model.schema.IElementDefinition;

public interface ISkeleton {
	public void setRoot(IElementDefinition element, IGeneratorValueProvider root);
	public void addProcessinginstruction(IProcessingInstruction instr);
}
