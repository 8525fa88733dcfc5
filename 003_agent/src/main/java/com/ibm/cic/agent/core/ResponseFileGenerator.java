/*
 * Base class for response file generators. Subclasses write packages into a shared
 * ResponseFileBuilder from doGenerate, while this class filters candidates against the requested
 * packages and records what was written. generate runs doGenerate, then fails if a requested
 * package was never written or if nothing was written at all, and only then returns the builder's
 * content. generate(File) also saves that content.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.core.internal.headless.IVariablesCommand;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.MapSet;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.PlatformUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

public abstract class ResponseFileGenerator {

	/**
	 * Sentinel for any version. It is compared by reference, so only this instance means any; an
	 * equal Version built elsewhere is matched exactly.
	 */
	public static final Version ANY_VERSION = new Version(0, 0, 0);
	private static final String INSTALL_LOCATION_VAR = "installLocation"; //$NON-NLS-1$

	/**
	 * Requested packages mapped to their versions; an empty map makes every non-agent package
	 * eligible.
	 */
	private final Map<IIdentity, Version> packages = new HashMap<IIdentity, Version>();
	/**
	 * Identities and versions actually written through the install methods; checkPackages and the
	 * nothing-included check read it.
	 */
	private final MapSet<IIdentity, Version> included = MapSet.newHash();

	protected final ResponseFileBuilder rfb;

	public ResponseFileGenerator() {
		rfb = new ResponseFileBuilder();
	}

	protected abstract void doGenerate() throws CoreException;

	protected abstract IStatus missingPackageError(String idv);

	protected abstract IStatus nothingIncludedError();

	public void addPackage(IIdentity id) {
		addPackage(id, ANY_VERSION);
	}

	public void addPackage(IIdentity id, Version version) {
		packages.put(id, version);
	}

	public void generate(File output) throws CoreException {
		generate();
		rfb.save(output);
	}

	public IInput generate() throws CoreException {
		doGenerate();
		// Requested packages are checked before the empty check, so a missing requested package is
		// reported in preference to the general error.
		checkPackages();
		if (nothingIncluded()) {
			throw new CoreException(nothingIncludedError());
		}
		return rfb.getAsInput();
	}

	protected <T extends IOfferingOrFix> Collection<T> filterPackages(T[] pkgs) {
		return filterPackages(Arrays.asList(pkgs));
	}

	protected <T extends IOfferingOrFix> Collection<T> filterPackages(
			Collection<T> pkgs) {
		List<T> result = new ArrayList<T>(pkgs.size());
		for (T pkg : pkgs) {
			if (includePackage(pkg)) {
				result.add(pkg);
			}
		}
		return result;
	}

	private boolean nothingIncluded() {
		return included.isEmpty();
	}

	private void includes(IOfferingOrFix pkg) {
		included.add(pkg.getIdentity(), pkg.getVersion());
	}

	protected IVariablesCommand.IVariable profile(String profileId, String installLoc,
			boolean multiProfile, Collection<? extends IOfferingOrFix> pkgs) {
		String varName = INSTALL_LOCATION_VAR;
		if (multiProfile) {
			// With several profiles, each gets its own variable. Runs of characters other than
			// letters, digits, underscore and dot become one underscore, so a profile id of "my
			// profile" gives "installLocation.my_profile".
			varName += '.' + profileId.replaceAll("[^a-zA-Z0-9_.]+", "_"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IVariablesCommand.IVariable variable = rfb.addVariable(varName, installLoc);
		// create the comment
		if (pkgs.size() > 1) {
			variable.addComment(Messages.ResponseFileFromRepositories_Install_Location_For);
			for (IOfferingOrFix pkg : pkgs) {
				variable.addComment("  " + pkg.getName()); //$NON-NLS-1$
			}
		} else {
			IOfferingOrFix first = pkgs.iterator().next();
			variable
					.addComment(NLS
							.bind(Messages.ResponseFileFromRepositories_Install_Location_For_Offering,
									first.getName()));
		}
		// The profile location is written as a reference to the variable, not as the literal path.
		rfb.profile(profileId, new File(PlatformUtils.variableRef(varName)));
		return variable;
	}

	protected void install(IOffering offering, String features) {
		rfb.install(offering, features);
		includes(offering);
	}

	protected void install(IOffering offering, Collection<IFeature> features) {
		rfb.install(offering, features);
		includes(offering);
	}

	protected void install(IFix fix) {
		rfb.install(fix);
		includes(fix);
	}

	private void checkPackages() throws CoreException {
		if (packages.isEmpty()) {
			return;
		}

		// Fails on the first requested package that was not written. It is named as its id, or as
		// id_version when a specific version was requested.
		for (Iterator<Map.Entry<IIdentity, Version>> iterator = packages
				.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<IIdentity, Version> entry = iterator.next();
			IIdentity id = entry.getKey();
			Version version = entry.getValue();
			String idv = id.getId();
			if (version != ANY_VERSION) {
				idv = idv + '_' + version.toString();
			}
			if (!wasIncluded(id, version)) {
				throw new CoreException(missingPackageError(idv));
			}
		}
	}

	private boolean wasIncluded(IIdentity id, Version version) {
		if (version == ANY_VERSION) {
			return included.contains(id);
		}
		return included.contains(id, version);
	}

	private boolean includePackage(IOfferingOrFix pkg) {
		if (Agent.getInstance().isAgentOffering(pkg)) {
			// Never create a response file for the agent
			return false;
		}
		if (packages.isEmpty()) {
			return true;
		}
		// An identity that was not requested gives null, which is not ANY_VERSION and equals no
		// version, so the package is dropped; requesting only one offering therefore excludes all
		// others.
		Version version = packages.get(pkg.getIdentity());
		if (version != ANY_VERSION && !pkg.getVersion().equals(version)) {
			return false;
		}
		return true;
	}

}
