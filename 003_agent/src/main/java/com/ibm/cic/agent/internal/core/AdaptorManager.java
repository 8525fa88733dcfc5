/*
 * Keeps a process-wide registry of install adaptors declared under the agent's installAdaptors
 * extension point, keyed by their type attribute. Each lookup except getCreatedAdaptors first
 * calls initializeInstallAdaptors, which rereads the extension point only after registryChanged
 * has flagged a delta, and which adds entries only for types not already known. Each AdaptorEntry
 * creates its adaptor class lazily on its first getAdaptor call, checks the adaptor's id against
 * the declared type and wraps it in SafeInstallAdaptorWrapper. A CoreException is turned into a
 * RuntimeException, except in validateInstallAdaptors, which returns its status.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.IInstallAdaptor;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class AdaptorManager implements IRegistryChangeListener {
	/**
	 * Built eagerly when the class is initialized, so the constructor registers this single
	 * instance as a registry listener before any lookup.
	 */
	private static final AdaptorManager instance = new AdaptorManager();

	public static AdaptorManager getInstance() {
		return instance;
	}

	private static final IInstallAdaptor[] NO_ADAPTERS = new IInstallAdaptor[0];
	private static final String PT_INSTALL_ADAPTORS = "installAdaptors"; //$NON-NLS-1$
	private static final String ELEMENT_INSTALL_ADAPTOR = "installAdaptor"; //$NON-NLS-1$
	private static final String ELEMENT_ADAPTOR_DATA = "data"; //$NON-NLS-1$
	private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
	private static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$

	/**
	 * Holds one declared element and creates its adaptor at most once; the same wrapper is
	 * returned on every later call.
	 */
	private static class AdaptorEntry {
		private final IConfigurationElement element;
		private boolean createdExtension = false;
		private IInstallAdaptor installAdaptor = null;

		public AdaptorEntry(IConfigurationElement element) {
			this.element = element;
		}

		public boolean hasAdaptor() {
			if (installAdaptor != null) {
				return true;
			}
			return false;
		}

		public IInstallAdaptor getAdaptor() throws CoreException {
			// The flag is set before creation, so if creation or one of the checks throws, the
			// attempt is not repeated and later calls return null.
			if (!createdExtension) {
				createdExtension = true;
				String id = element.getAttribute(ATTRIBUTE_TYPE);

				IInstallAdaptor adaptor = (IInstallAdaptor) element.createExecutableExtension(ATTRIBUTE_CLASS);
				if (adaptor == null) {
					throw coreException(NLS.bind(Messages.AdaptorManager_Null_Creating_Install_Adaptor_Extension, id));
				}
				// The created class's getId must equal the declared type attribute: an element
				// declared with type "x" whose adaptor reports "y" is rejected.
				if (!id.equals(adaptor.getId())) {
					throw coreException(NLS.bind(Messages.AdaptorManager_Adaptor_Type_Mismatch, id, adaptor.getId()));
				}
				this.installAdaptor = new SafeInstallAdaptorWrapper(adaptor);
			}
			return installAdaptor;
		}

		public String toString() {
			return "AdapterEntry for " + element.getAttribute(ATTRIBUTE_TYPE); //$NON-NLS-1$
		}
	}

	/**
	 * Maps each type attribute string to its AdaptorEntry; entries are added by
	 * initializeInstallAdaptors and never removed in this class.
	 */
	private final Map adaptorEntries = new HashMap();
	/**
	 * Starts true so the first lookup reads the extension point; registryChanged sets it again.
	 */
	private boolean extensionRegistryChanged = true;

	private AdaptorManager() {
		Platform.getExtensionRegistry().addRegistryChangeListener(this, Agent.PI_AGENT);
	}

	/**
	 * Returns null for an undeclared type but throws IllegalArgumentException for a null or empty
	 * one; a failed creation surfaces as a RuntimeException.
	 */
	public IInstallAdaptor getAdaptor(String id) {
		if (id == null || "".equals(id)) { //$NON-NLS-1$
			throw new IllegalArgumentException(Messages.AdaptorManager_Null_Adaptor_Type_Argument);
		}
		try {
			initializeInstallAdaptors();
			AdaptorEntry entry = (AdaptorEntry) adaptorEntries.get(id);
			return entry == null ? null : entry.getAdaptor();
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}
	}

	public IInstallAdaptor[] getAllAdaptors() {
		try {
			initializeInstallAdaptors();
			ArrayList adaptors = new ArrayList(adaptorEntries.size());
			for (Iterator iter = adaptorEntries.values().iterator(); iter.hasNext();) {
				AdaptorEntry entry = (AdaptorEntry) iter.next();
				IInstallAdaptor adaptor = entry.getAdaptor();
				
				// Skipped because an entry whose earlier creation failed returns null from
				// getAdaptor.
				if (adaptor != null) {
					adaptors.add(adaptor);
				}
			}
			return (IInstallAdaptor[]) adaptors.toArray(NO_ADAPTERS);
		} catch (CoreException e) {
			Logger.getLogger(AdaptorManager.class).error(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Neither reloads the registry nor creates anything: hasAdaptor keeps only entries already
	 * built, so getAdaptor here just returns the cached wrapper.
	 */
	public IInstallAdaptor[] getCreatedAdaptors() {
		ArrayList adaptors = new ArrayList(adaptorEntries.size());
		for (Iterator iter = adaptorEntries.values().iterator(); iter.hasNext();) {
			AdaptorEntry entry = (AdaptorEntry) iter.next();
			if (entry.hasAdaptor()) {
				try {
					adaptors.add(entry.getAdaptor());
				} catch (CoreException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return (IInstallAdaptor[]) adaptors.toArray(NO_ADAPTERS);
	}

	/**
	 * Checks only that each required type is declared, not that its adaptor can be created; the
	 * status of the first missing type is returned.
	 */
	public IStatus validateInstallAdaptors(String[] requiredTypes) {
		try {
			initializeInstallAdaptors();
			for (String requiredType : requiredTypes) {
				AdaptorEntry entry = (AdaptorEntry) adaptorEntries.get(requiredType);
				if (entry == null) {
					throw coreException(NLS.bind(Messages.AdaptorManager_Required_Adaptor_Not_Found, requiredType));
				}
			}
		} catch (CoreException e) {
			return e.getStatus();
		}
		return Status.OK_STATUS;
	}

	private void initializeInstallAdaptors() throws CoreException {
		if (!extensionRegistryChanged) {
			return;
		}
		// Cleared before the read, so if the read throws, later calls return early and do not
		// retry until another registry delta arrives.
		extensionRegistryChanged = false;
		Map map = getConfigurationElementMap();
		for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			String id = (String) entry.getKey();
			// A type already known keeps its entry and any adaptor it has created; the newly read
			// element is not put in its place.
			if (!adaptorEntries.containsKey(id)) {
				IConfigurationElement element = (IConfigurationElement) entry.getValue();
				adaptorEntries.put(id, new AdaptorEntry(element));
			}
		}
	}

	/**
	 * Builds a map from type to element across all extensions; a missing type attribute, a type
	 * declared twice, or any child element other than installAdaptor or data aborts the whole read
	 * with a CoreException.
	 */
	private Map getConfigurationElementMap() throws CoreException {
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(Agent.PI_AGENT, PT_INSTALL_ADAPTORS);
		if (point == null) {
			throw coreException(NLS.bind(Messages.AdaptorManager_No_Extension_Point, Agent.PI_AGENT, PT_INSTALL_ADAPTORS));
		}
		IExtension[] extensions = point.getExtensions();
		Map result = new HashMap(extensions.length);
		for (IExtension extension : extensions) {
			IConfigurationElement[] elements = extension.getConfigurationElements();
			for (IConfigurationElement element : elements) {
				String elementName = element.getName();
				// The name installAdaptor is matched ignoring case, while data must match exactly.
				if (ELEMENT_INSTALL_ADAPTOR.equalsIgnoreCase(elementName)) {
					String id = element.getAttribute(ATTRIBUTE_TYPE);
					if (id == null) {
						throw coreException(NLS.bind(Messages.AdaptorManager_Attribute_Not_Specified, ATTRIBUTE_TYPE));
					}
					if (result.containsKey(id)) {
						throw coreException(NLS.bind(Messages.AdaptorManager_Conflicting_Adaptor_Types, ATTRIBUTE_TYPE, id));
					}
					result.put(id, element);
				} else if (!ELEMENT_ADAPTOR_DATA.equals(elementName)) {
					throw coreException(NLS.bind(Messages.AdaptorManager_Incorrectly_Named_Extension, elementName, ELEMENT_INSTALL_ADAPTOR));
				}
			}
		}
		return result;
	}

	private static CoreException coreException(String msg) {
		return new CoreException(new Status(IStatus.ERROR, Agent.PI_AGENT, 0, msg, null));
	}

	/* IRegistryChangeListener */
	public void registryChanged(IRegistryChangeEvent event) {
		// Only deltas on this extension point mark the map stale; the reload happens on the next
		// lookup.
		if (event.getExtensionDeltas(Agent.PI_AGENT, PT_INSTALL_ADAPTORS).length > 0) {
			extensionRegistryChanged = true;
		}
	}
}
