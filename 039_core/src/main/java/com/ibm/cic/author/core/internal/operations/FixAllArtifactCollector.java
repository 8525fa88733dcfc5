package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.artifactrepo.ArtifactOfInstallableUnit;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.utils.LinkedProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Chooses every artifact of the installable units of a fix (the method "all").
 */
public class FixAllArtifactCollector implements IFixOrUpdateCollector {

	private final Collection iuArtifacts = new ArrayList();

	/**
	 * @param baseOffering, selectedIUs, fixProperties not used: every artifact of the fix is chosen
	 */
	public static IFixOrUpdateCollector collectIuArtifacts(IFix fix, IOffering baseOffering, Set selectedIUs,
			LinkedProperties fixProperties, IProgressMonitor monitor) {
		FixAllArtifactCollector collector = new FixAllArtifactCollector();
		collector.collect(fix, null);
		monitor.done();
		return collector;
	}

	/**
	 * Adds the artifacts of the fix's installable units, except those whose keys are in
	 * excludedKeys (null for none). The fix is resolved first, so the units of shareable entities
	 * stored apart from it are found too.
	 */
	void collect(IFix fix, Set excludedKeys) {
		for (Iterator i = new ContentCollection(fix, null, ContentCollection.FLAG_RESOLVE_NORMAL, true, null).iterator(); i.hasNext();) {
			Object element = i.next();
			if (!(element instanceof IInstallableUnit))
				continue;
			IInstallableUnit iu = (IInstallableUnit) element;
			if (iu.getAdapterData() == null)
				continue;
			for (Iterator j = iu.getAdapterData().getArtifacts().iterator(); j.hasNext();) {
				IArtifact artifact = (IArtifact) j.next();
				if (excludedKeys == null || !excludedKeys.contains(artifact.getKey()))
					iuArtifacts.add(new ArtifactOfInstallableUnit(iu, artifact));
			}
		}
	}

	public Collection getIuArtifacts() {
		return iuArtifacts;
	}
}
