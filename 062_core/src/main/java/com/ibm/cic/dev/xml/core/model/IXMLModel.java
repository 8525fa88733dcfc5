package com.ibm.cic.dev.xml.core.model;

/**
 * Root of the xml model.
 * 
 */
public interface IXMLModel extends IXMLTextModelItem {
	/**
	 * Add a processing instruction.
	 * @param procInst
	 */
	void addProcessingInstruction(IProcessingInstruction procInst);
	
	/**
	 * Return all Processing Instructions. This can return an empty array, never <code>null</code>.
	 * @return
	 */
	IProcessingInstruction[] getProcessingInstructions();
	
	/**
	 * Set the optional ID associated with the model. The ID can be to associate external information with this model.
	 * @param id
	 */
	void setId(String id);
	
	/**
	 * Returns <code>true</code> if the XML that generated this model was well formed.
	 * @return
	 */
	boolean isWellFormed();
}
