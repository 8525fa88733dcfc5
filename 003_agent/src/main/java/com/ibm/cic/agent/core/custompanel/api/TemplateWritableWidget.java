/*
 * Ties a widget to a UserData object. The value getters and setters pass straight through to it,
 * so the widget keeps no copy of the value and a write is visible through the UserData at once.
 * The class also adds a trigger-update flag and an optional one-character console key, both set
 * through chainable methods typed to the concrete subclass.
 */
package com.ibm.cic.agent.core.custompanel.api;

import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel.UserData;

/**
 * Base class for writable widgets, ie the widgets that have a user-writable value.
 */
public abstract class TemplateWritableWidget<T extends TemplateWritableWidget<T>> extends TemplateWidget<T> {

	// -- Instance data -------------------------------------------------------------------------------------------

	private final TemplateCustomPanel.UserData userData;
	private boolean triggerUpdate = false;
	/**
	 * Stays null until consoleKey is called, and getConsoleKey returns that null.
	 */
	private String consoleCommandKey = null;
	
	// -- Creation ------------------------------------------------------------------------------------------------
	
	TemplateWritableWidget(UserData userData) {
		this(userData, "");
	}

	TemplateWritableWidget(UserData userData, String label) {
		super(label);
		// Stored without a null check. With null here, every profile value accessor throws
		// NullPointerException.
		this.userData = userData;
	}

	// -- Operations ----------------------------------------------------------------------------------------------

	public UserData getUserData() {
		return this.userData;
	}
	
	public String getProfileValue() {
		return this.userData.getValue();
	}

	public char[] getProfileValueChars() {
		return this.userData.getValueChars();
	}

	public void setProfileValue(String value) {
		this.userData.setValue(value);
	}

	public void setProfileValueChars(char[] value) {
		this.userData.setValueChars(value);
	}
	
	// -- Configuration -------------------------------------------------------------------------------------------

	public T triggerUpdate(boolean b) {
		this.triggerUpdate = b;
		return (T) this;
	}
	
	public T consoleKey(char key) {
		// Turns the char into a one-character string. For example, 'y' becomes "y".
		this.consoleCommandKey = String.valueOf(key);
		return (T) this;
	}
	
	// -- Properties ----------------------------------------------------------------------------------------------

	public boolean getTriggerUpdate() {
		return this.triggerUpdate;
	}
	
	public String getConsoleKey() {
		return this.consoleCommandKey;
	}
}
