package com.ibm.cic.common.xml.core.model;

public interface IXMLModel extends IXMLTextModelItem {
	//this doc contains a copy of all of the processing Instructions.
	//This is set during the parse.
	public void addProcessingInstruction(IProcessingInstruction pi);

	//Get a copy of the immutable Prossing Instructions.
	public IProcessingInstruction[] getProcessingInstructions();

	/*
	 * @return true if this document was well formed
	 */
	boolean isWellFormed();

	//if we know the id of the doc
	void setId(String string);
}
