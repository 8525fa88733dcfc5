/*
 * Path-based metadata element that can hold variable and exclude children; each add method sets
 * the child's element name before attaching it, overriding whatever name it was built with.
 */
package com.ibm.cic.dev.core.model.ant.build;

public class MetadataType extends BasePathType {
	
	private final static String TYPE_NAME = "metadata"; //$NON-NLS-1$
	
	private final static String TYPE_VAR = "variable"; //$NON-NLS-1$
	private final static String TYPE_EXCLUDE = "exclude"; //$NON-NLS-1$

	public MetadataType() {
		super(TYPE_NAME);
	}
	
	public void addVariable(VariableType varType) {
		varType.setTypeName(TYPE_VAR);
		addType(varType);
	}
	
	public void addExclude(ExcludeType exclude) {
		exclude.setTypeName(TYPE_EXCLUDE);
		addType(exclude);
	}
}
