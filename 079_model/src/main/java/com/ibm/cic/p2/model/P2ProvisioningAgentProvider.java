/*
 * Hands out p2 provisioning agents that are shared per canonical data-area directory. The first
 * request for a directory creates the agent through the OSGi agent-provider service, and each
 * later request adds a reference to it. Callers give a reference back with stop on the returned
 * wrapper. The underlying agent is stopped and removed from the map only when its count reaches
 * zero. The default data area, the application data location plus "p2", gets one extra reference
 * owned by the provider, which the provider's stop releases.
 */
package com.ibm.cic.p2.model;

import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;

public class P2ProvisioningAgentProvider {
	/**
	 * Wrappers for the default data area that hold the provider's extra reference, released by
	 * stop.
	 */
	private final HashSet<P2ProvisioningAgent> defaultProvisioningAgents = new HashSet<P2ProvisioningAgent>();
	/**
	 * Live wrappers keyed by canonical directory; an entry is removed when its reference count
	 * drops to zero.
	 */
	private final HashMap<File, P2ProvisioningAgent> provisioningAgents = new HashMap<File, P2ProvisioningAgent>();

	protected P2ProvisioningAgentProvider() {
	}

	public synchronized IProvisioningAgent getProvisioningAgent(File p2DataArea) throws CoreException {
		File cfile;
		try {
			// Canonicalising makes different spellings of one path map to one agent; on
			// IOException the file as given is used.
			cfile = p2DataArea.getCanonicalFile();
		} catch (IOException e) {
			cfile = p2DataArea;
		}

		P2ProvisioningAgent p2ProvisioningAgent = provisioningAgents.get(cfile);

		if (p2ProvisioningAgent != null) {
			p2ProvisioningAgent.addReference();
		} else {
			// The provider service is needed only to create an agent and is released in the
			// finally block. If directory creation or createAgent throws, nothing is put into the
			// map.
			ServiceWrapper providerWrapper = CicP2Model.getDefault().getServiceWrapper(
					IProvisioningAgentProvider.SERVICE_NAME);
			try {
				IProvisioningAgentProvider provider = (IProvisioningAgentProvider) providerWrapper.acquireInstance();

				// The data area must exist before createAgent is given its URI.
				IStatus status = FileUtil.makeDirectories(cfile);
				if (!status.isOK()) {
					// Cannot create directories
					throw new CoreException(status);
				}

				URI uri = cfile.toURI();
				IProvisioningAgent provisioningAgent = provider.createAgent(uri);
				p2ProvisioningAgent = new P2ProvisioningAgent(cfile, provisioningAgent);
				provisioningAgents.put(cfile, p2ProvisioningAgent);

				// we need to ensure that user requests to provide agent for
				// current
				// default p2 data area will get the same result
				if (FileUtil.filesAreSame(cfile, getDefaultP2DataArea())) {
					// add succeeds only for a wrapper not yet in the set, so the extra reference
					// is taken once. Example: a first default request leaves refCount at 2; the
					// caller's stop lowers it to 1, and the agent stays alive until the provider's
					// stop.
					if (defaultProvisioningAgents.add(p2ProvisioningAgent))
						// ensure that default request will not be incident if
						// any
						// other agent are requested. Add ref -> in result,
						// default
						// agent has at least 2 refs (one - host, another -
						// default)
						p2ProvisioningAgent.addReference();
				}
			} finally {
				providerWrapper.release();
			}
		}
		return p2ProvisioningAgent;
	}

	/**
	 * An invalid application data location is logged and yields null rather than an exception.
	 */
	public IProvisioningAgent getDefaultProvisioningAgent() throws CoreException {
		IStatus appDataValidationStatus = CicCommonSettings.validateApplicationDataLocation();
		if (!appDataValidationStatus.isOK()) {
			Logger.getLogger(getClass()).status(appDataValidationStatus);
			return null;
		}
		File p2DataArea = getDefaultP2DataArea();
		return getProvisioningAgent(p2DataArea);
	}

	/**
	 * Drops only the provider's extra references; agents for other directories still depend on
	 * their callers calling stop.
	 */
	public void stop() {
		for (P2ProvisioningAgent p2ProvisioningAgent : defaultProvisioningAgents) {
			p2ProvisioningAgent.stop();
		}
		defaultProvisioningAgents.clear();
	}

	private File getDefaultP2DataArea() {
		return new File(CicCommonSettings.getApplicationDataLocation(), "p2"); //$NON-NLS-1$
	}

	/**
	 * Synchronized on the provider, whose monitor the wrapper's stop already holds, so the
	 * re-entry does not block.
	 */
	private synchronized void removeProvisioningAgent(File p2DataArea) {
		provisioningAgents.remove(p2DataArea);
	}

	private class P2ProvisioningAgent implements IProvisioningAgent {

		private final File p2DataArea;
		private IProvisioningAgent provisioningAgent;
		/**
		 * Starts at 1 for the caller that caused the creation.
		 */
		private int refCount = 1;

		public P2ProvisioningAgent(File p2DataArea, IProvisioningAgent provisioningAgent) {
			assert p2DataArea != null;
			this.p2DataArea = p2DataArea;
			assert provisioningAgent != null;
			this.provisioningAgent = provisioningAgent;
		}

		public Object getService(String serviceName) {
			Object service = provisioningAgent.getService(serviceName);
			return service;
		}

		public void registerService(String serviceName, Object service) {
			provisioningAgent.registerService(serviceName, service);
		}

		/**
		 * Takes the provider lock before its own, so getProvisioningAgent cannot return this
		 * wrapper between the count reaching zero and its removal. A stop with no references left
		 * throws IllegalStateException.
		 */
		public void stop() {
			synchronized (P2ProvisioningAgentProvider.this) {
			synchronized (this) {
			if (refCount == 0)
				throw new IllegalStateException("P2ProvisioningAgent already stopped");
			refCount--;
			if (refCount == 0) {
				removeProvisioningAgent(p2DataArea);
				
				// wait briefly before stopping the underlying agent
				try {
					// The sleep runs while both locks are held, so other agent requests wait about
					// 700 ms.
					Thread.sleep(700);
				} catch (InterruptedException e) {
					ExceptionUtil.debugLogToReview(e);
				}
				provisioningAgent.stop();
				// Cleared so the wrapper no longer holds the stopped agent.
				provisioningAgent = null;
			}
			}
			}
		}

		public void unregisterService(String serviceName, Object service) {
			provisioningAgent.unregisterService(serviceName, service);
		}

		public synchronized void addReference() {
			refCount++;
		}

	}

}
