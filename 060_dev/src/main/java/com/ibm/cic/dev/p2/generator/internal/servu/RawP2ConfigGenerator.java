/*
 * Builds a ServiceableUnitConfig from the installable units of a p2 metadata locator. Feature IUs
 * become feature descriptions whose included features and bundle IUs come from resolving each
 * feature group against the metadata and artifact locators; bundle IUs not reached through any
 * feature become top-level plugins. When a guidance repository group is given, each feature also
 * gains build dependencies read from a matching shareable unit. Everything first lands on one
 * placeholder unit, which is either renamed to the requested id and version or split into one unit
 * per feature and regrouped along feature includes.
 */
package com.ibm.cic.dev.p2.generator.internal.servu;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.dev.core.model.IAuthorReqShareEntity;
import com.ibm.cic.dev.core.model.IAuthorSU;
import com.ibm.cic.dev.core.model.IAuthorSelector;
import com.ibm.cic.dev.core.model.internal.AuthorRepositorySearch;
import com.ibm.cic.dev.core.tools.DevCoreTools;
import com.ibm.cic.dev.p2.internal.BundleUnit;
import com.ibm.cic.dev.p2.internal.FeatureGroup;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Session;
import com.ibm.cic.p2.model.P2Tools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public class RawP2ConfigGenerator 
{
	private static final String MAIN = "main"; //$NON-NLS-1$
	private static final String FEATURE = ".feature"; //$NON-NLS-1$
	
	private IP2MetadataLocator fLocator;
	private IP2ArtifactLocator fArtifacts;
	
	private boolean fDefFeatureRes;
	private boolean fDefPlugRes;
	
	/**
	 * Both lists are recreated by each generate call; fFeatureBundles collects the bundle IUs
	 * resolved under features during the first pass.
	 */
	private ArrayList fFeatureBundles;
	private ArrayList fNLFeatures;
	
	private boolean fAddVersions;
	private RepositoryGroup cicGuidance; 
	private AuthorRepositorySearch fSearch;
	private IOpLogger fLog;
	
	private boolean fGroupByInc;
	
	public RawP2ConfigGenerator(IP2MetadataLocator locator, IP2ArtifactLocator artifacts, RepositoryGroup cicGuide, IOpLogger log,
			boolean defFeatureRestriction, boolean defPlugRestriction, boolean addVersions, boolean groupByInclude)
	{
		fLocator = locator;
		fArtifacts = artifacts;
		cicGuidance = cicGuide;
		fLog = log;
		fGroupByInc = groupByInclude;
		
		fDefFeatureRes = defFeatureRestriction;
		fDefPlugRes = defPlugRestriction;
		fAddVersions = addVersions;
	}
	
	public ServiceableUnitConfig generate(String servUId, String servUVersion, ServiceableUnitConfig existing, IP2Session session, IProgressMonitor monitor) throws CoreException
	{
		fFeatureBundles = new ArrayList();
		fNLFeatures = new ArrayList();
		
		ServiceableUnitConfig ret = new ServiceableUnitConfig();
		
		// Placeholder unit that either gets the real id and version at the end or is dissolved by
		// doGrouping.
		ServiceableUnit servU = ret.addUnit("", "1.0.0"); //$NON-NLS-1$ //$NON-NLS-2$
		
		IP2InstallUnit[] allUnits = fLocator.getAllUnits();
		
		if (cicGuidance != null)
		{
		 fSearch = new AuthorRepositorySearch(cicGuidance, session);
		 fSearch.openAndIndex(new NullProgressMonitor());
		}

		
		for (int i = 0; i < allUnits.length; i++) {
			if (P2Tools.isEclipseFeature(allUnits[i]))
			{
				processFeatureGroup(allUnits[i], servU, fFeatureBundles);
				// Clearing the slot keeps the second pass from looking at feature IUs again.
				allUnits[i] = null;
			}
		}
		for (int i = 0; i < allUnits.length; i++) {
			if (allUnits[i] != null && P2Tools.isBundleIU(allUnits[i]))
			{
				// A bundle already resolved under some feature, as judged by the IU's equals, is
				// not repeated at top level.
				if (!fFeatureBundles.contains(allUnits[i])) {
					processTopLevelBundle(allUnits[i], servU);
				}
			}
		}
	
		if (!fGroupByInc) {
			servU.setId(servUId);
			servU.setVersion(servUVersion);
		}
		else {
			doGrouping(ret, servU);
		}
		
		return ret;
	}
	
	
	/**
	 * Moves every feature off the placeholder into a unit of its own named after the feature's id
	 * and version, then folds units together along include links. The units array is a snapshot
	 * that processUnit rewrites as units merge.
	 */
	private void doGrouping(ServiceableUnitConfig config, ServiceableUnit servU) 
	{
		FeatureDescription[] allFeatures= servU.getFeatures();
		config.removeUnit(servU);
		
		for (int i = 0; i < allFeatures.length; i++) 
		{
			ServiceableUnit unit =config.addUnit(allFeatures[i].getId(),allFeatures[i].getVersionStr());
			unit.addFeature(allFeatures[i]);
			
		}
		ServiceableUnit[] units= config.getUnits();
		ArrayList processed = new ArrayList();
		for (int i = 0; i < units.length; i++)
		{
			processUnit(config, units[i], units, processed);
		}
	}
	
	/**
	 * Depth-first: an included unit is processed before it is merged, so its own includes are
	 * already folded in. For A including B including C, with units [A,B,C], C merges into B (array
	 * [A,B,B]), then B, now holding B and C, merges into A (array [A,A,B]); the later slots are
	 * already processed and are skipped.
	 */
	private void processUnit(ServiceableUnitConfig config, ServiceableUnit unit, ServiceableUnit[] units, List processed)
	{
		// Handling each unit only once also ends the recursion when includes form a cycle.
		if (processed.contains(unit))
			return;
		processed.add(unit);
		
		FeatureDescription[] fd = unit.getFeatures();
		for (int j = 0; j < fd.length; j++) 
		{
			IncludedFeatureDescription[] incs = fd[j].getIncludedFeatures();
			for (int k = 0; k < incs.length; k++) 
			{
				ServiceableUnit incUnit = findUnitForFeature(units, incs[k].getId());
				// The identity check skips features already merged into this unit.
				if (incUnit != null && unit != incUnit) {
					processUnit(config, incUnit, units, processed);
					mergeUnit(unit, incUnit);
					config.removeUnit(incUnit);
					// Pointing the old slot at the merged unit lets later lookups for its features
					// find the surviving unit.
					replaceUnit(units, incUnit, unit);
				}
			}
		}
	}
	
	private void replaceUnit(ServiceableUnit[] all, ServiceableUnit old, ServiceableUnit newUnit)
	{
		for (int i = 0; i < all.length; i++) {
			if (all[i] == old) {
				all[i] = newUnit;
				break;
			}
		}
	}
	
	private ServiceableUnit findUnitForFeature(ServiceableUnit[] units, String id)
	{
		for (int i = 0; i < units.length; i++) {
			if (units[i].getFeature(id) != null){
				return units[i];
			}
		}
		return null;
	}
	
	private void mergeUnit(ServiceableUnit to, ServiceableUnit from)
	{
		FeatureDescription[] fds = from.getFeatures();
		for (int i = 0; i < fds.length; i++) {
			to.addFeature(fds[i]);
		}
		PluginDescription[] pds = from.getPlugins();
		for (int i = 0; i < pds.length; i++) {
			to.addPlugin(pds[i]);
		}
	}
	
	
	private void processTopLevelBundle(IP2InstallUnit bundle, ServiceableUnit unit)
	{
		PluginDescription pd = new PluginDescription();
		pd.setId(bundle.getId());
		pd.setIsSingleton(bundle.isSingleton());
		pd.setRestricted(fDefPlugRes);
		pd.setVersion(getVersionForConfig(bundle));
		unit.addPlugin(pd);
	}
	
	private void processFeatureGroup(IP2InstallUnit fgUnit, ServiceableUnit unit, ArrayList bundleList) throws CoreException
	{
		if (fNLFeatures != null && fNLFeatures.contains(fgUnit))
			return; //skip it. it's a nl feature
		
		FeatureDescription fd = new FeatureDescription();
		fd.setId(P2Tools.stripFeatureGroupSegments(P2Tools.stripFeatureGroupSegments(fgUnit.getId())));
		fd.setVersion(getVersionForConfig(fgUnit));
		fd.setRestricted(fDefFeatureRes);
		// The feature is added before resolution, so if resolution fails below it stays on the
		// unit with no included features, and its bundle IUs are never recorded in bundleList, so
		// the second pass in generate may list them as top-level plugins.
		unit.addFeature(fd);
		
		addDependenciesFromCIC(fd);
		
		FeatureGroup grp = new FeatureGroup(fgUnit, null);
		IStatus s = grp.resolve(fLocator, fArtifacts, new NullProgressMonitor());
		//FIXME: This basically says that if the feature's jar cannot be resolved then just skip this feature. Is this right?
		if (s.matches(IStatus.ERROR))
		{
			fLog.logError("Unable to locate artifact for feature " + fgUnit.getId() + ". It will not be added to the service unit."); //$NON-NLS-1$ //$NON-NLS-2$
			fLog.logStatus(s);
			return;
		}
		
		IncludedFeature[] incs= grp.getFeatureJar().getIncludedFeatures();
		
		for (int i = 0; i < incs.length; i++) {
			IncludedFeatureDescription ifd = new IncludedFeatureDescription();
			ifd.setId(incs[i].getId());
			ifd.setVersion(incs[i].getVersion());
			fd.addIncludedFeature(ifd);
		}
		BundleUnit[] bus = grp.getBundleUnits();
		for (int i = 0; i < bus.length; i++) {
			// Recording the bundle IUs here is what keeps them out of the top-level pass in
			// generate.
			bundleList.add(bus[i].getUnit());
		}
	}
	
	/**
	 * Looks up a shareable unit named after the feature id plus .feature at any version; for each
	 * required entity of its main selector, every requiredSelector child's selectorId is stored as
	 * a build dependency keyed by the entity id after DevCoreTools.stripSegment with '.'. With no
	 * search index, matching unit or main selector nothing is added.
	 */
	private void addDependenciesFromCIC(FeatureDescription fd) throws CoreException {
		if (fSearch != null) 
		{
			IAuthorSU su = fSearch.findShareableUnit(new StringBuilder(String.valueOf(fd
					.getId())).append(FEATURE).toString(), CoreNomenclature.WILDCARD_VERSION_RANGE,
					CoreNomenclature.WILDCARD_VERSION, new NullProgressMonitor());

			if (su != null) 
			{
				IAuthorSelector main = su.getSelector(MAIN);
				if (main != null) 
				{
					IAuthorReqShareEntity[] rses= main.getRSEs();
					for (int i = 0; i < rses.length; i++)
					{
						IXMLTextModelItem xml= rses[i].getAdapter(IXMLTextModelItem.class);
						IXMLTextModelItem[] reqSels= xml.getChildrenByName("requiredSelector"); //$NON-NLS-1$
						for (int j = 0; j < reqSels.length; j++) 
						{
							String rSel= reqSels[j].getAttributeValue("selectorId"); //$NON-NLS-1$
							fd.addBuildDependency(DevCoreTools.stripSegment(rses[i].getId(), '.'), rSel);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns 0.0.0 for every entry when versions are turned off.
	 */
	public String getVersionForConfig(String version) {
		return fAddVersions ? version : "0.0.0"; //$NON-NLS-1$
	}
	
	public String getVersionForConfig(IP2InstallUnit unit) {
		return getVersionForConfig(unit.getVersionStr());
	}
}
