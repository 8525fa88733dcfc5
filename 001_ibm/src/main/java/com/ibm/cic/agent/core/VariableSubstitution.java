/*
 * Provides one shared instance exposing the inherited variable substitution, plus an overload that
 * turns a boolean into the AllowAbsolutePath value the inherited method takes.
 */
package com.ibm.cic.agent.core;

public class VariableSubstitution extends AbstractVariableSubstitution {

	private static VariableSubstitution _instance = null ;
	
	/**
	 * Created lazily on the first call; later calls return that same instance.
	 */
	public static VariableSubstitution getInstance() {
		if ( _instance == null )
			_instance = new VariableSubstitution();
		
		return _instance;
	}
	
	private VariableSubstitution(){  
	}
	
	public String performVariableSubstitutions(String text) {
		return super.performVariableSubstitutions(text);
	}

	/**
	 * @param allowAbsolutePath whether a path variable may stand after the start of the text
	 */
	public String performVariableSubstitutions(String text, boolean allowAbsolutePath) {
		return super.performVariableSubstitutions(text, allowAbsolutePath ? AllowAbsolutePath.TRUE : AllowAbsolutePath.FALSE);
	}
	
}
