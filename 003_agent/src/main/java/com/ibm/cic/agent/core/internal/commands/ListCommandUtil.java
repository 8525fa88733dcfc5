/*
 * Formats the output of the list commands into an OutputFormatter. Each method writes either a
 * single line or, in verbose mode, a heading followed by indented label and value lines. Each
 * incTab is matched by a decTab before the method returns, so the caller's indentation is left as
 * it was. Null or empty values print the localized none text through orNone.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.internal.repository.RepositoryInfo;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.Util;

/**
 * Writes what the list commands show: in the verbose form each item is a labelled block
 * (shared resources, package group, package), otherwise a single line.
 */
public class ListCommandUtil {

	private static final String SEP = ": "; //$NON-NLS-1$

	private ListCommandUtil() {
	}

	/**
	 * Null and the empty string both map to the none message, so a verbose line never ends in a
	 * bare separator.
	 */
	private static String orNone(String value) {
		return value == null || value.length() == 0 ? Messages.Cmd_verbose_none : value;
	}

	/**
	 * The shared resources directory (the cache location).
	 */
	public static void listSharedInformation(OutputFormatter output, boolean longListing, boolean verbose) {
		String location = orNone(CacheLocationManager.getInstance().getCacheLocation());
		if (!verbose) {
			output.appendTnl(location);
			return;
		}
		output.appendTnl(Messages.Cmd_verbose_shared);
		output.incTab();
		output.appendTnl(Messages.Cmd_verbose_sharedResourcesDirectory, SEP, location);
		output.decTab();
	}

	/**
	 * A package group: its name, installation directory and translations.
	 */
	public static void listProfile(OutputFormatter output, Profile profile, boolean longListing, boolean verbose) {
		if (!verbose) {
			// Short form: the id and the install location on one line, with spaces on both sides
			// of the colon, unlike SEP.
			output.appendTnl(profile.getProfileId(), " : ", profile.getInstallLocation()); //$NON-NLS-1$
			return;
		}
		output.appendTnl(Messages.Cmd_verbose_packageGroup);
		output.incTab();
		output.appendTnl(Messages.Cmd_verbose_name, SEP, profile.getProfileId());
		output.appendTnl(Messages.Cmd_verbose_installationDirectory, SEP, profile.getInstallLocation());
		// The translations value comes from the profile's PROP_NAME_NL data and prints as none
		// when it is unset.
		output.appendTnl(Messages.Cmd_verbose_translations, SEP, orNone(profile.getData(Profile.PROP_NAME_NL)));
		output.decTab();
	}

	/**
	 * The packages installed in the package group, by name: version, repository, features and
	 * fixes of each.
	 */
	public static void listInstalledOfferings(OutputFormatter output, Profile profile, Agent agent) {
		InstallRegistry.ProfileInstallRegistry registry = profile.getInstallRegistry();
		IOffering[] offerings = agent.getInstalledOfferings(profile);
		// Sorts the array returned by the agent in place, by name and then ascending version,
		// before printing.
		SortUtil.sortOfferings(offerings);
		output.incTab();
		for (int i = 0; i < offerings.length; i++) {
			IOffering offering = offerings[i];
			output.appendTnl(Messages.Cmd_verbose_package);
			output.incTab();
			output.appendTnl(Messages.Cmd_verbose_name, SEP, offering.getName());
			output.appendTnl(Messages.Cmd_verbose_version, SEP, offering.getVersion().toString());
			String repoInfo = registry.getInstalledRepositoryInfo(offering);
			output.appendTnl(Messages.Cmd_verbose_repository, SEP,
					orNone(repoInfo == null ? null : String.valueOf(RepositoryInfo.deserialize(repoInfo).getLocation())));
			output.appendTnl(Messages.Cmd_verbose_features, SEP, orNone(Util.toFeatureIdString(registry.getInstalledFeatures(offering))));
			IFix[] fixes = registry.getInstalledFixes(offering);
			StringBuffer fixIds = new StringBuffer();
			for (int j = 0; j < fixes.length; j++) {
				if (j > 0)
					fixIds.append(',');
				// Each fix prints as id_version, joined by commas; for example, fixes a and b
				// whose versions print as 1.0 and 2.0 give a_1.0,b_2.0. With no fixes the buffer
				// stays empty and orNone prints none.
				fixIds.append(fixes[j].getIdentity().getId()).append('_').append(fixes[j].getVersion());
			}
			output.appendTnl(Messages.Cmd_verbose_fixes, SEP, orNone(fixIds.toString()));
			output.decTab();
		}
		output.decTab();
	}

	/**
	 * A feature: its id, and with the long listing its name.
	 */
	public static void listFeature(OutputFormatter output, IFeature feature, boolean longListing, boolean verbose) {
		String id = feature.getIdentity().getId();
		// Verbose takes precedence over the long listing; the long form prints the feature's name,
		// or nothing after the colon when the feature has no information.
		if (verbose)
			output.appendTnl(Messages.Cmd_verbose_features, SEP, id);
		else if (longListing)
			output.appendTnl(id, " : ", feature.getInformation() == null ? "" : feature.getInformation().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		else
			output.appendTnl(id);
	}
}
