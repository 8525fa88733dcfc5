/*
 * When run, writes one named preference value to the current preference handler. The cache
 * location preference is handled differently: its value is made absolute, the install registry is
 * opened around the write if it was closed, and the write happens only if the agent allows
 * changing the cache location.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.internal.headless.IPreferenceCommand;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class represent a command to set a preference
 */
public class PreferenceCommand extends AbstractCommand implements IPreferenceCommand {

	public PreferenceCommand() {
		super("preference"); //$NON-NLS-1$
	}

	public IStatus execute(Agent agent) {
		String name = getAttribute("name"); //$NON-NLS-1$
		String value = getAttribute("value"); //$NON-NLS-1$
		// Name and value are both required; if either is missing, an error status is returned and
		// nothing is written.
		if (name == null || value == null) {
			return new Status(IStatus.ERROR, Agent.PI_AGENT, 4, Messages.HeadlessApplication_No_Value_Specified, null);
		}
		if (name.equals(ICicPreferenceConstants.ECLIPSE_CACHE_LOCATION.key())) {
			value = new File(value).getAbsolutePath();
			
            // Starts as true so that the finally block closes nothing if isOpen throws.
            boolean wasOpen = true;
            
			// open the install registry temporarily if it is not open yet
			try {
                wasOpen = InstallRegistry.getInstance().isOpen();
				if (!wasOpen) {
					InstallRegistry.getInstance().open();
				}
		
				// When the location cannot be changed, the value is dropped and OK is still
				// returned.
				if (agent.isCacheLocationChangeable()) {
					CicPreferenceManager.getInstance().getCurrentPreferenceHandler().setValue(name, value);
				}
			}catch (IOException e) {
				return new Status(IStatus.ERROR, Agent.PI_AGENT, 1, e.getMessage(), null);
			} finally {
				// Only a registry that this method opened is closed again.
				if (!wasOpen) {
					InstallRegistry.getInstance().close();
				}
			}
		} else {
			CicPreferenceManager.getInstance().getCurrentPreferenceHandler().setValue(name, value);
		}
		return Status.OK_STATUS;
	}

	public int getExecutionPoint() {
		return 1;
	}

	/**
	 * Rejects a null name or value at once, the same pair that execute requires.
	 */
	public void setValue(String name, String value) {
		if (name == null || value == null) {
			throw new IllegalArgumentException();
		}
		addAttribute("name", name); //$NON-NLS-1$
		addAttribute("value", value); //$NON-NLS-1$
	}
	
	public String getPreferenceName() {
		return getAttribute("name"); //$NON-NLS-1$
	}

	public String getPreferenceValue() {
		return getAttribute("value"); //$NON-NLS-1$
	}
}
