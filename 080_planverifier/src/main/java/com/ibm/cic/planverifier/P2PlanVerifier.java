package com.ibm.cic.planverifier;

import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.internal.provisional.p2.director.PlanVerifier;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.IQueryable;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * The P2 plan checker
 */
public class P2PlanVerifier  extends PlanVerifier {

	private static boolean DEBUG = Tracing.DEBUG;
	private IQueryResult<IInstallableUnit> platformXmlInstalledUnits;
	private IQueryResult<IInstallableUnit> p2BootstrapInstalledUnits;
	private static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
	
	/**
	 * Checks if the plan is valid based on the operation that will be
	 * performed.
	 * 
	 * @param plan
	 *            the provisioning plan being performed
	 * @return status OK if OK, otherwise status contains more information
	 */
	public IStatus verify(IProvisioningPlan plan) {
		// Every path that cannot verify returns OK, so a failed or skipped verification never
		// blocks the plan; failures are only logged.
		if (!Utils.shouldRunPlanVerifier()){
			return Status.OK_STATUS;
		}
		try{
			platformXmlInstalledUnits = Utils.getPlatformXmlInstalledUnits();
			p2BootstrapInstalledUnits = Utils.getP2BootstrapInstalledUnits();
			
		} catch (Exception e) {
			 LogHelper.log(e);
			 return Status.OK_STATUS;
		}
		// Without both the platform.xml and bootstrap unit lists, neither core bundles nor missing
		// plugins can be found.
		if (isQueryResultEmpty(platformXmlInstalledUnits) || isQueryResultEmpty(p2BootstrapInstalledUnits)){
			LogHelper.log(new Status(IStatus.ERROR,"com.ibm.cic.planverifier",Messages.Verifier_Cannot_verify)); //$NON-NLS-1$
			return Status.OK_STATUS;
		}
		IQueryResult<IInstallableUnit> addQuery = plan.getAdditions().query(QueryUtil.ALL_UNITS, null);
		IQueryResult<IInstallableUnit> remQuery = plan.getRemovals().query(QueryUtil.ALL_UNITS, null);

		// Check that the current state of the profile does not have missing plugins 
		IStatus profileVerificationResult = verifyCurrentProfile(plan.getAdditions());
		MultiStatus result=null;
		if (profileVerificationResult.isOK()){
			 // The MultiStatus starts at OK severity; merging an ERROR child raises it, so
			 // result.isOK() below is false only once a problem has been merged.
			 result = new MultiStatus("com.ibm.cic.planverifier", IStatus.OK, //$NON-NLS-1$
							Messages.Verifier_Plan_verification_unsuccesful, null);
		}else{
			 result = new MultiStatus("com.ibm.cic.planverifier", IStatus.OK, //$NON-NLS-1$
						Messages.Verifier_Plan_verification_unsuccesful.concat(" ").concat(profileVerificationResult.getMessage()), null);
			 result.merge(profileVerificationResult);
		}

		for (Iterator<IInstallableUnit> remIter = remQuery.iterator(); remIter.hasNext(); ) {
			IInstallableUnit iu = remIter.next();

			// A removal with a matching addition is a replacement and gets a version check; a
			// removal with none is a true uninstall.
			IInstallableUnit replacingUnit = getReplacingUnit(addQuery,iu);
			if (replacingUnit != null) {
				// We have a potential bundle replacement verify it
				IStatus tempResult = verifyVersionChange(iu,replacingUnit);
				if (!tempResult.isOK()) {
					result.merge(tempResult);
				}
			} else {
				// we have a bundle removal, check if it is a core bundle
				IStatus tempResult = verifyUninstall(iu);
				if (!tempResult.isOK()) {
					result.merge(tempResult);
				}
			}
		
		}
		if (!result.isOK()) {
			if (DEBUG) {
				StringBuilder sb = new StringBuilder("Verifier status: ").append(result.getSeverity()).append(NEWLINE) //$NON-NLS-1$
					.append(result.getMessage()).append(NEWLINE);
				IStatus[] children = result.getChildren();
				for (IStatus status : children){
					sb.append(status.getMessage()).append(NEWLINE);
				}
				Tracing.debug(sb.toString());
			}
			return result;
		} else {
			return Status.OK_STATUS;
		}
	}

	private IStatus verifyVersionChange(IInstallableUnit iu,
			IInstallableUnit replacingUnit) {
		Version newVersion = Version.parseVersion(replacingUnit.getVersion().toString());
		Version currentVersion = Version.parseVersion(iu.getVersion().toString());
		
		// Check if this change is installing a newer version of read-only bundle 
		if (!p2BootstrapInstalledUnits.query(QueryUtil.createIUQuery(iu), null).isEmpty()){
			return new Status(IStatus.ERROR,"com.ibm.cic.planverifier",NLS.bind(Messages.Verifier_BootstrapPluginVersionChange, getIUString(iu))); //$NON-NLS-1$
		}
		// Only upgrades are tested for safety; a downgrade of a non-bootstrap unit passes here.
		if (currentVersion.compareTo(newVersion) < 0) {
			// We are upgrading check if we are making a safe change
			if (!Utils.isUpdateSafe(currentVersion, newVersion)) {
				return new Status(IStatus.ERROR,"com.ibm.cic.planverifier",NLS.bind(Messages.Verifier_Update_unsafe, getIUString(iu),getIUString(replacingUnit))); //$NON-NLS-1$
			}

		}			
		return Status.OK_STATUS;
	}
	
	private IInstallableUnit getReplacingUnit(IQueryResult<IInstallableUnit> addQuery,IInstallableUnit iu) {
		IQueryResult<IInstallableUnit> result = addQuery.query(QueryUtil.createIUQuery(iu), null);
		IInstallableUnit[] replacingUnits = result.toArray(IInstallableUnit.class);
		// check if id and version are the same
		if (replacingUnits.length == 1) {
			return replacingUnits[0];
		} else {
			// check if the id is the same
			result = addQuery.query(QueryUtil.createIUQuery(iu.getId()), null);
			replacingUnits = result.toArray(IInstallableUnit.class);
			if (replacingUnits.length >0) {
				return replacingUnits[0];
			}
		}
		return null;
	}
	

	private IStatus verifyUninstall(IInstallableUnit iu) {
		if (isCoreBundle(iu)){		
			return new Status(IStatus.ERROR,"com.ibm.cic.planverifier",NLS.bind(Messages.Verifier_Uninstalling_bundle, new String[]{getIUString(iu)})); //$NON-NLS-1$
		}else{
			return Status.OK_STATUS;
		}
	}

	private boolean isCoreBundle(IInstallableUnit iu) {
		// A unit counts as core if it is listed in either the platform.xml units or the p2
		// bootstrap units.
		if (platformXmlInstalledUnits.query(QueryUtil.createIUQuery(iu), null).isEmpty() && 
			p2BootstrapInstalledUnits.query(QueryUtil.createIUQuery(iu), null).isEmpty()){
			return false;
		}
		return true;
	}
	
	private static String getIUString(IInstallableUnit iu) {
		String version = iu.getVersion().toString();
		// An example result is "org.foo 1.2.0", with id and version joined by one space.
		StringBuilder sb = new StringBuilder(iu.getId()).append(SEPARATOR).append(version);	
		return sb.toString();
	}
	
	private final static String SEPARATOR = " "; //$NON-NLS-1$
	
	
	/**
	 * Warns about units listed in platform.xml that would be neither in the profile nor in the
	 * plan's additions.
	 */
	private IStatus verifyCurrentProfile(IQueryable<IInstallableUnit> additions) {
		// If the "output" units list is empty, then nothing is configured yet. So, return success.
		if (isQueryResultEmpty(platformXmlInstalledUnits)){
			return Status.OK_STATUS;
		}
		IProfileRegistry profileRegistry = (IProfileRegistry) ServiceHelper.getAgent()
				.getService(IProfileRegistry.SERVICE_NAME);
		if (profileRegistry == null) {
			if (DEBUG){
				Tracing.debug("ProfileRegistry service not found.");				
			}
			LogHelper.log(new Status(IStatus.ERROR,"com.ibm.cic.planverifier",IProfileRegistry.SERVICE_NAME + " is null.")); //$NON-NLS-1$ //$NON-NLS-2$
			return Status.OK_STATUS;
		}
		IProfile profile = profileRegistry.getProfile(Utils.getProfileId());
		if (profile == null) {
			if (DEBUG){
				Tracing.debug("Profile is null.");				
			}
			LogHelper.log(new Status(IStatus.ERROR,"com.ibm.cic.planverifier",Utils.getProfileId() + " is null.")); //$NON-NLS-1$ //$NON-NLS-2$
			return Status.OK_STATUS;
		}
		MultiStatus result = new MultiStatus("com.ibm.cic.planverifier", IStatus.WARNING, Messages.Verifier_Current_configuration_state_warning,null); //$NON-NLS-1$
		
		for (Iterator<IInstallableUnit> installedUnitsIter = platformXmlInstalledUnits.iterator(); installedUnitsIter.hasNext(); ) {
			IInstallableUnit iu = installedUnitsIter.next();
			if (profile.query(QueryUtil.createIUQuery(iu), null).isEmpty() && 
				additions.query(QueryUtil.createIUQuery(iu), null).isEmpty()){
				// Not in the current profile nor in the additions
				// check for the case where the read-only bootstrap bundle has an update in the plan
				if (!p2BootstrapInstalledUnits.query(QueryUtil.createIUQuery(iu.getId()), null).isEmpty()){
					// this is a p2 bootstrap unit, report an error if the desired unit is not in the plan
					reportMissingPlugin(result,iu);
				}else{
					// check if an existing bundle is replaced with a newer version
					org.eclipse.equinox.p2.metadata.Version desiredVersion = iu.getVersion();
					String desiredId = iu.getId();

					IQueryResult<IInstallableUnit> queryResult = profile.query(QueryUtil.createIUQuery(desiredId), null);					
					// An equal or lower version with the same id does not count; only a newer one
					// sharing major and minor does.
					if (verifyExistingBundleReplacement(desiredVersion,queryResult)){
						continue;
					}
					// The existing bundle is not in the profile yet, check if it is in the list
					queryResult = additions.query(QueryUtil.createIUQuery(desiredId), null);
					
					if (verifyExistingBundleReplacement(desiredVersion,queryResult)){
						continue;
					}
					reportMissingPlugin(result,iu);
				}
			}
		}
		
		if (!result.isOK()){
			return result;
		}else{
			return Status.OK_STATUS;
		}

	}
	
	private boolean verifyExistingBundleReplacement(org.eclipse.equinox.p2.metadata.Version desiredVersion, IQueryResult<IInstallableUnit> queryResult) {
		boolean isOK = false;
		for (Iterator<IInstallableUnit> iterator = queryResult.iterator(); iterator.hasNext();) {
			IInstallableUnit unit = iterator.next();
			org.eclipse.equinox.p2.metadata.Version versionFound = unit.getVersion();
			// Major and minor must be equal and the found version strictly higher: 3.2.0 may be
			// replaced by 3.2.5, but not by 3.3.0. Versions with fewer than two segments never
			// match.
			if (versionFound.getSegmentCount()> 1 && desiredVersion.getSegmentCount() > 1 &&	
				desiredVersion.getSegment(0).equals(versionFound.getSegment(0)) && 
				desiredVersion.getSegment(1).equals(versionFound.getSegment(1)) &&
				(desiredVersion.compareTo(versionFound) < 0)) {
				// OK we found an existing bundle that will be replaced with a newer version
				isOK = true;
			} 
		}
		return isOK;
	}

	private void reportMissingPlugin(MultiStatus result,IInstallableUnit iu) {
		result.merge(new Status(IStatus.ERROR,"com.ibm.cic.planverifier", NLS.bind(Messages.Verifier_Bundle_not_in_profile, new String[]{getIUString(iu)}))); //$NON-NLS-1$

	}

	/**
	 * A null result is treated as empty so callers need no separate null check.
	 */
	private boolean isQueryResultEmpty(IQueryResult<IInstallableUnit> qr){
		if (qr == null || qr.isEmpty()){
			return true;
		}
		return false;
	}
}
