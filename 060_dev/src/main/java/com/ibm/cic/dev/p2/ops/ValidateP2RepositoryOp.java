/*
 * Validates a P2 repository by walking every installable unit from the metadata source and
 * collecting the problems it finds into one nested MultiStatus. The constructor reads the metadata
 * at once, so the later calls to getAllUnits and findRequired work on the loaded model. execute
 * sends each unit through checkUnit, which adds type-specific checks for group and bundle units
 * and an artifact lookup for every unit. Missing feature jars and missing artifacts become errors,
 * and requirements whose range is exactly 0.0.0 become warnings.
 */
package com.ibm.cic.dev.p2.ops;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2ArtifactSource;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.P2Consts;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class ValidateP2RepositoryOp extends BaseOp {

	private static final String JAR = ".jar";

	private static final String GROUP = ".group";

	private static final String FEATURE_GROUP = "feature.group";

	private static final String EMPTY_VER = "0.0.0";

	private IP2MetadataSource fMeta;

	private IP2ArtifactSource fArt;

	public ValidateP2RepositoryOp(IP2MetadataSource source,
			IP2ArtifactSource arts, IOpLogger logger) {
		super(logger);
		fArt = arts;
		fMeta = source;
		// The load happens here with a throwaway monitor, so execute reports progress only for the
		// validation pass, not for reading.
		fMeta.read(new NullProgressMonitor());
	}

	public IStatus execute(IProgressMonitor monitor) {

		monitor = OpUtils.checkMonitor(monitor);
		MultiStatus ms = OpUtils.newMultiStatus(Messages.bind(
				"Validating repository {0}", fMeta.getLocationStr()));

		IP2InstallUnit[] units = fMeta.getAllUnits();

		// The task is sized as one unit of work per install unit.
		monitor.beginTask("Validating P2 repositories.", units.length);
		try {
			for (int i = 0; i < units.length; i++) {
				IStatus uStat = checkUnit(units[i]);
				OpUtils.addToStatus(ms, uStat);
			}
			return ms;
		} finally {
			// Runs even if a check throws, so the monitor is always closed.
			monitor.done();
		}
	}

	private IStatus checkUnit(IP2InstallUnit unit) {
		MultiStatus ms = OpUtils.newMultiStatus();

		// Units of any other type skip the type checks and get only the artifact check below.
		switch (unit.getType()) {
		case P2Consts.TYPE_GROUP:
			IStatus gStat = checkGroup(unit);
			OpUtils.addToStatus(ms, gStat);
			break;

		case P2Consts.TYPE_BUNDLE:
			IStatus bStat = checkBundle(unit);
			OpUtils.addToStatus(ms, bStat);
			break;

		}
		// check artifacts of every unit type
		IStatus aStat = checkArtifacts(unit);
		OpUtils.addToStatus(ms, aStat);
		return ms;
	}

	private IStatus checkGroup(IP2InstallUnit unit) {
		MultiStatus ms = OpUtils.newMultiStatus();
		IStatus jarStat = checkFeatureJarForGroup(unit);
		// Only non-OK results are added to the group's status.
		if (!jarStat.isOK()) {
			OpUtils.addToStatus(ms, jarStat);
		}
		IStatus rbStat = checkRequiredBundles(unit);
		if (!rbStat.isOK()) {
			OpUtils.addToStatus(ms, rbStat);
		}
		IStatus fStat = checkFeatureDependencies(unit);
		if (!fStat.isOK()) {
			OpUtils.addToStatus(ms, fStat);
		}

		return ms;
	}

	private IStatus checkFeatureDependencies(IP2InstallUnit unit) {
		MultiStatus ms = OpUtils.newMultiStatus();

		IP2Require[] iuReqs = unit.getRequiredIUs();
		for (int i = 0; i < iuReqs.length; i++) {
			String id = iuReqs[i].getName();
			// Matches by suffix, so a requirement named org.x.feature.group counts. The range must
			// equal the string 0.0.0 exactly, so a range such as [0.0.0,1.0.0) raises no warning.
			if (id.endsWith(FEATURE_GROUP)) {
				if (iuReqs[i].getRangeStr().equals(EMPTY_VER)) {
					IStatus warn = CICDevCore.getDefault().createWarningStatus(
							Messages.bind(
									"The feature group requirement {0} has a range of 0.0.0.",
									id), null);
					OpUtils.addToStatus(ms, warn);
				}
			}
		}
		return ms;
	}

	private IStatus checkRequiredBundles(IP2InstallUnit unit) {
		MultiStatus ms = OpUtils.newMultiStatus();
		IP2Require[] bundleReqs = unit.getRequiredBundles();
		for (int i = 0; i < bundleReqs.length; i++) {
			String range = bundleReqs[i].getRangeStr();
			if ("0.0.0".equals(range)) {
				IStatus err = CICDevCore.getDefault().createWarningStatus(
						Messages.bind(
								"The bundle requirement {0} has a range of 0.0.0",
								bundleReqs[i].getName()), null);
				OpUtils.addToStatus(ms, err);
			}
		}
		return ms;
	}

	private IStatus checkFeatureJarForGroup(IP2InstallUnit groupIU) {
		// get correct feature jar require
		String id = groupIU.getId();
		// GROUP is six characters long, so the length test leaves at least one character after the
		// last six are cut off. For example, org.x.feature.group becomes org.x.feature, and then
		// org.x.feature.jar.
		if (id != null && id.length() > 6) {
			id = id.substring(0, id.length() - GROUP.length());
			id += JAR;

			IP2Require[] reqs = groupIU.getRequiredIUs();
			for (int i = 0; i < reqs.length; i++) {
				// The first requirement whose name equals the derived jar id decides the result.
				// Any non-empty resolution from the metadata counts as found.
				if (reqs[i].getName().equals(id)) {
					IP2InstallUnit[] resolved = fMeta.findRequired(reqs[i]);
					if (resolved != null && resolved.length > 0) {
						// resolved ok!
						return Status.OK_STATUS;
					} else {
						return CICDevCore.getDefault().createErrorStatus(
								Messages.bind(
										"Unable to locate feature jar {0} for feature group {1}.",
										id, groupIU.getId()), null);
					}
				}
			}
		}

		// Reached when the id is null or six characters or shorter, or when no required unit
		// carries the derived jar name.
		return CICDevCore.getDefault().createErrorStatus(
				Messages.bind(
						"Unable to locate feature jar requirement for feature group {1}.",
						id, groupIU.getId()), null);

	}

	private IStatus checkBundle(IP2InstallUnit unit) {
		// Bundle units get only the 0.0.0 range check on their required bundles.
		return checkRequiredBundles(unit);
	}

	private IStatus checkArtifacts(IP2InstallUnit unit) {
		MultiStatus ms = OpUtils.newMultiStatus();

		IP2ArtifactKey[] keys = unit.getArtifacts();
		for (int i = 0; i < keys.length; i++) {
			// Each key missing from the artifact source adds one error that names both the
			// artifact and its owning unit as id:version.
			if (!fArt.contains(keys[i])) {
				IStatus aErr = CICDevCore.getDefault().createErrorStatus(
						Messages.bind(
								"The artifact {0}:{1} from P2 unit {2}:{3} was not found.",
								new Object[] { keys[i].getId(),
										keys[i].getVersionStr(), unit.getId(),
										unit.getVersionStr() }), null);

				ms.add(aErr);
			}
		}

		return ms;
	}

}
