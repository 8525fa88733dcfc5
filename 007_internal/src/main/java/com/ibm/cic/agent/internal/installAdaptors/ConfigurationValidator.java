/*
 * Checks an Eclipse platform configuration, read through a ConfigurationEditor, for problems that
 * would stop it from running, and reports each one at a severity the caller chooses.
 * validateConfiguration runs four checks in a fixed order, gives each a quarter of the progress
 * monitor, and returns the first status that is not OK. First it checks that the listed features
 * and bundles exist on disk. Then it initialises a PlatformConfigurationState from the
 * configuration location and its bundles, looks for unresolved Require-Bundle and fragment-host
 * constraints in that State, and validates the osgi.bundles property. The two missing-file loops
 * add to one shared CicMultiStatus, and each loop handles cancellation by adding a cancel status
 * and stopping. No fields are kept, and every method is static.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.internal.eclipse.qualification.PlatformConfigurationState;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.BundleInfo;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.ConfigurationEditor;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.FeatureInfo;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.ExceptionUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.service.resolver.BundleSpecification;
import org.eclipse.osgi.service.resolver.HostSpecification;
import org.eclipse.osgi.service.resolver.State;
import org.eclipse.osgi.service.resolver.VersionConstraint;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class ConfigurationValidator {

	public static IStatus validateConfiguration(ConfigurationEditor configEditor, int severity, IProgressMonitor monitor) {
		BundleInfo[] bundles = configEditor.getBundles();
		// With no bundles there is nothing to resolve, so OK is returned without touching the
		// monitor and without checking features.
		if (bundles.length == 0) {
			return Status.OK_STATUS;
		}
		File config = configEditor.getConfigurationLocation();

		// Four equal shares, one for each pm.next() call below, so the number of calls must stay
		// in step with this count.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 4);
		try {
			IStatus status = checkForMissingFeaturesAndBundles(configEditor, severity, pm.next());
			// Stops at the first failing step, so a configuration with missing files never reaches
			// the resolver.
			if (!status.isOK()) {
				return status;
			}

			PlatformConfigurationState newState = new PlatformConfigurationState();
			status = newState.init(config, bundles, pm.next());
			if (!status.isOK()) {
				return status;
			}

			status = checkForUnsatisfiedConstraints(newState.getState(), severity, pm.next());
			if (!status.isOK()) {
				return status;
			}

			status = configEditor.validateOsgiBundlesProperty(severity, pm.next());
			if (!status.isOK())
				return status;
		} catch (Exception e) {
			// Any exception from the steps, including a runtime one from the editor or the State,
			// becomes a status at the caller's severity that names the configuration location;
			// pm.done() still runs in the finally block.
			return new Status(severity, EclipseAdapterPlugin.PLUGIN_ID, 0, NLS.bind(Messages.EclipseInstallAdaptor_problemValidatingEclipseInstallation, config.toString(), e.toString()), e);
		} finally {
			pm.done();
		}
		return Status.OK_STATUS;
	}

	/**
	 * The features pass runs before the bundles pass, each with half of the monitor, and a cancel
	 * during the first pass does not stop the second one from starting.
	 */
	public static IStatus checkForMissingFeaturesAndBundles(ConfigurationEditor configEditor, int severity, IProgressMonitor monitor) {
		CicMultiStatus multiStatus = Statuses.ST.createMultiStatus(Messages.ConfigurationValidator_missingFeaturesOrBundles);
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 2);
		try {
			checkForMissingFeatures(multiStatus, configEditor, severity, pm.next());
			checkForMissingBundles(multiStatus, configEditor, severity, pm.next());
		} finally {
			pm.done();
		}
		return multiStatus;
	}

	public static void checkForMissingFeatures(CicMultiStatus multiStatus, ConfigurationEditor configEditor, int severity, IProgressMonitor monitor) {
		FeatureInfo[] features = configEditor.getFeatures();
		// One unit of work per feature; an empty array still begins and ends the task.
		monitor.beginTask("", features.length); //$NON-NLS-1$
		try {
			for (FeatureInfo info : features) {
				String location = info.getLocation();
				File featureFile = null;
				try {
					// The location is stored as a URL string, and getFile keeps only its path
					// part, e.g. file:/opt/app/features/f_1.0.0 becomes /opt/app/features/f_1.0.0.
					URL locationURL = new URL(location);
					featureFile = new File(locationURL.getFile());
				} catch (MalformedURLException e) {
					ExceptionUtil.debugLogToReview(e); // shouldn't happen
				}
				// A malformed URL leaves featureFile null, and the message then shows the raw
				// location string instead of a canonical path.
				if (featureFile == null || !featureFile.exists()) {
					String msg = NLS.bind(Messages.ConfigurationValidator_featureNotFound, (featureFile == null) ? location : FileUtil.getCanonicalPath(featureFile));
					multiStatus.add(new Status(severity, EclipseAdapterPlugin.PLUGIN_ID, 0, msg, null));
				}

				monitor.worked(1);

				// Cancelling adds a cancel child to the shared multi-status and stops the scan;
				// reports for features already checked are kept.
				if (monitor.isCanceled()) {
					multiStatus.add(Status.CANCEL_STATUS);
					break;
				}

			}
		} finally {
			monitor.done();
		}
		return;
	}

	public static void checkForMissingBundles(CicMultiStatus multiStatus, ConfigurationEditor configEditor, int severity, IProgressMonitor monitor) {
		BundleInfo[] bundles = configEditor.getBundles();
		monitor.beginTask("", bundles.length); //$NON-NLS-1$
		try {
			for (BundleInfo info : bundles) {
				String location = info.getLocation();
				File bundleFile = null;
				try {
					URL locationURL = new URL(location);
					bundleFile = new File(locationURL.getFile());
				} catch (MalformedURLException e) {
					ExceptionUtil.debugLogToReview(e); // shouldn't happen
				}
				if (bundleFile == null || !bundleFile.exists()) {
					// Bundles that the editor does not manage may be missing, and they are skipped
					// without a report.
					if (configEditor.isManagedBundle(info)) {
						String msg = NLS.bind(Messages.ConfigurationValidator_bundleNotFound, (bundleFile == null) ? location : FileUtil.getCanonicalPath(bundleFile));
						multiStatus.add(new Status(severity, EclipseAdapterPlugin.PLUGIN_ID, 0, msg, null));
					}
				}

				monitor.worked(1);

				if (monitor.isCanceled()) {
					multiStatus.add(Status.CANCEL_STATUS);
					break;
				}
			}
		} finally {
			monitor.done();
		}
		return;
	}
	
	public static IStatus checkForUnsatisfiedConstraints(State state, int severity, IProgressMonitor monitor) {
		// Supplies the install adaptor's default texts for the plural and singular messages, in
		// both warning and error form.
		return checkForUnsatisfiedConstraints(Messages.EclipseInstallAdaptor_unsatisfiedConstraintsWarning, Messages.EclipseInstallAdaptor_unsatisfiedConstraintsError, Messages.EclipseInstallAdaptor_unsatisfiedConstraintWarning, Messages.EclipseInstallAdaptor_unsatisfiedConstraintError,
				state, severity, monitor);
	}

	public static IStatus checkForUnsatisfiedConstraints(String unsatisfiedConstraintsMsgWarning, String unsatisfiedConstraintsMsgError, String unsatisfiedConstraintMsgWarning, String unsatisfiedConstraintMsgError, State state, int severity,
			IProgressMonitor monitor) {
		CicMultiStatus multiStatus;
		// Only WARNING picks the warning texts; any other severity, INFO included, uses the error
		// texts and error-level statuses.
		if (severity == IStatus.WARNING) {
			multiStatus = Statuses.WARNING.getMultiStatus(unsatisfiedConstraintsMsgWarning);
		} else {
			multiStatus = Statuses.ERROR.getMultiStatus(unsatisfiedConstraintsMsgError);
		}

		// Asks the State's helper for the unsatisfied leaf constraints of all bundles in the
		// State.
		VersionConstraint[] unsatisfied = state.getStateHelper().getUnsatisfiedLeaves(state.getBundles());

		monitor.beginTask("", unsatisfied.length); //$NON-NLS-1$
		try {
			for (VersionConstraint constraint : unsatisfied) {
				// Only Require-Bundle (BundleSpecification) and fragment-host (HostSpecification)
				// constraints are reported; other constraint kinds, such as package imports, are
				// passed over without advancing the monitor.
				if ((constraint instanceof BundleSpecification) || (constraint instanceof HostSpecification)) {
					if (!isOptionalConstraint(constraint)) {
						VersionRange tolerance = constraint.getVersionRange();
						String requiredBundleId = constraint.getName();
						String requiredByBundleId = constraint.getBundle().getName();
						// With no usable version range, the message names only the required bundle
						// and the bundle that requires it.
						if (tolerance == null || tolerance.equals(VersionRange.emptyRange)) {
							if (severity == IStatus.WARNING) {
								multiStatus.add(Statuses.WARNING.get(Messages.EclipseInstallAdaptor_unresolvedBundleWarning, new Object[] { requiredBundleId, requiredByBundleId }));
							} else {
								multiStatus.add(Statuses.ERROR.get(Messages.EclipseInstallAdaptor_unresolvedBundleError, new Object[] { requiredBundleId, requiredByBundleId }));
							}
						} else {
							// A range was given, so the message names the highest version of the
							// required bundle found in the State; e.g. a requirement of
							// [1.0.0,2.0.0) on org.x, with only org.x 2.1.0 present, reports
							// org.x_2.1.0 together with that range.
							String requiredBundleIdAndVersion = getVersionedBundleId(state, requiredBundleId);
							// An unchanged id means the State holds no bundle of that name, so the
							// plain unresolved message is used instead.
							if (!requiredBundleIdAndVersion.equals(requiredBundleId)) {
								if (severity == IStatus.WARNING) {
									multiStatus.add(Statuses.WARNING.get(unsatisfiedConstraintMsgWarning, new Object[] {requiredBundleIdAndVersion, 
																														requiredByBundleId,
																														tolerance}));
								} else {
									multiStatus.add(Statuses.ERROR.get(unsatisfiedConstraintMsgError, new Object[] {requiredBundleIdAndVersion,
																													requiredByBundleId,
																	  												tolerance}));
								}
							} else {
								if (severity == IStatus.WARNING) {
									multiStatus.add(Statuses.WARNING.get(Messages.EclipseInstallAdaptor_unresolvedBundleWarning, new Object[] { requiredBundleId, requiredByBundleId }));
								} else {
									multiStatus.add(Statuses.ERROR.get(Messages.EclipseInstallAdaptor_unresolvedBundleError, new Object[] { requiredBundleId, requiredByBundleId }));
								}
							}
						}

						monitor.worked(1);

						if (monitor.isCanceled()) {
							multiStatus.add(Status.CANCEL_STATUS);
							break;
						}
					}
				}
			}
		} finally {
			monitor.done();
		}

		/** return the collected problems only if there are any */
		if (multiStatus.getChildren().length > 0) {
			return multiStatus;
		}
		return Statuses.OK.getMultiStatus();
	}

	/**
	 * Returns true if the given constraint is optional
	 * 
	 * @param constraint the constraint to test
	 * @return true if the constraint is optional
	 */
	public static boolean isOptionalConstraint(VersionConstraint constraint) {
		if (constraint instanceof BundleSpecification) {
			BundleSpecification bundleConstraint = (BundleSpecification) constraint;
			return bundleConstraint.isOptional();
		}
		// A HostSpecification, or any other constraint kind, is always treated as required.
		return false;
	}

	/**
	 * Returns a versioned bundle id for the given id. The returned bundle id
	 * will specify the highest version of the bundle that is currently installed.
	 * 
	 * @param state the State to search
	 * @param bundleId the bundleId to search for
	 * @return the versioned bundle id, or the original if none were found
	 */
	public static String getVersionedBundleId(State state, String bundleId) {
		BundleDescription[] bundleDescs = state.getBundles(bundleId);
		Version maxVersion = null;
		// Keeps the highest version, and on equal versions the first one seen stays; e.g. versions
		// 1.0.0 and 1.2.0 give org.x_1.2.0.
		for (BundleDescription desc : bundleDescs) {
			Version v = desc.getVersion();
			if (maxVersion == null) {
				maxVersion = v;
			} else if (maxVersion.compareTo(v) < 0) {
				maxVersion = v;
			}
		}
		// When the State has no bundle of that name, maxVersion stays null and the id is returned
		// unchanged.
		if (maxVersion == null) {
			return bundleId;
		}
		return bundleId + '_' + maxVersion.toString();
	}

}
