/*
 * Ant task that compares the build description under an IES build root with the one under an
 * eclipse build root, and fails the build when a shared feature has different versions. execute
 * loads both descriptions, compareBuilds walks every contribution file named by the IES
 * description and loads the file of the same name on each side, and compareComponents checks each
 * IES feature against the eclipse contribution. Findings collect in nested MultiStatus objects;
 * only error severity fails the task, while features missing on the eclipse side are warnings.
 */
package com.ibm.cic.ant.ies.checkComponents;

import com.ibm.cic.ant.CicTask;
import com.ibm.cic.ant.build.ANTOpLogger;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.eclipse.build.EclipseBuildContribution;
import com.ibm.cic.dev.core.eclipse.build.EclipseBuildDescription;
import com.ibm.cic.dev.core.eclipse.build.EclipseBuildDocFactory;
import com.ibm.cic.dev.core.eclipse.build.EclipseBuildDocument;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.internal.OpUtils;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class CheckIESComponents extends CicTask {

	private File fIESBuildRoot;
	private File fEclipseBuildRoot;
	

	public void setIESBuildRoot(File iesBuildRoot) {
		fIESBuildRoot = iesBuildRoot;
	}

	public void setEclipseBuildRoot(File eclipseBuildRoot) {
		fEclipseBuildRoot = eclipseBuildRoot;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException {
		try {
			ANTOpLogger log = new ANTOpLogger(this);
			// The factory is rooted at the directory holding the root file and the document is
			// looked up by its bare file name, so contribution files named later resolve against
			// that same directory.
			EclipseBuildDocFactory iesFactory = new EclipseBuildDocFactory(fIESBuildRoot.getParentFile(), null, null, null, log);
			EclipseBuildDocument iesDoc = iesFactory.getDocument(fIESBuildRoot.getName());
			EclipseBuildDescription iesDesc  = null;
			// The root file must load as a build description; any other document type stops the
			// task.
			if (iesDoc instanceof EclipseBuildDescription){
				iesDesc = (EclipseBuildDescription) iesDoc;
			}else{
				throw new BuildException("The IESBuildRoot was not a build description file.");
			}
			
			EclipseBuildDocFactory eclipseFactory = new EclipseBuildDocFactory(fEclipseBuildRoot.getParentFile(), null, null, null, log);
			EclipseBuildDocument eclDoc = eclipseFactory.getDocument(fEclipseBuildRoot.getName());
			EclipseBuildDescription eclDesc  = null;
			if (eclDoc instanceof EclipseBuildDescription){
				eclDesc = (EclipseBuildDescription) eclDoc;
			}else{
				throw new BuildException("The EclipseBuildRoot was not a build description file.");
			}
			
			IStatus stat = compareBuilds(iesDesc, iesFactory, eclDesc, eclipseFactory);
			// The whole status tree is logged whenever anything is not OK, so warnings for missing
			// features show up even when the build passes.
			if (!stat.isOK())
				log.logStatus(stat);
			if (stat.matches(IStatus.ERROR))
				throw new BuildException("BUILD FAILED");

		} catch (org.eclipse.core.runtime.CoreException e) {
			// Reached when loading either root document throws; failures loading single
			// contribution files are handled inside compareBuilds instead.
			throw new BuildException("Unexpected error parsing build files.", e);
		}
	}
	

	

	/**
	 * Compares each component file referenced by the IES build with the
	 * matching component file of the eclipse build.
	 */
	private IStatus compareBuilds(EclipseBuildDescription iesDescription, EclipseBuildDocFactory iesFactory, EclipseBuildDescription eclDescription, EclipseBuildDocFactory eclFactory) {
		EclipseBuildDescription.ContributionReference[] iesContribs = iesDescription.getContributions();
		MultiStatus ms = OpUtils.newMultiStatus();
		for (int i=0; i<iesContribs.length; i++){
			try{
				// The IES contribution's file name serves both lookups, so the eclipse build must
				// hold a contribution file of that same name in its root directory.
				EclipseBuildDocument iesComponentDoc = iesFactory.getDocument(iesContribs[i].getFileName());
				EclipseBuildDocument eclComponentDoc = eclFactory.getDocument(iesContribs[i].getFileName());
				IStatus compStat = compareComponents((EclipseBuildContribution)iesComponentDoc, (EclipseBuildContribution)eclComponentDoc, iesContribs[i].getFileName());
				OpUtils.addToStatus(ms, compStat);
			}catch (CoreException e){
				// A lookup failure for one contribution becomes an error entry and the loop
				// continues, so one run reports every unmatched file.
				ms.add(CICDevCore.getDefault().createErrorStatus(Messages.bind("Unable to locate matching build files for {0}", iesContribs[i].getFileName()), e));
			}
		}
		return ms;
	}


	/**
	 * Reports features whose versions differ (error) or that are missing
	 * from the eclipse contribution (warning).
	 */
	private IStatus compareComponents(EclipseBuildContribution iesContrib, EclipseBuildContribution eclContrib, String fileName) {
		MultiStatus ms = OpUtils.newMultiStatus();
		EclipseBuildContribution.Feature[] features = iesContrib.getFeatures();
		for (int i=0; i<features.length; i++){
			// Features are matched by id alone; an eclipse feature that the IES contribution does
			// not list is never reported.
			EclipseBuildContribution.Feature eclFeature = eclContrib.findFeature(features[i].getId());
			if (eclFeature!=null){
				// Example: an IES feature at version 1.0.0 whose eclipse match is at 1.1.0 adds an
				// error; the same id absent from the eclipse contribution adds only a warning.
				if (!features[i].getVersion().equals(eclFeature.getVersion())){
					IStatus error = CICDevCore.getDefault().createErrorStatus(Messages.bind("The feature {0} has version {1} for IES but version {2} for eclipse.", new Object[]{features[i].getId(), features[i].getVersion(), eclFeature.getVersion()}),null);
					ms.add(error);
				}
			}else{
				IStatus warn = CICDevCore.getDefault().createWarningStatus(Messages.bind("The feature {0}:{1} was not found in the eclipse build set.", features[i].getId(), features[i].getVersion()),null);
				ms.add(warn);
			}
		}
		// The summary error is added only when at least one version mismatch was recorded; a
		// contribution with only missing features gets no summary entry.
		if (ms.matches(IStatus.ERROR)){
			IStatus compError = CICDevCore.getDefault().createErrorStatus(Messages.bind("The component file {0} is out of synch.", fileName), null);
			ms.add(compError);
		}
		return ms;
	}

	
}
