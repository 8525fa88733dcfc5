/*
 * Looks up a command extension by name. Each call scans every configuration element contributed to
 * the agent's commandExtensions point and instantiates its class. It returns the first
 * ICommandExtension instance whose command attribute equals the given name, or null if none
 * matches. A class that can't be created is logged and skipped.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.extensions.ExtensionManager;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public enum CommandExtensionManager {

	INSTANCE;

	private static final Logger log = Logger.getLogger(CommandExtensionManager.class);

	private static final String PT_COMMAND_EXTENSION = "commandExtensions"; //$NON-NLS-1$

	private static final String PT_CLASS_ATTR = "class"; //$NON-NLS-1$

	public ICommandExtension getCommandExtension(String name) {
		ICommandExtension result = null;
		IConfigurationElement[] elements = ExtensionManager.getInstance().getConfigurationElements(Agent.PI_AGENT,
				PT_COMMAND_EXTENSION);

		for (int i = 0; i < elements.length; i++) {
			IConfigurationElement element = elements[i];
			try {
				// A new instance is created for each element scanned, before its command attribute
				// is checked, so elements that don't match are instantiated too.
				Object extensionClass = element.createExecutableExtension(PT_CLASS_ATTR);
				if (extensionClass instanceof ICommandExtension) {
					String command = element.getAttribute("command"); //$NON-NLS-1$
					// A null name matches nothing, since equals is called on the attribute.
					if (command.equals(name)) {
						result = (ICommandExtension) extensionClass;
						break;
					}
				}

			} catch (CoreException e) {
				// The error status names the class attribute that failed, and the loop goes on
				// with the next element.
				IStatus status = new Status(IStatus.ERROR, Agent.PI_AGENT, 0, NLS.bind(
						Messages.StartupManager_Fail_to_create_executable_class, element.getAttribute(PT_CLASS_ATTR), e),
						e);
				log.statusNotOK(status);
			}
		}
		return result;
	}

}
