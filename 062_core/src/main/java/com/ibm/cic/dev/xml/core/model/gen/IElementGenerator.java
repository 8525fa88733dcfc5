/*
 * Declares four ways to build an XML string: from an element definition with depth, indentation,
 * child and sub-element limits, optionally filled by a value provider, or from a prepared
 * skeleton.
 */
package com.ibm.cic.dev.xml.core.model.gen;

import com.ibm.cic.dev.xml.core.model.schema.IElementDefinition;

public interface IElementGenerator {

	public final static int DEPTH_FULL = -1;

	public String generate(IElementDefinition def, int depth,
			String newDefault);

	public String generate(IElementDefinition def, int depth, int indentation,
			boolean writeChildren, int maxSubElements, String newDefault);

	public String generate(IElementDefinition def,
			IGeneratorValueProvider provider, boolean includeSubelements,
			int depth, int indentation, boolean writeChildren,
			int maxSubElements, String newDefault);

	public String generate(ISkeleton skeleton, boolean closeAllTags,
			int indentation, String newDefault);
}
