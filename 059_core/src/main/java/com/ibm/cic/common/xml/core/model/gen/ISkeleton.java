/*
 * Collects a root element definition with its value tree, plus processing instructions, as input
 * for a generator.
 */
package com.ibm.cic.common.xml.core.model.gen;

import com.ibm.cic.common.xml.core.model.IProcessingInstruction;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;

public interface ISkeleton {
	void setRoot(IElementDefinition rootDef, IGeneratorValueProvider values);
	void addProcessinginstruction(IProcessingInstruction comment);
}
