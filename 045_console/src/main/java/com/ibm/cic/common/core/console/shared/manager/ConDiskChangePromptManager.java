/*
 * Holds the console state for one disk change prompt: the application name, the prompt itself, a
 * location the caller may replace, and a result status. The location starts as the trimmed text of
 * the prompt's root directory, so the prompt must not be null. The result status stays null until
 * setResultStatus is called.
 */
package com.ibm.cic.common.core.console.shared.manager;

import com.ibm.cic.common.core.console.manager.IConDataCtxt;

import org.eclipse.core.runtime.IStatus;

public class ConDiskChangePromptManager implements IConDataCtxt {
	private final String application;
	private final DiskChangePrompt prompt;
	private String location;
	private IStatus resultStatus;
	
	@SuppressWarnings("unchecked")
	public <T extends IConDataCtxt> T getAdapter(Class<T> c) {
		if (this.getClass().equals(c)) {
			return (T) this;
		}
		return null;
	}
	
	public ConDiskChangePromptManager(String application, DiskChangePrompt prompt) {
		this.application = application;
		this.prompt = prompt;
		this.location = prompt.rootDir.toString().trim();
	}
	
	public String getApplication() {
		return application;
	}

	public DiskChangePrompt getPrompt() {
		return prompt;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public IStatus getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(IStatus resultStatus) {
		this.resultStatus = resultStatus;
	}

	public void dispose() {
		// empty, nothing needs to be garbage collected
	}

}
