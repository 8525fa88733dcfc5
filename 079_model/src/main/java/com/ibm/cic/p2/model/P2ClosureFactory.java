package com.ibm.cic.p2.model;

import com.ibm.cic.p2.model.internal.P2Closure;

import java.util.Dictionary;
import java.util.Properties;

/**
 * Creates the closures (p2 slices) of sets of install units over metadata sources.
 */
public class P2ClosureFactory {

	/** The context property under which p2 includes the feature jar units of features. */
	private static final String INSTALL_FEATURES = "org.eclipse.update.install.features"; //$NON-NLS-1$

	/**
	 * @return the context a closure starts from; callers add their platform properties to it
	 */
	public static Properties initialDictionary() {
		Properties props = new Properties();
		props.put(INSTALL_FEATURES, "true"); //$NON-NLS-1$
		return props;
	}

	/**
	 * @param context the properties that filters are evaluated against; null evaluates no filter
	 */
	public IP2Closure createClosure(IP2MetadataSource[] sources, Dictionary context, boolean includeOptionalDeps,
			boolean everythingGreedy, boolean evalFilterTo, boolean considerOnlyStrictDeps, boolean onlyFilteredRequirements,
			boolean fullClosure) {
		return new P2Closure(sources, context, includeOptionalDeps, everythingGreedy, evalFilterTo, considerOnlyStrictDeps,
				onlyFilteredRequirements, fullClosure);
	}

	/**
	 * The closure of a build: every platform (filters evaluate to true), no optional requirements.
	 * 
	 * @param fullClosure true makes every requirement that cannot be met an error; false leaves
	 *            it a warning
	 */
	public IP2Closure createBuildClosure(IP2MetadataSource[] sources, boolean fullClosure) {
		return createClosure(sources, initialDictionary(), false, false, true, false, false, fullClosure);
	}
}
