package com.ibm.cic.common.core.model;

import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;

/**
 * Checks the user data an offering asks for; an offering names its subclass as the validation
 * class of its user data.
 */
public abstract class UserDataValidator {

	private IAdaptable adaptable;

	/**
	 * Called once before validation with what the validator may reach through getAdapter (the
	 * agent, the jobs of the profile, the custom panel data).
	 */
	public void init(IAdaptable adaptable) {
		this.adaptable = adaptable;
	}

	/**
	 * @return what init was given, or null before init
	 */
	protected IAdaptable getAdaptable() {
		return adaptable;
	}

	/**
	 * @param nameValuePairs the entered data, by name
	 * @return whether the entered data needs no check; false unless a subclass says so
	 */
	public boolean shouldSkipValidation(Map nameValuePairs) {
		return false;
	}

	/**
	 * @param nameValuePairs the entered data, by name
	 * @return OK when the data is acceptable, else a status that says what is wrong
	 */
	public abstract IStatus validateUserData(Map nameValuePairs);
}
