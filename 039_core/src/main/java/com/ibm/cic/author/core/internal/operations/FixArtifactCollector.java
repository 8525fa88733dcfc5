package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.ccb.ShareableItemSetEquivalent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Chooses the artifacts of a fix that the base offering does not already have (the method
 * "minimal"): an artifact of the fix whose key is an artifact of the base's selected installable
 * units is left out.
 */
public class FixArtifactCollector extends FixAllArtifactCollector {

	/**
	 * @param equivalentSEs the base items the fix was compared with (not read: the base's selected
	 *        installable units name the artifacts it has)
	 */
	public static IFixOrUpdateCollector collectIuArtifacts(ShareableItemSetEquivalent equivalentSEs, IFix fix, IOffering baseOffering,
			Set selectedIUs, IProgressMonitor monitor) {
		Set baseKeys = new HashSet();
		for (Iterator i = selectedIUs.iterator(); i.hasNext();) {
			IInstallableUnit iu = (IInstallableUnit) i.next();
			if (iu.getAdapterData() == null)
				continue;
			for (Iterator j = iu.getAdapterData().getArtifacts().iterator(); j.hasNext();)
				baseKeys.add(((IArtifact) j.next()).getKey());
		}
		FixArtifactCollector collector = new FixArtifactCollector();
		collector.collect(fix, baseKeys);
		monitor.done();
		return collector;
	}
}
