/*
 * Instantiates each content provider contributed to its extension point once, at construction, and
 * records one Trigger for each FeatureTrigger child, all mapped to that shared provider instance.
 * getProvidersForFeature scans every trigger for a matching feature id and an accepted version.
 * invokeForFeature then runs a chosen provider with a feature trigger built from the id and
 * version.
 */
package com.ibm.cic.dev.core.internal.ext;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.p2.generator.IGeneratedContentProvider;
import com.ibm.cic.dev.p2.generator.internal.GeneratorTrigger;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class GeneratorProviderExtension extends BaseExtensionProvider {
	private static final String POINT_ID = "com.ibm.cic.dev.core.generator.contentProvider"; //$NON-NLS-1$
	private static final String EL_PROVIDER = "Provider"; //$NON-NLS-1$
	private static final String EL_FEATURE_TRIGGER = "FeatureTrigger"; //$NON-NLS-1$
	private static final String ATTR_FEATURE_ID = "featureId"; //$NON-NLS-1$
	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$
	private static final String ATTR_TOL = "tolerance"; //$NON-NLS-1$
	private HashMap fTriggerMap;

	/**
	 * Trigger does not override equals or hashCode, so each trigger is a separate map key even
	 * when two have the same id and tolerance.
	 */
	private class Trigger {
		String fId;
		String fTolerance;
		byte fType;
		final static byte TYPE_FEATURE = 1;
		final static byte TYPE_P2 = 2;
		final static byte TYPE_BUNDLE = 3;
		public boolean isIdTrigger(String id) {
			return fId.equals(id);
		}
		/**
		 * The version argument is not consulted: a trigger matches only when its tolerance is null
		 * or empty, so one with any tolerance value never matches.
		 */
		public boolean isVersionTrigger(String version) {
			if (fTolerance == null || fTolerance.length() == 0)
				return true;
			return false;
		}
		
	}

	public GeneratorProviderExtension() {
		fTriggerMap = new HashMap();
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] configs = reg.getConfigurationElementsFor(POINT_ID);
		for (int i = 0; i < configs.length; i++) {
			if (EL_PROVIDER.equals(configs[i].getName())) {
				provider(configs[i]);
			}
		}
	}

	private void provider(IConfigurationElement element) {
		try {
			// A CoreException from creating the provider is logged and the element contributes no
			// triggers. Children other than FeatureTrigger are ignored.
			IGeneratedContentProvider provider = (IGeneratedContentProvider)element.createExecutableExtension(ATTR_CLASS);
			IConfigurationElement triggers[] = element.getChildren();
			for (int i = 0; i < triggers.length; i++) {
				if(EL_FEATURE_TRIGGER.equals(triggers[i].getName()))
				{
					Trigger t = new Trigger();
					t.fType = Trigger.TYPE_FEATURE;
					t.fId = triggers[i].getAttribute(ATTR_FEATURE_ID);
					t.fTolerance = triggers[i].getAttribute(ATTR_TOL);
					// Several triggers can map to the same provider instance.
					fTriggerMap.put(t, provider);
				}
			}
		} catch (CoreException e) {
			CICDevCore.getDefault().logException(e);
		}
	}

	public IGeneratedContentProvider[] getProvidersForFeature(String id,String version)
	{
		ArrayList ret = new ArrayList(1);
		Iterator iter = fTriggerMap.keySet().iterator();
		while (iter.hasNext()) {
			Trigger t = (Trigger) iter.next();
			// isIdTrigger calls equals on the stored feature id, so a trigger declared without
			// featureId would throw here. A provider with two matching triggers appears twice in
			// the result.
			if(t.fType == Trigger.TYPE_FEATURE && t.isIdTrigger(id) && t.isVersionTrigger(version))
				ret.add(fTriggerMap.get(t));
		}
		return (IGeneratedContentProvider[]) ret.toArray(new IGeneratedContentProvider[ret.size()]);
	}
	
	public IAuthorContent[] invokeForFeature(IGeneratedContentProvider provider,      String id,
            String version, IP2MetadataLocator metadata,
            IP2ArtifactLocator artifacts) throws CoreException
	{
		// feature trigger type
		GeneratorTrigger t = new GeneratorTrigger((byte) 1,id,version);
		// Each call builds a new GeneratorTrigger from the given id and version, and a
		// CoreException from generate propagates to the caller.
		return provider.generate(t,metadata,artifacts);
	}
	
	
	
}
