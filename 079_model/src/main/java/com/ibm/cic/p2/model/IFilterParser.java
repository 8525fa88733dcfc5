package com.ibm.cic.p2.model;

import org.eclipse.core.runtime.CoreException;

public interface IFilterParser {
	IFilterNode parse(String filterString) throws CoreException;

}
