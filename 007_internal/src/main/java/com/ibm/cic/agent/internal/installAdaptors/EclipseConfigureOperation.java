/*
 * Base for install operations that edit a targeted configuration. It ties the configure or
 * unconfigure choice to the operation's phase and resolves property values against the install
 * context. isConfigure reads the phase back, so subclasses choose their add or remove path from
 * it.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.AbstractInstallOperation;
import com.ibm.cic.agent.core.AbstractVariableSubstitution;
import com.ibm.cic.agent.core.ConfigurationException;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.core.model.IInstallableUnit;

import org.eclipse.osgi.util.NLS;

public abstract class EclipseConfigureOperation extends AbstractInstallOperation {

	protected ConfigurationContributorEditor targetedConfig;

	public EclipseConfigureOperation(IInstallableUnit unit, InstallContext context, ConfigurationContributorEditor targetedConfig, boolean configure) {
		// phase 30 configures, phase 60 unconfigures
		super(configure ? 30 : 60, unit, context);
		this.targetedConfig = targetedConfig;
	}

	/**
	 * Returns whether we are being configured (or unconfigured).
	 */
	protected boolean isConfigure() {
		// Any phase other than 30, including 60, counts as unconfigure.
		if (getPhase() == 30) {
			return true;
		}
		return false;
	}

	/**
	 * Resolves a raw value: a blank value gives an empty string or fails, a value made up entirely
	 * of ${name} is looked up directly in the install context, and anything else goes through
	 * general substitution.
	 */
	protected String getValue(String value, boolean nullSubstitutionOK) throws AbstractVariableSubstitution.VariableSubstitutionException {
		value = value.trim();
		// Input made only of whitespace counts as empty after trimming.
		if (value.length() == 0) {
			if (nullSubstitutionOK) {
				return ""; //$NON-NLS-1$
			}
			throw new ConfigurationException(NLS.bind(Messages.EclipseInstallAdaptor_malformed_variable, value, getInstallContext()));
		}

		String property = null;
		// E.g. ${install.dir} looks up install.dir; a null result falls through to general
		// substitution instead of failing.
		if (value.startsWith("${") && value.endsWith("}")) { //$NON-NLS-1$ //$NON-NLS-2$
			property = getInstallContext().getProperty(value.substring(2, value.length() - 1));
		}
		if (property != null) {
			return property;
		}
		// perform ${} substitution
		property = performVariableSubstitutions(value);
		// When null substitution is allowed, a null result from the substitution is returned as it
		// is.
		if (nullSubstitutionOK || property != null) {
			return property;
		}
		throw new ConfigurationException(NLS.bind(Messages.EclipseInstallAdaptor_context_incomplete, getInstallContext(), value));
	}
}
