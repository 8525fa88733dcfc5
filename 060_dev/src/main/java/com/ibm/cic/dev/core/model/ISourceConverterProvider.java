package com.ibm.cic.dev.core.model;

import com.ibm.cic.common.xml.core.ISourceConverter;

/**
 * Provides the source converter (the text buffer) of a file, for example an open editor's.
 */
public interface ISourceConverterProvider {

	public ISourceConverter getSourceConverter();
}
