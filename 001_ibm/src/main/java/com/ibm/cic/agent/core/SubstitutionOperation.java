package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.VariableProvider;

import java.io.File;

/**
 * Substitutes ${name} and ${name:arg} variables against an install context alone, with no unit
 * or phase: installLocation, profileId, contextId and the agent, profile and context properties,
 * then the base class rules and the registered variable providers.
 */
public class SubstitutionOperation extends AbstractVariableSubstitution {

	private InstallContext context;
	private boolean for64bit;

	public SubstitutionOperation(InstallContext context, boolean for64bit) {
		this.context = context;
		this.for64bit = for64bit;
	}

	protected SubstitutionOperation() {
	}

	public InstallContext getInstallContext() {
		return context;
	}

	public Profile getProfile() {
		return context != null ? context.getEnclosingProfile() : null;
	}

	/**
	 * Whether the variables are substituted for a 64-bit install.
	 */
	public boolean isFor64bit() {
		return for64bit;
	}

	/**
	 * Public so that variable providers and helpers in other packages can substitute through the
	 * operation they are given.
	 */
	public String performVariableSubstitutions(String s) {
		return super.performVariableSubstitutions(s);
	}

	/**
	 * In portable mode, where absolute paths are not allowed, a path under the context's install
	 * location is returned relative to it, so the installation can be moved; any other path is
	 * returned as is.
	 */
	public String makeRelativeToContextLocationInPortableMode(String path, AllowAbsolutePath allowAbsolutePath) {
		Profile profile = getProfile();
		if (path == null || profile == null || !profile.isPortable() || allowAbsolutePath == AllowAbsolutePath.TRUE)
			return path;
		String base = getCanonicalLocation(context.getProperty(AbstractInstallOperation.INSTALL_LOCATION_VAR));
		String location = getCanonicalLocation(path);
		if (base.length() == 0)
			return path;
		if (location.equals(base))
			return AbstractInstallOperation.CurrentDir;
		if (location.startsWith(base + File.separator))
			return location.substring(base.length() + 1);
		return path;
	}

	protected String substitute(String variableName, String variableArg) {
		if (context != null) {
			if (variableName.equals(AbstractInstallOperation.INSTALL_LOCATION_VAR))
				return getCanonicalLocation(context.getProperty(AbstractInstallOperation.INSTALL_LOCATION_VAR));
			if (variableName.equals(AbstractInstallOperation.PROFILE_ID_VAR))
				return getProfile().getProfileId();
			if (variableName.equals(AbstractInstallOperation.CONTEXT_ID_VAR))
				return context.getId();
			if (variableArg != null) {
				if (variableName.equals(AbstractInstallOperation.AGENT_PROPERTY_VAR))
					return nonNull(getProfile().getData(variableArg));
				if (variableName.equals(AbstractInstallOperation.PROFILE_PROPERTY_VAR))
					return AbstractInstallOperation.INSTALL_LOCATION_VAR.equals(variableArg) ? getCanonicalLocation(getProfile().getInstallLocation()) : nonNull(getProfile().getData(variableArg));
				if (variableName.equals(AbstractInstallOperation.CONTEXT_PROPERTY_VAR))
					return nonNull(AbstractInstallOperation.INSTALL_LOCATION_VAR.equals(variableArg) ? getCanonicalLocation(context.getProperty(variableArg)) : context.getProperty(variableArg));
			}
		}
		String result = substituteNoVP(variableName, variableArg);
		if (result == null) {
			result = VariableProvider.getInstance().substitute(this, variableName, variableArg);
		}
		return result;
	}

	private static String nonNull(String s) {
		return s != null ? s : ""; //$NON-NLS-1$
	}
}
