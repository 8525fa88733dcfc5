package com.ibm.cic.dev.xml.core.internal.model;

import com.ibm.cic.dev.xml.core.model.IProcessingInstruction;
import com.ibm.cic.dev.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.dev.xml.core.model.IXMLModel;

import java.util.ArrayList;

/**
 * Root of the tree, named with the fixed root name; it also holds the document's processing
 * instructions and well-formed flag.
 */
public class XMLModel extends XMLElement implements IXMLModel
{
	public static final String ROOT_NAME = "#Root"; //$NON-NLS-1$
	
	private ArrayList fProcs;
	private boolean fWellFormed;

	private String fId;
	
	/**
	 *Ctor with no parameters
	 */
	public XMLModel()
	{
		super(ROOT_NAME);
		
		fProcs = new ArrayList();
		// A new model counts as well formed until told otherwise.
		fWellFormed = true;
	}
	
	/**
	 * @return Always true for this class
	 */
	public boolean isRoot() {
		return true;
	}
	
	/*
	 * IXMLModel Interface
	 */
	
	/**
	 * @param instruction Adds an instruction for this model
	 * @see IXMLModel#addProcessingInstruction(IProcessingInstruction)
	 */
	public void addProcessingInstruction(IProcessingInstruction instruction) {
		fProcs.add(instruction);
	}
	
	/**
	 * @return The instructions assigned to this document, possibly empty
	 * @see IXMLModel#getProcessingInstructions()
	 */
	public IProcessingInstruction[] getProcessingInstructions(){
		IProcessingInstruction[] ret = new IProcessingInstruction[fProcs.size()];
		return (IProcessingInstruction[])fProcs.toArray(ret);
	}
	
	/**
	 * @see IXMLModel#clearProcessingIntructions()
	 */
	public void clearProcessingIntructions() {
		fProcs.clear();
	}
	
	/**
	 * @param visitor The visitor to apply to the model
	 * @see IXMLModel#visit(IXMLElementVisitor)
	 */
	public void visit(IXMLElementVisitor visitor) {
		// Behaves the same as the element visit; processing instructions are not passed to the
		// visitor.
		super.visit(visitor);
	}

	/**
	 * @param wellFormed A boolean flag to set the well formed state for the
	 * model
	 * 
	 * @see IXMLModel#setWellFormed(boolean)
	 */
	public void setWellFormed(boolean wellFormed) {
		fWellFormed = wellFormed;		
	}

	/**
	 * @return The well formed state; true unless set otherwise
	 * @see IXMLModel#isWellFormed()
	 */
	public boolean isWellFormed() {
		return fWellFormed;
	}

	/**
	 * Sets an id that {@link #equals(Object)} uses to compare models, so
	 * equality holds even when the model changes.
	 */
	public void setId(String id) {
		fId = id;
	}
	
	/**
	 * If this document has an ID, then the IDs are compared.  Otherwise
	 * the super is called
	 * 
	 * @param obj
	 * @see IXMLModel#equals(Object)
	 */
	public boolean equals(Object obj) {
		// With an id set, only ids are compared and content is ignored; without one, the element
		// rules apply, and those are not symmetric.
		if((obj instanceof XMLModel) && (fId != null))
			return fId.equals(((XMLModel)obj).fId);
		else
			return super.equals(obj);
	}
}
