/*
 * Generates CCB metadata, and optionally copies artifacts, from component descriptions given as
 * nested Ant elements. execute validates and creates the destination directories, converts each
 * CCBComponentType into a CCBComponent model and checks it. It then opens the output repositories
 * into one service group, creates a P2 session through the base class and opens the P2 inputs,
 * then runs CreateCCBMetadataOp. All failures surface as BuildException. The finally block
 * restores network preferences, empties the service group and disposes the session if one was
 * created.
 */
package com.ibm.cic.ant.ccb.createmetadata;

import com.ibm.cic.ant.build.ANTLoggingProgressMonitor;
import com.ibm.cic.ant.build.ANTOpLogger;
import com.ibm.cic.ant.jar.P2SupportBaseTask;
import com.ibm.cic.ant.types.URLOrDirType;
import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.ccb.metadata.CCBComponent;
import com.ibm.cic.dev.core.ccb.metadata.CCBFeature;
import com.ibm.cic.dev.core.ccb.metadata.CreateCCBMetadataOp;
import com.ibm.cic.dev.core.ccb.metadata.CreateCCBMetadataParams;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.p2.model.IP2Session;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class CreateCCBMetadata extends P2SupportBaseTask {
	
	/**
	 * Required; validate fails when it is unset and creates the directory when it is missing.
	 */
	private File fMetaout;
	/**
	 * Optional; when null, the log states that artifacts will not be copied.
	 */
	private File fArtout;
	private ArrayList fCicRepos = new ArrayList(1);
	/**
	 * Passed through as params.BuilderData; set by setGenerateBuildlerData.
	 */
	private boolean fBuilderData = true;
	private boolean fDiscardNLFeatures = false;
	private ArrayList fComponents = new ArrayList(1);

	public void execute() throws BuildException {
		// Both output repositories are opened into this group, and the finally block removes them
		// all.
		RepositoryGroup service = new RepositoryGroup(this.getTaskName());
		IRepository metaOut = null;
		IRepository artifactOut = null;
		IOpLogger log = new ANTOpLogger(this);
		// Stays null until createSession succeeds, so the finally block disposes it only when one
		// was created.
		IP2Session session = null;
		try {
			// Called inside the try so that unsetNetworkPreferences in the finally block runs on
			// every path.
			setNetworkPreferences();

			validate();
			// Must follow validate, because dumpParams dereferences fMetaout and validate has
			// already thrown if it is null.
			dumpParams(log);

			// Components are built and checked before any output repository is opened, so a bad
			// component fails the build first.
			CCBComponent[] comps = getComponents();
			for (int i = 0; i < comps.length; i++) {
				validateComponent(comps[i]);
			}
			
			//open our metadata output.  output required
			metaOut = CICDevCore.getDefault().openOrCreateLocalRepository(fMetaout, service);
			if (metaOut == null) {
				throw new BuildException("Unable to open output metadata repository.");
			}
			
			//open our artifact output.  output optional
			if (fArtout != null) {
				artifactOut = CICDevCore.getDefault().openOrCreateLocalRepository(fArtout, service);
				if (artifactOut == null) {
					throw new BuildException("Unable to open output artifact repository.");
				}
			}

			CreateCCBMetadataParams params = new CreateCCBMetadataParams();
			params.MetadataOut = metaOut;
			params.ArtifactOut = artifactOut;
			params.CicService = service;
			params.DiscardNLFeatures = fDiscardNLFeatures;

			// Kept in a local as well, so the session is still disposed if opening the inputs
			// throws.
			params.P2Session = createSession();
			session = params.P2Session;
			params.P2Artifacts = openInputArtifacts(params.P2Session);
			params.P2Metadata = openInputMetadata(params.P2Session);

			params.BuilderData = fBuilderData;

			params.Components = comps;
			CreateCCBMetadataOp op = new CreateCCBMetadataOp();
			IStatus s = op.execute(params, new ANTLoggingProgressMonitor(this));
			// A non-OK status is logged and its exception trace printed, but only ERROR severity
			// fails the build.
			if (!s.isOK()) {
				log.logStatus(s);
				if (s.getException() != null) {
					s.getException().printStackTrace();
				}
			}
			if (s.matches(IStatus.ERROR)) {
				throw new BuildException("Build Failed.");
			}
		} catch (Exception e) {
			if (e instanceof BuildException) {
				throw (BuildException) e;
			} else if (e instanceof CoreException) {
				log.logException((CoreException) e);
				throw new BuildException("Build Failed.");
			} else {
				e.printStackTrace();
				throw new BuildException("Build Failed.  Unexpected Exception", e);
			}
		} finally {
			unsetNetworkPreferences();
			service.removeAllRepositories();
			if (session != null) {
				session.dispose();
			}
		}
	}

	/**
	 * Each destination that exists must be a readable directory, and one that is missing is
	 * created with mkdirs. The metadata destination is mandatory, while the artifact destination
	 * is optional. Then each CIC repository's status, each component and the base class's P2
	 * repositories are checked.
	 */
	public void validate() throws BuildException {
		if (fMetaout != null) {
			if (fMetaout.exists()) {
				if (!fMetaout.canRead()) {
					throw new BuildException("The metadatadestination is not readable."); //$NON-NLS-1$
				} else if (!fMetaout.isDirectory()) {
					throw new BuildException("The metadatadestination is not a directory."); //$NON-NLS-1$
				}
			} else {
				if (!fMetaout.mkdirs()) {
					throw new BuildException("The metadatadestination directory could not be created."); //$NON-NLS-1$
				}
			}
		} else {
			throw new BuildException("You have to specify the metadatadestination parameter when generating metadata."); //$NON-NLS-1$
		}
		if (fArtout != null) {
			if (fArtout.exists()) {
				if (!fArtout.canRead()) {
					throw new BuildException("The artifactdestination is not readable."); //$NON-NLS-1$
				} else if (!fArtout.isDirectory()) {
					throw new BuildException("The artifactdestination is not a directory."); //$NON-NLS-1$
				}
			} else {
				if (!fArtout.mkdirs()) {
					throw new BuildException("The artifactdestination directory could not be created."); //$NON-NLS-1$
				}
			}
		}
		Iterator iter = fCicRepos.iterator();
		while (iter.hasNext()) {
			URLOrDirType urlDir = (URLOrDirType) iter.next();
			IStatus s = urlDir.validate();
			if (!s.isOK()) {
				throw new BuildException(s.getMessage());
			}
		}
		iter = fComponents.iterator();
		while (iter.hasNext()) {
			CCBComponentType ccbcomp = (CCBComponentType) iter.next();
			ccbcomp.validate();
		}
		
		validateP2Repos();
	}

	public void dumpParams(IOpLogger log) {
		dumpNetPrefs();

		log.logInfo("Metadata output: " + fMetaout.getAbsolutePath());
		if (fArtout != null) {
			log.logInfo("Artifact output: " + fArtout.getAbsolutePath());
		} else {
			log.logInfo("No artifactdestination.  Artifacts will not be copied.");
		}
		Iterator iter = fCicRepos.iterator();
		log.logInfo("CIC Repositories:");
		while (iter.hasNext()) {
			URLOrDirType urlDir = (URLOrDirType) iter.next();
			log.logInfo("    " + urlDir.getURI().toString());
		}
		dumpP2Repos(log);
	}

	
	public void setMetadataDestination(File dir) {
		fMetaout = dir;
	}
	
	public void setArtifactDestination(File dir) {
		fArtout = dir;
	}
	
	public void addRepository(URLOrDirType cicRepo) {
		fCicRepos.add(cicRepo);
	}
	
	public void setGenerateBuildlerData(boolean value) {
		fBuilderData = value;
	}
	
	public void addCCBComponent(CCBComponentType component) {
		fComponents.add(component);
	}
	
	/**
	 * Builds one CCBComponent per nested component from its name, id and version. For each
	 * selector, it fetches the feature for the selector's id from the component and copies the
	 * selector's settings onto it: Eclipse feature id, locales, flags, internal selections, target
	 * SU and tolerance, dependencies, and os/ws/arch configurations.
	 */
	private CCBComponent[] getComponents() {
		Iterator iter = fComponents.iterator();
		ArrayList ret = new ArrayList();
		while (iter.hasNext()) {
			CCBComponentType typeComp = (CCBComponentType) iter.next();
			CCBComponent comp = new CCBComponent(typeComp.fName, typeComp.fId, typeComp.fVersion);
			CCBSelectorType[] selectors = typeComp.getCCBFeatures();
			for (int i = 0; i < selectors.length; i++) {
				CCBFeature feature = comp.getFeature(selectors[i].getId());
				feature.setEclFeatureId(selectors[i].getFeature());
				feature.setLocales(selectors[i].getLocales());
				feature.setPrimary(selectors[i].isPrimary());
				feature.setNonProduct(selectors[i].isNonProduct());
				feature.setNL(selectors[i].isNL());
				String[] intSels = selectors[i].getInternalSelections();
				for (int j = 0; j < intSels.length; j++) {
					feature.addInternalSelection(intSels[j]);
				}
				feature.setTargetSuId(selectors[i].getTargetSu());
				feature.setTargetSuTolerance(selectors[i].getTargetTolerance());
				feature.setTargetSelector(selectors[i].getTargetSelector());

				CCBDependencyType[] deps = selectors[i].getDependencies();
				for (int j = 0; j < deps.length; j++) {
					String[] sels = deps[j].getSelectors();
					// Each dependency is added under its seId together with its selector list.
					feature.addDependency(deps[j].seId, sels);
				}

				CCBConfigsType[] configs = selectors[i].getConfigs();
				for (int j = 0; j < configs.length; j++) {
					feature.addConfigs(configs[j].getOs(), configs[j].getWs(), configs[j].getArch());
				}
			}
			ret.add(comp);
		}
		return (CCBComponent[]) ret.toArray(new CCBComponent[ret.size()]);
	}
	
	public void setDiscardNLFeatures(boolean value) {
		fDiscardNLFeatures = value;
	}

	/**
	 * Enforces two rules per component, reported as a CoreException that execute logs and
	 * converts. First, at most one feature is primary: with features A and B both primary, the
	 * error fires on B. Second, every internal selection must name a feature of the same component
	 * that is neither non-product nor NL; a selection "X" with no feature X is rejected.
	 */
	private void validateComponent(CCBComponent comp) throws CoreException {
		CCBFeature[] features = comp.getFeatures();
		boolean hasPrimary = false;
		for (int i = 0; i < features.length; i++) {
			if (features[i].isPrimary()) {
				if (hasPrimary) {
					throw new CoreException(CICDevCore.getDefault().createErrorStatus(
							Messages.bind("Multiple primary features are specified for component {0}", comp.getName()), null));
				}
				hasPrimary = true;
			}
			
			String[] intSels = features[i].getInternalSelections();
			for (int j = 0; j < intSels.length; j++) {
				CCBFeature intFeature = comp.getFeature(intSels[j]);
				if (intFeature == null) {
					throw new CoreException(CICDevCore.getDefault().createErrorStatus(
							Messages.bind("The internal selection {0} in feature {1} is to a selector that doesn't exist.", intSels[j], features[i].getName()), null));
				} else if (intFeature.isNonProduct() || intFeature.isNL()) {
					throw new CoreException(CICDevCore.getDefault().createErrorStatus(
							Messages.bind("The internal selection {0} in feature {1} is to a fragment feature.", intSels[j], features[i].getName()), null));
				}
			}
		}
	}
}
