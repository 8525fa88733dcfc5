package com.ibm.cic.agent.core.internal.response;

import java.util.List;

/**
 * <p>
 * A representation of the model object '<em><b>Translations</b></em>'.
 * </p>
 * 
 */
public interface ITranslationsElement extends IActionElement{

	/**
	 * Raw list of translation children.
	 */
	public static final String NAME = "translations";

	List getTranslation();
	
}
