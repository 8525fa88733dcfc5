package com.ibm.cic.planverifier;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.internal.operations.FeatureStatus;
import org.eclipse.update.internal.operations.UpdateUtils;
import org.eclipse.update.internal.verifier.PlanVerifier;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.osgi.framework.Version;

/**
 * The Classic Feature Checker 
 **/
public class ClassicUpdaterOperationVerifier extends PlanVerifier
{
	/**
	 * Checks that feature's plan is safe
	 * @param installOperation
	 * @param currentFeatures
	 * @param featuresAfterOperation
	 * @param status
	 */
	public void verify(IInstallFeatureOperation installOperation, ArrayList currentFeatures, ArrayList featuresAfterOperation, ArrayList status)
	{
		// When Utils says the verifier should not run, the operation passes with nothing added to
		// status.
		if (!Utils.shouldRunPlanVerifier()){
			return;
		}
		// The read-only check runs first, so a site error is listed ahead of any version errors
		// for the same operation.
		checkSiteReadOnly(installOperation, status);
		verify(currentFeatures, featuresAfterOperation, status);
	}

	// determine if the site we are installing into is read-only
	private void checkSiteReadOnly(IInstallFeatureOperation feature,ArrayList status)	{
		// A null operation skips only the site check; the version check below still runs.
		if  (feature == null){
			return;
		}
		IConfiguredSite csite=null;
		try{
			csite = UpdateUtils.getDefaultTargetSite(
					SiteManager.getLocalSite().getCurrentConfiguration(), feature,true);
		}catch(CoreException e){
			// no target site, nothing to check
		}
		// A CoreException leaves csite null, so a failed lookup of the target site reports
		// nothing.
		if (csite!=null && !csite.isUpdatable())
		{
			// add error we are installing into one site but we cannot
			status.add(new FeatureStatus(feature.getFeature(), 4, "com.ibm.cic.planverifier", 4, NLS.bind( //$NON-NLS-1$
					Messages.Verifier_Site_readOnly, 
					new String[]{feature.getFeature().getLabel().trim(),csite.getSite().getURL().toExternalForm()}), null));
		}
	}


	/**
	 * Checks that the set of upgraded features is safe
	 * @param features
	 * @param newFeatures
	 * @param status
	 */
	public void verify(
		ArrayList features,
		ArrayList newFeatures,
		ArrayList status)
	{
		// Cloning keeps the caller's list intact; removeAll then leaves only features that are new
		// or changed, since an unchanged feature appears in both lists.
		ArrayList addedFeatures = (ArrayList) newFeatures.clone();
		addedFeatures.removeAll(features);
		for (int i = 0; i < addedFeatures.size(); i++)
		{
			IFeature newFeature = (IFeature) addedFeatures.get(i);
			// Matching is by id alone, so a new version is paired with the installed feature of
			// the same id; a feature with no installed counterpart is a plain install and is not
			// checked.
			IFeature currentFeature = findFeatureById(features, newFeature.getVersionedIdentifier().getIdentifier());
			if (currentFeature == null)
				continue;
			IStatus featureStatus = checkFeatureModification(currentFeature, newFeature);
			if (!featureStatus.isOK())
			{
				// This guards against adding the same status twice, but it relies on the status
				// type's equals, so two separately built statuses may still both be added.
				if (!status.contains(featureStatus))
					status.add(featureStatus);
			}
		}
	}
	

	/**
	 * Checks if feature state is OK according to feature contribution rules
	 * @param currentFeature
	 * @param newFeature
	 * @return feature status
	 */
	private IStatus checkFeatureModification(
		IFeature currentFeature,
		IFeature newFeature)
	{
		// Both versions are parsed as OSGi Versions so the Utils comparisons see the same form; a
		// version string OSGi cannot parse makes parseVersion throw.
		Version newVersion = Version.parseVersion(newFeature.getVersionedIdentifier().getVersion().toString());
		Version actualVersion = Version.parseVersion(currentFeature.getVersionedIdentifier().getVersion().toString());
		// The downgrade check comes first, so a downgrade gets the lower-version message even if
		// Utils.isUpdateSafe would also reject it.
		if(Utils.isDowngrade(actualVersion, newVersion)){
			return new FeatureStatus(newFeature, 4, "com.ibm.cic.planverifier", 4, NLS.bind( //$NON-NLS-1$
					Messages.Verifier_Installing_lower_feature_version,  
					new String[]{currentFeature.getVersionedIdentifier().toString(),newFeature.getVersionedIdentifier().toString()}), null);
		}else if (!Utils.isUpdateSafe(actualVersion, newVersion)){
			return new FeatureStatus(newFeature, 4, "com.ibm.cic.planverifier", 4, NLS.bind( //$NON-NLS-1$
					Messages.Verifier_Update_unsafe,  
					new String[]{currentFeature.getVersionedIdentifier().toString(),newFeature.getVersionedIdentifier().toString()}), null);
		}
		return Status.OK_STATUS;
	}


	/**
	 * Find feature by ID
	 * @param features
	 * @param identifier
	 * @return feature
	 */
	private IFeature findFeatureById(ArrayList features, String identifier)
	{
		for (int i = 0; i < features.size(); i++)
		{
			IFeature feature = (IFeature) features.get(i);
			String id = feature.getVersionedIdentifier().getIdentifier();
			// This returns the first feature with a matching id; any later feature with the same
			// id is ignored.
			if (id.equals(identifier))
				return feature;
		}
		return null;
	}
	
	

}
