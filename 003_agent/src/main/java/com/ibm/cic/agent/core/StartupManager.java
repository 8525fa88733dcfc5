/*
 * Runs every startup extension registered under the agent's startupExtenders point and gathers
 * their problems into one multi-status. getInstance creates a single shared instance on its first
 * call. runStartups instantiates each configuration element's class attribute and runs it when it
 * implements IStartupExtender. Non-OK results, thrown errors, wrong types and creation failures
 * are recorded as statuses, and the loop carries on with the next element.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.extensions.ExtensionManager;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Class which manages and runs all Agent startup extensions
 */
public class StartupManager {
	private static final String PT_STARTUP = "startupExtenders"; //$NON-NLS-1$
	private static final String PT_CLASS_ATTR = "class"; //$NON-NLS-1$

	private static StartupManager instance;

	private final static Logger log = Logger.getLogger(StartupManager.class);

	public static StartupManager getInstance() {
		if (instance == null) {
			instance = new StartupManager();
		}
		return instance;
	}

	/**
	 * Run all registered startup extension. Any Throwable thrown is logged.
	 * 
	 * @param monitor
	 * @return multi status collecting the non-OK statuses of the startup extensions
	 */
	public IStatus runStartups(IProgressMonitor monitor) {
		CicMultiStatus retStatus = Statuses.ST.createMultiStatus();
		// Elements run in the order ExtensionManager returns them, and a failure in one does not
		// stop the rest.
		IConfigurationElement[] elements = ExtensionManager.getInstance().getConfigurationElements(Agent.PI_AGENT, PT_STARTUP);
		for (IConfigurationElement element : elements) {
			try {
				Object extensionClass = element.createExecutableExtension(PT_CLASS_ATTR);
				if (extensionClass instanceof IStartupExtender) {
					try {
						IStatus status = ((IStartupExtender) extensionClass).run(monitor);
						if (!status.isOK()) {
							retStatus.add(status);
							// Each non-OK message is appended with no separator, so the combined
							// message grows in run order.
							retStatus.setMessage(retStatus.getMessage() + status.getMessage());
						}
					} catch (Throwable e) {
						log.error(e);
						retStatus.add(new Status(IStatus.ERROR, Agent.PI_AGENT, 0, e.getLocalizedMessage(), null));
					}
				} else {
					// The class was created but has the wrong type. The status names the class
					// attribute, the extension point and the expected interface.
					IStatus status = new Status(IStatus.ERROR, Agent.PI_AGENT, 0, NLS.bind(Messages.StartupManager_Doesnot_implement_interface, new Object[] {
							element.getAttribute(PT_CLASS_ATTR), PT_STARTUP, IStartupExtender.class.getName() }), null);
					retStatus.add(status);
					log.statusNotOK(status);
				}

			} catch (CoreException e) {
				IStatus status = new Status(IStatus.ERROR, Agent.PI_AGENT, 0, NLS.bind(Messages.StartupManager_Fail_to_create_executable_class, element
						.getAttribute(PT_CLASS_ATTR), e), e);
				retStatus.add(status);
				log.statusNotOK(status);
			}
		}
		return retStatus;
	}
}
