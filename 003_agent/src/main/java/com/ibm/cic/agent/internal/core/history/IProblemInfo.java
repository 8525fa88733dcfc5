/*
 * Problem entry in the install history, holding an internal id and a separately stored display id.
 */
package com.ibm.cic.agent.internal.core.history;

import com.ibm.cic.agent.internal.core.history.impl.IXMLElement;

public interface IProblemInfo extends IXMLElement {
	
	public String getProblemId();
	public void setProblemId(String id);
	
	public String getProblemDisplayId();
	public void setProblemDisplayId(String displayId);
}
