/*
 * Declares the agent's named option constants on top of the shared UserOptions base, each bound to
 * a property key string and read through the inherited isSet or value accessors. Most are plain
 * boolean flags or string settings; a few pass an explicit second constructor argument, and one
 * flag overrides isSet so its answer depends on the command-line mode. The two static helpers each
 * wrap one option, so callers can ask for it without naming the constant.
 */
package com.ibm.cic.agent.core.utils;

import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.common.core.utils.UserOptions;

public class AgentUserOptions extends UserOptions {
	
	/**
	 * This is the only key here with no dots in it, so the property name is the bare word given.
	 */
	public static final StringOption CIC_START_MENU_ROGRAMS= new StringOption("StartMenuPrograms"); //$NON-NLS-1$
	public static final BooleanOption CIC_AGENT_ALLOW_NONEMPTY_LOCATION = new BooleanOption("com.ibm.cic.agent.allowNonEmptyLocation"); //$NON-NLS-1$
	public static final BooleanOption CIC_SUPPRESS_NON_EQUIVALENT_BUNDLE_ERROR = new BooleanOption("cic.suppress.non.equivalent.bundle.error"); //$NON-NLS-1$
	/**
	 * Anonymous subclass: only isSet is overridden, so every other accessor behaves as for a plain
	 * BooleanOption.
	 */
	public static final BooleanOption CIC_SUPPRESS_PLATFORM_CHECKS = new BooleanOption("cic.suppress.platform.checks") { //$NON-NLS-1$
		@Override
		public boolean isSet() {
			// In interactive mode this option can never suppress platform checks, even when its
			// property is set, because the override answers false before consulting the base
			// class.
			if (CmdLine.CL.isInteractiveMode()) {
				return false;
			}
			// Outside interactive mode the base-class lookup decides as usual.
			return super.isSet();
		}
	};
	public static final BooleanOption CIC_SUPPRESS_WEB_UI_CHECKS = new BooleanOption("cic.suppress.web.ui.checks"); //$NON-NLS-1$
	/**
	 * This flag and the next are separate keys, so nothing here stops both from being set at once.
	 */
	public static final BooleanOption CIC_INTUITIVE_UNINSTALL_INSTALL_ORDER_REQUIRED = new BooleanOption("intuitive.uninstall.install.order.required"); //$NON-NLS-1$
	public static final BooleanOption CIC_NON_INTUITIVE_UNINSTALL_INSTALL_ORDER_REQUIRED = new BooleanOption("non.intuitive.uninstall.install.order.required"); //$NON-NLS-1$
	public static final BooleanOption CIC_REGISTER_DLLS_IN_PROC = new BooleanOption("cic.register.dlls.in.proc"); //$NON-NLS-1$
	/**
	 * Like the doNotInitialize, doNotRefreshPlatformConfiguration and doNotCleanupP2Profiles
	 * options below, this passes false as the second constructor argument, while
	 * doNotDeleteOsgiConfigFolder omits it.
	 */
	public static final BooleanOption CIC_AGENT_ECLIPSE_DO_NOT_RECONCILE = new BooleanOption("cic.doNotReconcile", false); //$NON-NLS-1$
	public static final BooleanOption CIC_AGENT_ECLIPSE_DO_NOT_DELETE_OSGI_FOLDER = new BooleanOption("cic.doNotDeleteOsgiConfigFolder"); //$NON-NLS-1$
	public static final BooleanOption CIC_AGENT_ECLIPSE_DO_NOT_INITIALIZE = new BooleanOption("cic.doNotInitialize", false); //$NON-NLS-1$
	public static final BooleanOption CIC_AGENT_ECLIPSE_DO_NOT_REFRESH_PLATFORM_CONFIGURATION = new BooleanOption("cic.doNotRefreshPlatformConfiguration", false); //$NON-NLS-1$
	public static final BooleanOption CIC_AGENT_ECLIPSE_DO_NOT_CLEAN_UP_P2_PROFILES = new BooleanOption("cic.doNotCleanupP2Profiles", false); //$NON-NLS-1$
	public static final BooleanOption CIC_USE_OLD_BACKUP_DIRS = new BooleanOption("com.ibm.cic.use.old.backup.dirs"); //$NON-NLS-1$
	public static final BooleanOption CIC_MOCK_USING_SIMPLE_CONFIGURATOR = new BooleanOption("com.ibm.cic.mock.using.simple.configurator"); //$NON-NLS-1$
	
	/**
	 * Enabled and disabled are distinct keys rather than one flag with two values, so either, both
	 * or neither may be set.
	 */
	public static final BooleanOption CIC_PLAN_VERIFIER_SET_ENABLED = new BooleanOption("cic.plan.verifier.set.enabled"); //$NON-NLS-1$
	public static final BooleanOption CIC_PLAN_VERIFIER_SET_DISABLED = new BooleanOption("cic.plan.verifier.set.disabled"); //$NON-NLS-1$
	public static final BooleanOption CIC_PLAN_VERIFIER_DISABLE_DURING_RECONCILE = new BooleanOption("cic.plan.verifier.disable.during.reconcile"); //$NON-NLS-1$
	public static final BooleanOption CIC_GIVE_QUALIFIER_BUNDLES_PRECEDENCE = new BooleanOption("cic.give.qualifier.bundles.precedence"); //$NON-NLS-1$
	
	public static final BooleanOption CIC_CCB_CLASSIC_ECLIPSE = new BooleanOption("cic.ccb.classic.eclipse"); //$NON-NLS-1$
	
	/**
	 * One of the few options constructed with true as its second argument; the extra trackex
	 * option below is another.
	 */
	public static final BooleanOption CIC_AGENT_P2_ENABLED = new BooleanOption("com.ibm.cic.agent.p2.enabled", true); //$NON-NLS-1$
	
	public static final BooleanOption CIC_DISABLE_MEMORY_CLEANUP = new BooleanOption("cic.agent.disable.memory.cleanup"); //$NON-NLS-1$
	
	public static final BooleanOption CIC_NATIVE_ALLOW_REPLACE = new BooleanOption("com.ibm.cic.native.allowReplaceFiles");	 //$NON-NLS-1$
	
	public static final BooleanOption CIC_CACHE_CHECK_MODE = new BooleanOption("com.ibm.cic.cache.checkMode"); //$NON-NLS-1$
	public static final BooleanOption CIC_CACHE_CHECK_ENABLED = new BooleanOption("com.ibm.cic.cache.checkEnabled"); //$NON-NLS-1$
	public static final BooleanOption CIC_CACHE_REPAIR_MODE = new BooleanOption("com.ibm.cic.cache.repairMode"); //$NON-NLS-1$
	public static final BooleanOption CIC_CACHE_FIX_MODE = new BooleanOption("com.ibm.cic.cache.fixMode"); //$NON-NLS-1$
	public static final BooleanOption CIC_CACHE_CHECK_CAN_UNPACK = new BooleanOption("com.ibm.cic.cache.checkCanUnpack"); //$NON-NLS-1$
	public static final BooleanOption CIC_CACHE_KEEP_ARTIFACTS = new BooleanOption("com.ibm.cic.cache.keepArtifacts"); //$NON-NLS-1$
	public static final BooleanOption CIC_CACHE_IGNORE_BAD_DIGEST = new BooleanOption("com.ibm.cic.cache.ignoreBadDigest"); //$NON-NLS-1$
	public static final BooleanOption CIC_CACHE_FORCE_CHECK_ALL = new BooleanOption("com.ibm.cic.cache.forceCheckAll"); //$NON-NLS-1$
	public static final BooleanOption CIC_CACHE_CHECK_ENABLE_TRUNCATION_WARNING = new BooleanOption("com.ibm.cic.cache.enableTruncationWarning"); //$NON-NLS-1$
	
	public static final BooleanOption CIC_AGENT_DOWNLOAD_ONLY = new BooleanOption("cic.agent.downloadOnly"); //$NON-NLS-1$
	
	/**
	 * Its second argument is the string NOTE, whereas the non-test console log level option
	 * further down uses MAX.
	 */
	public static final StringOption CIC_AGENT_CORE_TESTS_DEFAULT_CONSOLE_LOG_LEVEL = new StringOption(
			"cic.agent.core.tests.defaultConsoleLogLevel", "NOTE"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * <b>Do NOT use this for any Installation Manager functionality - this is 
	 * completely to allow launching agent core (using junit plugin tests) with 
	 * extra arguments.</b>
	 */
	public static final StringOption CIC_EXTRA_AGENT_CORE_TESTS_ARGUMENTS = new StringOption(
			"cic.extra.agent.core.tests.arguments"); //$NON-NLS-1$
	
	/**
	 * Passes true as its second argument, matching the p2 enabled option.
	 */
	public static final BooleanOption CIC_AGENT_USE_EXTRA_TRACKEX = new BooleanOption(
			"cic.agent.useExtraTrackex", true); //$NON-NLS-1$
	
	/**
	 * If set, forces a check on artifacts that are "protected" from being 
	 * removed from the cache.
	 */
	public static final BooleanOption CIC_CACHE_CHECK_ARTIFACTS_TO_KEEP = new BooleanOption(
			"cic.cache.check.artifacts.to.keep"); //$NON-NLS-1$
	
	public static final BooleanOption CIC_AGENT_UNLOAD_BUNDLES_ON_EXIT_ONLY = new BooleanOption("cic.unload.bundles.on.exit.only"); //$NON-NLS-1$
	
	/**
	 * Reads the unload-on-exit flag through the plain inherited isSet, with no interactive-mode
	 * override like the one on the platform-checks option.
	 */
	public static boolean shouldUnloadBundlesOnExitOnly() {
		return CIC_AGENT_UNLOAD_BUNDLES_ON_EXIT_ONLY.isSet();
	}
	
	/**
	 * If set, use strict checks for less significant version components when 
	 * qualifying/filtering resources for a particular environment. 
	 */
	public static final BooleanOption CIC_USE_STRICT_QUALIFICATION_TOLERANCES = new BooleanOption(
			"com.ibm.cic.use.strict.qualification.tolerances"); //$NON-NLS-1$
	
	/**
	 * The qualified UserOptions.StringOption form names the same nested type as the bare
	 * StringOption used above, since this class extends UserOptions.
	 */
	public static final StringOption CIC_AGENT_DEFAULT_CONSOLE_LOG_LEVEL = new UserOptions.StringOption("cic.agent.defaultConsoleLogLevel", "MAX");  //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Returns whatever value() yields for the console log level option, whose constructor was
	 * given MAX as its second argument.
	 */
	public static String getAgentDefaultConsoleLogLevel() {
		return CIC_AGENT_DEFAULT_CONSOLE_LOG_LEVEL.value();
	}
	
	public static final StringOption CIC_ECLIPSE_RECONCILER_INI = new UserOptions.StringOption("cic.eclipse.reconciler.ini"); //$NON-NLS-1$
	public static final StringOption CIC_ECLIPSE_INITIALIZE_INI = new UserOptions.StringOption("cic.eclipse.initialize.ini"); //$NON-NLS-1$	
	/**
	 * Declared as a string option rather than a boolean, so callers get the raw property text and
	 * must interpret it themselves.
	 */
	public static final StringOption CIC_FORCE_64_BIT_MODE = new UserOptions.StringOption("cic.force.64bit.mode"); //$NON-NLS-1$
	public static final BooleanOption CIC_FAIL_ON_INVALID_ECLIPSE_CONFIGURATION = new UserOptions.BooleanOption("cic.fail.on.invalid.eclipse.configuration"); //$NON-NLS-1$
	public static final StringOption CIC_JUNIT_UNC_REMAP = new UserOptions.StringOption("cic.junit.unc.remap"); //$NON-NLS-1$
	public static final BooleanOption CIC_CHECK_FOR_LOCKED_MODULES_SKIP = new BooleanOption("cic.check.locked.modules.skip"); //$NON-NLS-1$
	public static final BooleanOption CIC_CHECK_FOR_LOCKED_MODULES_DO_NOT_KILL = new BooleanOption("cic.check.locked.modules.doNotKill"); //$NON-NLS-1$	
	public static final BooleanOption CIC_DISABLE_EXPANDER_CACHE = new BooleanOption("cic.disable.expander.cache"); //$NON-NLS-1$
	public static final BooleanOption PARTITION_ENABLED_PROPERTY = new BooleanOption("partition.enabled"); //$NON-NLS-1$
	public static final BooleanOption CIC_SHOW_PORTABLE_INSTALL = new BooleanOption("cic.show.portable.install"); //$NON-NLS-1$
	public static final BooleanOption CIC_INCLUDE_DEFAULTS_WHEN_RECORDING = new BooleanOption("cic.include.defaults.when.recording");//$NON-NLS-1$
	/**
	 * Like the other qualified declarations, this is the same BooleanOption type the unqualified
	 * constants use.
	 */
	public static final BooleanOption CIC_PROMPT_FOR_DATA_LOCATION = new UserOptions.BooleanOption("cic.prompt.for.data.location"); //$NON-NLS-1$
}
