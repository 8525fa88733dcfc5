/*
 * Declares register widget IDs and evaluates a string-keyed register map to a boolean.
 */
package com.ibm.cic.agent.core.custompanel.api;

import java.util.Map;

public interface ITemplateWidgetEvaluation {
	public String[] getRegisterWidgetIDs();
	public boolean evaluate(Map<String, String> registers);
}
