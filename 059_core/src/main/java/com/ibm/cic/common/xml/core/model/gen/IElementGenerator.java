/*
 * Declares generators that turn an element definition, or a skeleton model, into XML text returned
 * as a String. The overloads add control over repeats, depth, optional elements and attributes, a
 * value provider, the starting level and the line delimiter.
 */
package com.ibm.cic.common.xml.core.model.gen;

import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;

public interface IElementGenerator {
	public static final int DEPTH_FULL = -1;

	public String generate(IElementDefinition definition, int maxDepth,
			String lineDelimiter);
	
	public String generate(IElementDefinition definition, int maxRepeats, 
			int maxDepth,
			boolean outputOptionalAttributes, int startLevel,
			String lineDelimiter);
	
	public String generate(IElementDefinition definition,
			IGeneratorValueProvider treeProvider,
			boolean includeOptionalElements, int maxRepeats, int maxDepth,
			boolean outputOptionalAttributes, int startLevel,
			String lineDelimiter);
	
	public String generate(ISkeleton skelModel, boolean outputOptionalAttributes, 
			int maxDepth,
			String lineDelimiter);	
}
