package com.ibm.cic.agent.core.internal.response;

import java.util.List;

/**
 * <p>
 * A representation of the model object '<em><b>Preferences</b></em>'.
 * </p>
 * 
 */
public interface IPreferencesElement extends IActionElement,IPersistType {

	/**
	 * Holds preference entries and an optional repositories section.
	 */
	public static final String NAME = "preferences";

	List getPreference();

	IRepositoriesElement getRepositories();

}
