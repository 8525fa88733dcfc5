package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactDescriptor;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.p2.generator.internal.template.EclipseContainerT;
import com.ibm.cic.dev.p2.generator.internal.template.EclipseEntityT;
import com.ibm.cic.dev.p2.generator.internal.template.FeatureT;
import com.ibm.cic.dev.p2.generator.internal.template.P2ReferenceT;
import com.ibm.cic.dev.p2.generator.internal.template.PluginT;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * 
 * Updates the size information of P2 references from their artifact descriptors.
 *
 */
public class P2SizeUpdate {
	private IP2ArtifactLocator fLocator;
	private ArrayList fDescriptors;

	public P2SizeUpdate(IP2ArtifactLocator locator) {
		fLocator = locator;
		fDescriptors = new ArrayList();
	}

	/**
	 * Every feature and plugin is processed even after failures. All non-OK statuses are collected
	 * into one multi-status.
	 */
	public IStatus updateSizes(List<EclipseContainerT> categories) {
		MultiStatus ms = OpUtils.newMultiStatus();
		Iterator<EclipseContainerT> iter = categories.iterator();
		while (iter.hasNext()) {
			EclipseContainerT unit = iter.next();
			FeatureT[] features = unit.getFeatures();
			for (int j = 0; j < features.length; j++) {
				updateSizes(ms, features[j]);
			}
			// Plugins directly under a container are updated in the same way as those inside
			// features.
			PluginT[] plugs = unit.getPlugins();
			for (int j = 0; j < plugs.length; j++) {
				//Doesn't need the feature check because it's at top.
				IStatus s = updateEntity(plugs[j]);
				if (!s.isOK())
					OpUtils.addToStatus(ms, s);
			}
		}
		return ms;
	}

	public void updateSizes(MultiStatus ms, FeatureT feature) {
		IStatus s = updateEntity(feature);
		if (!s.isOK())
			OpUtils.addToStatus(ms, s);
		PluginT[] plugs = feature.getPlugins();
		for (int k = 0; k < plugs.length; k++) {
			s = updateEntity(plugs[k]);
			if (!s.isOK())
				OpUtils.addToStatus(ms, s);
		}
	}

	private IStatus updateEntity(EclipseEntityT f) {
		// Ignored entities return OK without touching their references.
		if (f.getIgnore())
			return Status.OK_STATUS;

		P2ReferenceT[] refs = f.getP2References();
		MultiStatus ms = OpUtils.newMultiStatus();
		for (int i = 0; i < refs.length; i++) {
			IStatus status = updateSizes(refs[i]);
			if (!status.isOK())
				ms.add(status);
		}
		return ms;
	}

	/**
	 * Sets the size information of the reference from the descriptors of its artifacts.
	 * @param ref An installunit reference inside a feature or plugin
	 * @return an OK status if the operation was successful, otherwise an error status.
	 */
	public IStatus updateSizes(P2ReferenceT ref) {
		//Get the artifact keys of the unit.
		IP2InstallUnit unit = ref.getP2Unit();
		IP2ArtifactKey[] keys = unit.getArtifacts();
		// The method stops at the first key with no descriptor or an unreadable size. References
		// for earlier keys have already been updated by then, and setSizeInfo is called once per
		// key.
		for (int x = 0; x < keys.length; x++) {
			IP2ArtifactDescriptor[] descs = fLocator.getDescriptors(keys[x]);
			IP2ArtifactDescriptor art = null;
			// A single descriptor is used even if it is not canonical.
			if (descs.length == 1)
				art = descs[0];
			else
				art = bestArtifact(descs);
			if (art != null) {
				try {
					// Descriptors are collected without duplicates across all calls and are
					// returned by getAllDescriptors.
					if (!fDescriptors.contains(art))
						fDescriptors.add(art);
					// Both size arguments are the download size. A NumberFormatException while
					// reading it becomes an error for this key.
					ref.setSizeInfo(art.getDownloadSize(), art.getDownloadSize());
				} catch (NumberFormatException e) {
					IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.P2SizeUpdate_errReadingSize, keys[x].getId(), keys[x].getVersionStr()), null);
					return err;
				}
			} else {
				IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.P2SizeUpdate_errMissingDescriptor, keys[x].getId(), keys[x].getVersionStr()), null);
				return err;
			}
		}
		return Status.OK_STATUS;
	}


	/**
	 * Prefers the first canonical descriptor, otherwise the first one. The result is null only for
	 * an empty array.
	 */
	private static IP2ArtifactDescriptor bestArtifact(IP2ArtifactDescriptor[] descs) {
		IP2ArtifactDescriptor ret = null;
		for (int i = 0; i < descs.length; i++) {
			if (descs[i].isCanonical()) {
				ret = descs[i];
				break;
			}
		}
		if (ret == null && descs.length > 0)
			ret = descs[0];
		return ret;
	}

	/**
	 * CICDEV Get all the artifact descriptors that have been used to update
	 * the sizes.
	 * @return
	 * The descriptors.
	 */
	public IP2ArtifactDescriptor[] getAllDescriptors() {
		return (IP2ArtifactDescriptor[]) fDescriptors.toArray(new IP2ArtifactDescriptor[fDescriptors.size()]);
	}
}
