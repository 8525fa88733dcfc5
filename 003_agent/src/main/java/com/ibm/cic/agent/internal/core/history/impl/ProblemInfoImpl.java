/*
 * Stores one resolved problem as a problem element whose id and displayId attributes hold the two
 * identifiers; the getters just read those attributes back, including after a file is parsed.
 */
package com.ibm.cic.agent.internal.core.history.impl;

import com.ibm.cic.agent.internal.core.history.IProblemInfo;

public class ProblemInfoImpl extends XMLElement implements IProblemInfo {

	public ProblemInfoImpl() {
        super("problem"); //$NON-NLS-1$
    }

	public String getProblemDisplayId() {
		return getAttribute("displayId"); //$NON-NLS-1$
	}

	public String getProblemId() {
		return getAttribute("id"); //$NON-NLS-1$
	}

	public void setProblemDisplayId(String problemDisplayId) {
		addAttribute("displayId", problemDisplayId); //$NON-NLS-1$
	}

	public void setProblemId(String problemId) {
		addAttribute("id", problemId); //$NON-NLS-1$
	}
}
