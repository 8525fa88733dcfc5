/*
 * Acts as the root of an element tree: its name is fixed to "#Root", isRoot is true, and it is the
 * node getModel finds when walking up from any attached element. It adds a list of processing
 * instructions, a well-formed flag and an id that decides equality.
 */
package com.ibm.cic.common.xml.core.internal.model;

import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.xml.core.model.IProcessingInstruction;
import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLModel;

import java.util.ArrayList;

public class XMLModel extends XMLElement implements IXMLModel {

	public static final String ROOT_NAME = "#Root"; //$NON-NLS-1$

	private final ArrayList fProcs = new ArrayList();
	/**
	 * Starts true and changes only through setWellFormed.
	 */
	private boolean fWellFormed = true;
	private String fId;

	public XMLModel() {
		super(ROOT_NAME);
	}

	@Override
	public boolean isRoot() {
		return true;
	}

	@Override
	public void addProcessingInstruction(IProcessingInstruction instruction) {
		fProcs.add(instruction);
	}

	@Override
	public IProcessingInstruction[] getProcessingInstructions() {
		
		IProcessingInstruction[] ret = new IProcessingInstruction[fProcs.size()];
		return (IProcessingInstruction[]) fProcs.toArray(ret);
	}

	
	public void clearProcessingIntructions() {
		fProcs.clear();
	}
	
	@Override
	public void visit(IXMLElementVisitor visitor) {


		super.visit(visitor);
	}

	public void setWellFormed(boolean val) {
		fWellFormed = val;

	}

	@Override
	public boolean isWellFormed() {
		return fWellFormed;

	}

	@Override
	public void setId(String id) {
		fId = id;
		
	}
	
	@Override
	public boolean equals(Object obj) {
		// When this model has an id, equality rests on ids alone, so a model without an id never
		// equals it. Otherwise XMLElement's name, attribute and offset rules apply.
		if (obj instanceof XMLModel && fId != null) {
			return fId.equals( ((XMLModel)obj).fId);
		}
		
		return super.equals(obj);
	}
	
	@Override
	public int hashCode() {
		// Hashes the id only, so models with the same id hash alike, whatever their contents.
		return Util.hashCode(fId);
	}
}
