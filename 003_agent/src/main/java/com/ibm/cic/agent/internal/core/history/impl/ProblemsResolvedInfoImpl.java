/*
 * Groups resolved problems as children of a resolves element. The count and iterator cover all
 * children, which are exactly the problems when children are only added through addProblem.
 */
package com.ibm.cic.agent.internal.core.history.impl;

import com.ibm.cic.agent.internal.core.history.IProblemInfo;
import com.ibm.cic.agent.internal.core.history.IProblemsResolvedInfo;

import java.util.Iterator;

public class ProblemsResolvedInfoImpl extends XMLElement implements IProblemsResolvedInfo {

	public ProblemsResolvedInfoImpl() {
        super("resolves"); //$NON-NLS-1$
    }

	public void addProblem(IProblemInfo problemInfo) {
		super.addChild(problemInfo);
	}

	public int getNumberofProblems() {
		return super.getNumberofChildren();
	}

	public Iterator getProblems() {
		return super.getChildren();
	}
}
