/*
 * Finds the component map providers contributed to this plug-in's componentMapProviders extension
 * point and creates them on demand. While changed is true, the providers list holds
 * ComponentMapDescriptor objects. After getProviders runs loadExtensions, which clears the flag,
 * the list holds the created provider instances. A registry listener collects the descriptors
 * again when that extension point changes, so the next getProviders creates fresh instances.
 */
package com.ibm.cic.common.core.cms.internal;

import com.ibm.cic.common.core.cms.ComponentMapProvider;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;

public class ComponentMapRegistry {

	private static final Logger log = Logger.getLogger(ComponentMapRegistry.class, ComIbmCicCommonCorePlugin.getDefault());
	
	private static final String NAMESPACE = ComIbmCicCommonCorePlugin.getPluginId();
	private static final String CMP_EXTN_PT = "componentMapProviders"; //$NON-NLS-1$ 
	
	/**
	 * True from each collect until the next load; ComponentMapService polls it to decide when to
	 * sort again.
	 */
	private boolean changed;
	private List providers;
	
	public ComponentMapRegistry() {
		collectExtensions();
		Platform.getExtensionRegistry().addRegistryChangeListener(new ExtnRgyListener(), NAMESPACE);
	}
	
	public boolean hasChanges() {
		return changed;
	}
	
	public List getProviders() {
		if (changed) {
			loadExtensions();
		}
		return providers;
	}
	
	private void collectExtensions() {
		changed = true;
		// Starts as a new empty list, so a failure while reading the extension point leaves no
		// entries from an earlier collect.
		providers = new LinkedList();
		
		try {
			final IExtensionRegistry rgy = Platform.getExtensionRegistry();
			final IExtensionPoint extn_point = rgy.getExtensionPoint(NAMESPACE, CMP_EXTN_PT);
			
			final IExtension[] extensions = extn_point.getExtensions();
			for (int i=0; i<extensions.length; i++) {
				// A failing extension is logged and skipped, so the remaining extensions still
				// register.
				try {
					final IConfigurationElement[] configs = extensions[i].getConfigurationElements();
					for (int j=0; j<configs.length; j++) {
						providers.add(new ComponentMapDescriptor(configs[j]));
					}
				} catch (Exception e) {
					log.error(e.toString(), e);
				}
			}
			
		} catch (Exception e) {
			log.error(e.toString(), e);
		}
	}

	private void loadExtensions() {
		final List descriptors = this.providers;
		// Replaces the descriptor list with created providers; after this the field holds provider
		// instances, matching changed being false.
		this.providers = new ArrayList(descriptors.size());
		
		for (Iterator it = descriptors.iterator(); it.hasNext(); ) {
			final ComponentMapDescriptor descriptor = (ComponentMapDescriptor)it.next();
			final ComponentMapProvider provider = descriptor.getProvider();
			// A descriptor whose class could not be created returns null and is left out of the
			// list.
			if (provider != null) {
				this.providers.add(provider);
			}
		}
		
		changed = false;
	}

	private class ExtnRgyListener implements IRegistryChangeListener {
		public void registryChanged(IRegistryChangeEvent event) {
			final IExtensionDelta[] changes = event.getExtensionDeltas(NAMESPACE, CMP_EXTN_PT);
			// Events that touch only other extension points leave the current providers in place.
			if (changes == null || changes.length == 0) {
				return;
			}

			collectExtensions();
		}
	}
	
}
