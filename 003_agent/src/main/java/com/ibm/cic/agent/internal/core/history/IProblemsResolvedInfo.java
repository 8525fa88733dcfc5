/*
 * Group of resolved problems recorded under an offering; problems are appended and read back here.
 */
package com.ibm.cic.agent.internal.core.history;

import com.ibm.cic.agent.internal.core.history.impl.IXMLElement;

import java.util.Iterator;

public interface IProblemsResolvedInfo extends IXMLElement {
	
	public void addProblem(IProblemInfo problem);
	public Iterator getProblems();
	public int getNumberofProblems();
}
