/*
 * Base for install operations that run one piece of adapter data for an installable unit, in a
 * phase, under an install context. perform calls the subclass's doPerform and turns thrown
 * CoreException and VariableSubstitutionException into the returned status. substitute resolves
 * the operation's own variables: install location, phase, unit id and version, unit data
 * directory, profile and context ids, and agent, profile or context properties. A name it does not
 * handle goes to substituteNoVP and then to the VariableProvider. A deprecated variable name is
 * warned about once, tracked in static flags shared by every instance.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.VariableProvider;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IParseInfoStore;
import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.logging.Logger;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Subclasses supply doPerform and getData. The substitution entry points it inherits route each
 * ${...} variable through the substitute override below.
 */
public abstract class AbstractInstallOperation extends SubstitutionOperation implements IInstallOperation {

	public static final String INSTALLATION_PHASE_VAR = "phase"; //$NON-NLS-1$
	public static final String INSTALLABLE_UNIT_VAR = "unit"; //$NON-NLS-1$
	public static final String UNIT_ID_VAR = "unitId"; //$NON-NLS-1$
	public static final String UNIT_VERSION_VAR = "unitVersion"; //$NON-NLS-1$
	public static final String UNIT_DATA_DIR_VAR = "unitDataDir"; //$NON-NLS-1$
	public static final String PROFILE_ID_VAR = "profileId"; //$NON-NLS-1$
	public static final String CONTEXT_ID_VAR = "contextId"; //$NON-NLS-1$

	public static final String AGENT_PROPERTY_VAR = "agent"; //$NON-NLS-1$
	public static final String PROFILE_PROPERTY_VAR = "profile"; //$NON-NLS-1$
	public static final String CONTEXT_PROPERTY_VAR = "context"; //$NON-NLS-1$

	public static final String INSTALL_LOCATION_VAR = "installLocation"; //$NON-NLS-1$
	/**
	 * Static, so after the first warning for ${installLocation}, later uses by any instance stay
	 * silent.
	 */
	private static boolean loggedDeprecatedInstallLocation = false;

	// Deprecated, but still works
	public static final String AGENT_PROPERTY_OLD = "agentProperty"; //$NON-NLS-1$
	private static boolean loggedDeprecatedAgentProperty = false;
	public static final String PROFILE_PROPERTY_OLD = "profileProperty"; //$NON-NLS-1$
	private static boolean loggedDeprecatedProfileProperty = false;
	public static final String CONTEXT_PROPERTY_OLD = "contextProperty"; //$NON-NLS-1$
	private static boolean loggedDeprecatedContextProperty = false;

	/**
	 * Stays -1, with unit and context null, when the protected no-argument constructor is used.
	 */
	private int phase = -1;
	private IInstallableUnit unit;
	private InstallContext context;
	/**
	 * Canonicalized once at construction from the context's installLocation property; it is ""
	 * when that property is null or blank.
	 */
	private String defaultLocation = ""; //$NON-NLS-1$

	/**
	 * The position of this operation among the operations made from the same adapter data.
	 */
	private int operationIndex = 0;
	/**
	 * Both flags are true except while the four-argument performVariableSubstitutions is running.
	 */
	private boolean useVariableProviders = true;
	private boolean reportDeprecated = true;

	private static final Logger log = Logger.getLogger(AbstractInstallOperation.class, AgentActivator.getDefault());
	static final String CurrentDir = "."; //$NON-NLS-1$

	public AbstractInstallOperation(int phase, IInstallableUnit unit, InstallContext context) {
		super();
		// Checked only when assertions are enabled; otherwise a null context fails with a
		// NullPointerException at context.getProperty two lines below.
		assert(context != null): "Null install context argument for install operation"; //$NON-NLS-1$
		this.phase = phase;
		this.unit = unit;
		this.context = context;
		this.defaultLocation = getCanonicalLocation(context.getProperty(INSTALL_LOCATION_VAR));
	}

	protected AbstractInstallOperation() {
		super();
	}

	/**
	 * Runs doPerform when shouldPerform allows it; a CoreException or a failed variable
	 * substitution becomes the returned status.
	 */
	public IStatus perform(InstallTransaction transaction, IProgressMonitor monitor) {
		// An operation that opts out reports OK without running doPerform.
		if (!shouldPerform())
			return Status.OK_STATUS;
		try {
			IStatus status = doPerform(monitor);
			// A subclass may return null to mean success.
			return status != null ? status : Status.OK_STATUS;
		} catch (CoreException e) {
			return e.getStatus();
		} catch (VariableSubstitutionException e) {
			// Raised during substitution when AllowAbsolutePath.FALSE is in force and a path
			// variable with an absolute value comes after the start of the string. It is caught
			// here so it becomes a status instead of escaping perform.
			return e.getStatus();
		}
	}

	/**
	 * Adaptors undo their work through the undo phases, so there is nothing to undo here.
	 */
	public IStatus undoPerform(InstallTransaction transaction, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public boolean shouldUndoOnError() {
		return false;
	}

	protected boolean shouldPerform() {
		return true;
	}

	protected abstract IStatus doPerform(IProgressMonitor monitor) throws CoreException;

	/**
	 * The adapter data this operation carries out.
	 */
	protected abstract CommonAdapterData getData();

	/**
	 * The adapter data as a debugger shows it.
	 */
	public OperationData getOperationData() {
		return new OperationData(getData());
	}

	public int getOperationIndex() {
		return operationIndex;
	}

	public void setOperationIndex(int operationIndex) {
		this.operationIndex = operationIndex;
	}

	/**
	 * True while the transaction this operation runs in is being undone.
	 */
	public boolean isUndoing() {
		// An operation without a context, such as one built by the protected constructor, never
		// counts as undoing.
		return context != null
				&& (context.isAdaptorTransactionUndoing() || context.isInstallableUnitTransactionUndoing());
	}

	/**
	 * Substitutes like {@link #performVariableSubstitutions(String, AllowAbsolutePath)}, asking the
	 * variable providers only when <code>useVariableProviders</code> is set and warning of
	 * deprecated variables only when <code>reportDeprecated</code> is set.
	 */
	public synchronized String performVariableSubstitutions(String s, boolean useVariableProviders,
			boolean reportDeprecated, AllowAbsolutePath allowAbsolutePath) {
		// The overrides live in instance fields that substitute reads, so the method is
		// synchronized per instance. The finally block restores both to true even when
		// substitution throws.
		this.useVariableProviders = useVariableProviders;
		this.reportDeprecated = reportDeprecated;
		try {
			return performVariableSubstitutions(s, allowAbsolutePath);
		} finally {
			this.useVariableProviders = true;
			this.reportDeprecated = true;
		}
	}

	/**
	 * The element name of adapter data and the line it was read from (0 when not known).
	 */
	public static class OperationData {
		private final CommonAdapterData data;

		OperationData(CommonAdapterData data) {
			this.data = data;
		}

		/**
		 * Scans from index 1, past '<', to the first space, '/', '>', tab or newline. For <mkdir
		 * dir="x"/> the scan stops at index 6, so the name is "mkdir".
		 */
		public String getElementName() {
			// the element name is the start tag's name, e.g. "mkdir" of <mkdir dir="..."/>
			String xml = data.toXML(false);
			int end = 1;
			while (end < xml.length() && " />\t\n".indexOf(xml.charAt(end)) < 0)
				end++;
			return xml.substring(1, end);
		}

		public int getLineNumber() {
			return data instanceof IParseInfoStore ? ((IParseInfoStore) data).getLineNumber() : 0;
		}
	}

	public String getLocation(String key) {
		// Without a context every location is "". Otherwise a missing property comes back as
		// whatever getProperty returns.
		return context != null ? context.getProperty(key) : ""; //$NON-NLS-1$
	}

	public int getPhase() {
		return phase;
	}

	public Profile getProfile() {
		return context != null ? context.getEnclosingProfile() : null;
	}

	public InstallContext getInstallContext() {
		return context;
	}

	public IInstallableUnit getUnit() {
		return unit;
	}

	/**
	 * Names are tested in a fixed order and the first match wins. The property variables fall
	 * through to substituteNoVP when the argument is null or there is no context. The unit
	 * variables need a non-null unit.
	 */
	protected String substitute(String variableName, String variableArg) {
		if (reportDeprecated)
			checkDeprecatedVariable(variableName);

		if (variableName.equals(INSTALL_LOCATION_VAR)) {
			// Canonicalizing again leaves an already canonical path unchanged and keeps "" as "".
			return getCanonicalLocation(defaultLocation);
		}
		if (variableName.equals(INSTALLATION_PHASE_VAR)) {
			return Phases.phaseToName(phase);
		}
		if (variableName.equals(INSTALLABLE_UNIT_VAR)) {
			// Joins id and version with '_'. For id "com.x" and version "1.0" the result is
			// "com.x_1.0"; a null id becomes "null".
			return new StringBuffer(String.valueOf(unit.getIdentity().getId())).append('_').append(unit.getVersion().toString()).toString();
		}
		if (variableName.equals(UNIT_ID_VAR)) {
			return unit.getIdentity().getId();
		}
		if (variableName.equals(UNIT_VERSION_VAR)) {
			return unit.getVersion().toString();
		}
		if (variableName.equals(UNIT_DATA_DIR_VAR)) {
			return getUnitDataDir();
		}
		if (variableName.equals(PROFILE_ID_VAR)) {
			return context != null ? getProfile().getProfileId() : ""; //$NON-NLS-1$
		}
		if (variableName.equals(CONTEXT_ID_VAR)) {
			return context != null ? context.getId() : ""; //$NON-NLS-1$
		}
		if (variableName.equals(AGENT_PROPERTY_VAR) || variableName.equals(AGENT_PROPERTY_OLD)) {
			if (variableArg != null && context != null) {
				// ${agent:key} reads the enclosing profile's data, the same lookup as
				// ${profile:key}. A missing key yields "".
				String data = getProfile().getData(variableArg);
				return data != null ? data : ""; //$NON-NLS-1$
			}
		}
		if (variableName.equals(PROFILE_PROPERTY_VAR) || variableName.equals(PROFILE_PROPERTY_OLD)) {
			if (variableArg != null && context != null) {
				// ${profile:installLocation} comes from the profile's own install location,
				// canonicalized, not from its data map.
				if (!INSTALL_LOCATION_VAR.equals(variableArg)) {
					String data = getProfile().getData(variableArg);
					return data != null ? data : ""; //$NON-NLS-1$
				}
				return getCanonicalLocation(getProfile().getInstallLocation());
			}
		}
		if (variableName.equals(CONTEXT_PROPERTY_VAR) || variableName.equals(CONTEXT_PROPERTY_OLD)) {
			if (variableArg != null && context != null) {
				if (!INSTALL_LOCATION_VAR.equals(variableArg)) {
					String data = context.getProperty(variableArg);
					return data != null ? data : ""; //$NON-NLS-1$
				}
				// ${context:installLocation} is computed the same way as defaultLocation, but is
				// read again on each use.
				return getCanonicalLocation(context.getProperty(INSTALL_LOCATION_VAR));
			}
		}

		// A null result here means the variable is left in the text unchanged by
		// performVariableSubstitutions.
		String result = substituteNoVP(variableName, variableArg);
		if (result == null && useVariableProviders) {
			// Passes this operation so the provider can use its unit, phase and context.
			result = VariableProvider.getInstance().substitute(this, variableName, variableArg);
		}

		return result;
	}

	protected String getUnitDataDir() {
		// Adapter storage path, '/', then id_version. With storage "/p/s", id "a" and version "2"
		// this gives "/p/s/a_2" before canonicalization. It needs a profile and a unit.
		String unitDataDir = new StringBuffer(String.valueOf(getProfile().getAdapterStorage(unit.getAdapterId()).getPath()))
			.append('/').append(unit.getIdentity().getId()).append('_').append(unit.getVersion())
			.toString();
		return getCanonicalLocation(unitDataDir);
	}

	protected File resolvePath(String path) {
		// Absolute paths are returned as they are; a relative path is resolved against the
		// context's install location.
		Path fragment = new Path(path);
		if (fragment.isAbsolute()) {
			return fragment.toFile();
		}
		File installDir = new File(getLocation(AbstractInstallOperation.INSTALL_LOCATION_VAR));
		// "." maps to the install directory itself rather than to installDir/".".
		return CurrentDir.equals(path) ? installDir : new File(installDir, path);
	}

	protected void checkDeprecatedVariable(String variableName) {
		// An else-if chain, so each call logs at most one warning, and only for a name not yet
		// reported.
		if (variableName.equals(AbstractInstallOperation.INSTALL_LOCATION_VAR) && !loggedDeprecatedInstallLocation) {
			log.warning("Substitution variable ''{0}'' is deprecated since it is ambiguous; use ''{1}'' or ''{2}'' instead", new String[] {AbstractInstallOperation.INSTALL_LOCATION_VAR, AbstractInstallOperation.PROFILE_PROPERTY_VAR+":"+AbstractInstallOperation.INSTALL_LOCATION_VAR, AbstractInstallOperation.CONTEXT_PROPERTY_VAR+":"+AbstractInstallOperation.INSTALL_LOCATION_VAR}); //$NON-NLS-1$ //$NON-NLS-2$  
			loggedDeprecatedInstallLocation = true;
		} else if (variableName.equals(AbstractInstallOperation.AGENT_PROPERTY_OLD) && !loggedDeprecatedAgentProperty) {
			reportDeprecatedVariable(AbstractInstallOperation.AGENT_PROPERTY_OLD,  AGENT_PROPERTY_VAR);
			loggedDeprecatedAgentProperty = true;
		} else if (variableName.equals(AbstractInstallOperation.PROFILE_PROPERTY_OLD) && !loggedDeprecatedProfileProperty) {
			reportDeprecatedVariable(AbstractInstallOperation.PROFILE_PROPERTY_OLD,  PROFILE_PROPERTY_VAR);
			loggedDeprecatedProfileProperty = true;
		} else if (variableName.equals(AbstractInstallOperation.CONTEXT_PROPERTY_OLD) && !loggedDeprecatedContextProperty) {
			reportDeprecatedVariable(AbstractInstallOperation.CONTEXT_PROPERTY_OLD,  CONTEXT_PROPERTY_VAR);
			loggedDeprecatedContextProperty = true;
		}
	}

	/**
	 * One warning template shared by all renamed variables; subclasses may override how it is
	 * reported.
	 */
	protected void reportDeprecatedVariable(String oldVar, String newVar) {
		log.warning("Substitution variable ''{0}'' is deprecated; use ''{1}'' instead", new String[] {oldVar, newVar}); //$NON-NLS-1$

	}
}
