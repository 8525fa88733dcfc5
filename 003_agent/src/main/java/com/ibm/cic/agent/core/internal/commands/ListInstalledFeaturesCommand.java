/*
 * Prints the visible optional installed features of one installed package, chosen by the
 * id/version argument of listInstalledFeatures. Every profile registry is searched, and each
 * matching offering goes into one list with its profile at the same index in a second list. The
 * search also records whether any profile is installed at the -installationDirectory location.
 * With no directory given, exactly one match is printed, several matches give an error that lists
 * a command for each location, and no match is an error. With a directory given, an unknown
 * directory is an error; otherwise the first match installed there is printed.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ListInstalledFeaturesCommand extends AbstractCommand implements IListInstalledFeaturesCommand {

	public ListInstalledFeaturesCommand() {
		super("listInstalledFeatures"); //$NON-NLS-1$
	}

	@Override
	public IStatus execute(Agent agent, IProgressMonitor monitor) {
		Collection<InstallRegistry.ProfileInstallRegistry> pirs = InstallRegistry.getInstance().getProfileInstallRegistries();
		String offeringIdVersion = CmdLine.CL.getParam1StrVal("listInstalledFeatures"); //$NON-NLS-1$
		String installationDirectory = CmdLine.CL.getInstallationDirectory();
		// Parallel lists: the offering at index i is installed in the profile at index i.
		List<IOffering> offerings = new ArrayList<IOffering>(pirs.size());
		List<Profile> profiles = new ArrayList<Profile>(pirs.size());
		// The returned flag only matters when a directory was given, because without one it stays
		// false.
		boolean found = searchOffering(pirs, offerings, profiles, offeringIdVersion, installationDirectory);
		if (installationDirectory == null) {
			// For example, a package installed in two profiles gives two entries, and the user has
			// to pick a location with -installationDirectory.
			if (offerings.size() > 1) {
				return getMultipleInstancesError(profiles, offeringIdVersion);
			} else if (offerings.size() == 1) {
				outputFeatures(agent, offerings.get(0), profiles.get(0));
				return Status.OK_STATUS;
			} else {
				return Statuses.ERROR.get(Messages.AbstractCommand_PackageIsNotInstalled, new Object[] { offeringIdVersion });
			}
		} else {
			if (!found) {
				return Statuses.ERROR.get(Messages.Cmd_installationDirectory_notFound, new Object[] { installationDirectory });
			} else {
				return listFeaturesForDirectory(agent, offerings, profiles, offeringIdVersion, installationDirectory);
			}
		}
	}

	@Override
	public int getExecutionPoint() {
		return 4;
	}

	private boolean searchOffering(Collection<InstallRegistry.ProfileInstallRegistry> pirs, List offerings, List profiles, String offeringIdVersion, String installationDirectory) {
		boolean found = false;
		for (InstallRegistry.ProfileInstallRegistry pir : pirs) {
			Profile p = pir.getProfile();
			// Once a profile at the directory is found, later locations are not compared, but
			// offerings are still collected from every registry.
			if (!found) {
				if (installationDirectory != null) {
					found = FileUtil.filesAreSame(installationDirectory, p.getInstallLocation());
				}
			}
			IOffering installedOfferings[] = pir.getInstalledOfferings();
			for (IOffering installedOffering : installedOfferings) {
				if (OfferingUtil.offeringMatchesIdVersion(installedOffering, offeringIdVersion)) {
					offerings.add(installedOffering);
					profiles.add(p);
				}
			}
		}
		return found;
	}

	private IStatus getMultipleInstancesError(List<Profile> profiles, String offeringIdVersion) {
		// Initial capacity is only an estimate; the buffer grows as needed.
		StringBuffer msg = new StringBuffer(32 + profiles.size() * 32);
		// Each line is a complete command that names one install location in quotes, so that paths
		// with spaces stay as one argument.
		for (Profile p : profiles) {
			msg.append(OutputFormatter.NEW_LINE_STR);
			msg.append("listInstalledFeatures"); //$NON-NLS-1$
			msg.append(" "); //$NON-NLS-1$
			msg.append(offeringIdVersion);
			msg.append(" "); //$NON-NLS-1$
			msg.append("-installationDirectory"); //$NON-NLS-1$
			msg.append(" "); //$NON-NLS-1$
			msg.append("\""); //$NON-NLS-1$
			msg.append(p.getInstallLocation());
			msg.append("\""); //$NON-NLS-1$
		}
		return Statuses.ERROR.get(Messages.Cmd_listInstalledFeatures_multipleInstancesError, new Object[] { offeringIdVersion, msg.toString() });

	}

	/**
	 * The first matching offering in the directory wins. If the directory exists but the package
	 * is not installed there, an error naming both is returned.
	 */
	private IStatus listFeaturesForDirectory(Agent agent, List<IOffering> offerings, List<Profile> profiles, String offeringIdVersion, String installationDirectory) {
		for (int i = 0; i < offerings.size(); i++) {
			Profile p = profiles.get(i);
			if (FileUtil.filesAreSame(installationDirectory, p.getInstallLocation())) {
				outputFeatures(agent, offerings.get(i), p);
				return Status.OK_STATUS;
			}
		}
		return Statuses.ERROR.get(Messages.AbstractCommand_PackageIsNotInstalledAtDirectory, new Object[] { offeringIdVersion, installationDirectory });
	}

	private void outputFeatures(Agent agent, IOffering offering, Profile profile) {
		final OutputFormatter output = new OutputFormatter();
		// With -long, each feature is listed in long form. Output is collected first and printed
		// in one call.
		boolean longListing = CmdLine.CL.containsCommand("-long"); //$NON-NLS-1$
		Collection<IFeature> optionalFeatures = AgentUtil.getVisibleOptionalInstalledFeatures(agent, profile, offering);
		for (IFeature f : optionalFeatures) {
			ListCommandUtil.listFeature(output, f, longListing, false);
		}
		System.out.print(output.toString());
	}

}
