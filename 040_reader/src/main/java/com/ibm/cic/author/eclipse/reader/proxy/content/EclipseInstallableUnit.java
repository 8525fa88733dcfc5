/*
 * Installable unit for the Eclipse adapter, holding artifacts, Eclipse data and plugin
 * dependencies. toInstallableUnit returns the unit already stored through setCreated if there is
 * one. Otherwise it creates the model unit, fills its Eclipse adapter data and adds predefined
 * selectors. It then checks the unit against the generator's history units of the same id and
 * version, logging any mismatch.
 */
package com.ibm.cic.author.eclipse.reader.proxy.content;

import com.ibm.cic.author.eclipse.reader.internal.Messages;
import com.ibm.cic.author.eclipse.reader.internal.util.LogUtil;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.eclipseAdapterData.EclipseAdapterData;
import com.ibm.cic.common.eclipseAdapterData.EclipseArtifact;
import com.ibm.cic.common.eclipseAdapterData.IEclipseData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class EclipseInstallableUnit extends AbstractInstallableUnit {

	public List eclipseData = new ArrayList();
	public Reference[] dependencies;
	public int kind;
	public String hostPluginId = null;
	public boolean isPatch = false;

	public EclipseInstallableUnit(String id, String version) {
		super(id, version, ContentKind.IU_ECL);
	}

	/**
	 * Replaces the list rather than clearing it, so a list obtained earlier keeps its contents.
	 */
	public void unsetEclipseData() {
		eclipseData = new ArrayList();
	}
	
	/**
	 * Both units must share id and version. It returns true when the new unit lacks Eclipse
	 * adapter data, or when both have Eclipse data with equal artifact counts and either none
	 * exist or the first path-matched pair agrees on explosion. Every other case logs an error and
	 * returns false, including history without Eclipse data or unequal artifact counts.
	 */
	private boolean compareWithHistory(IInstallableUnit iu, IInstallableUnit historyIu) {
		assert(iu.getIdentity().getId().equals(historyIu.getIdentity().getId()));
		assert(iu.getVersion().equals(historyIu.getVersion()));
		
		if ( !(iu.getAdapterData() instanceof EclipseAdapterData))
			return true;
		if (historyIu.getAdapterData() instanceof EclipseAdapterData) {
			EclipseAdapterData data = (EclipseAdapterData)iu.getAdapterData();
			EclipseAdapterData historyData = (EclipseAdapterData)historyIu.getAdapterData();
			if (data.getArtifacts().size() == historyData.getArtifacts().size()) {
				if (data.getArtifacts().size() == 0)
					return true;
				
				// the first artifact that has a counterpart in the history decides the result
				for (Iterator iter = data.getArtifacts().iterator(); iter.hasNext();) {
					EclipseArtifact artifact = (EclipseArtifact) iter.next();
					for (Iterator iterator = historyData.getArtifacts().iterator(); iterator.hasNext();) {
						EclipseArtifact historyArtifact = (EclipseArtifact) iterator.next();
						if (artifact.getKey().getPath().equals(historyArtifact.getKey().getPath())) {
							if (artifact.isExploded() != historyArtifact.isExploded()) {
								String[] messageArgs = new String[]{iu.getIdentity().getId(), iu.getVersion().toString()};
								if (artifact.isExploded() == true){
									LogUtil.log(IStatus.ERROR, NLS.bind(Messages.EclipseInstallableUnit_InconsitentExplosion1WithHistory, messageArgs));
								}else{
									LogUtil.log(IStatus.ERROR, NLS.bind(Messages.EclipseInstallableUnit_InconsitentExplosion2WithHistory, messageArgs));
								}
								return false;
							}
							return true;
						}
					}
				}
			}
		}
		
		LogUtil.log(IStatus.ERROR, NLS.bind(Messages.EclipseInstallableUnit_DifferentContentsWithHistory, 
				new String[]{iu.getIdentity().getId(), iu.getVersion().toString()}));
		return false;
	}
	/**
	 * Returns null when there is no generator. Otherwise it returns iu unchanged, since each
	 * comparison only logs.
	 */
	private IInstallableUnit compareWithHistory(IInstallableUnit iu) {
		if (generator == null)
			return null;
		for (Iterator iter = generator.historyIUs.iterator(); iter.hasNext();) {
			IInstallableUnit historyIU = (IInstallableUnit) iter.next();
			if (historyIU.getIdentity().getId().equals(iu.getIdentity().getId()))  {
				if (historyIU.getVersion().equals(iu.getVersion())) {
					compareWithHistory(iu,historyIU);
				}
			}
		}
		return iu;
	}
	

	public IInstallableUnit toInstallableUnit() {
		IInstallableUnit iu = (IInstallableUnit) getCreated();

		if (iu != null)
			return iu;

		// A patch gets ".patch" appended to its id, so "org.x" becomes "org.x.patch" in the model.
		iu = CicFactory.getInstance().createInstallableUnit((isPatch? id + ".patch" : id), version); //$NON-NLS-1$

		iu.setAdapterId("eclipse"); //$NON-NLS-1$

		EclipseAdapterData data = new EclipseAdapterData();

		// Copies the artifact list and then every eclipseData entry, each in list order, into one
		// new adapter data object.
		for (Iterator iter = artifacts.iterator(); iter.hasNext();) {
			data.addArtifact(((EclipseArtifact) iter.next()));
		}
		for (Iterator iter = eclipseData.iterator(); iter.hasNext();) {
			data.addData((IEclipseData) iter.next());
		}
		iu.setAdapterData(data);
		
		createPredefinedSelectors(iu);
		 
		setCreated(compareWithHistory(iu));
		return iu;
	}

}
