/*
 * Builds a headless command script by appending commands to an IInput in the order the methods are
 * called; most methods return this so calls can be chained. A current-operation field lets
 * consecutive install, uninstall or rollback calls of the same kind share one command. A nested
 * helper adds a profile command only when the profile id, kind or install location changes. The
 * variables command and the server command are each created once, on first use. Offerings are
 * added with the id of the current profile, so profile(...) should be called before install,
 * uninstall or rollback.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.internal.commands.XMLElement;
import com.ibm.cic.agent.core.internal.headless.CommandFactory;
import com.ibm.cic.agent.core.internal.headless.IAbstractInstallCommand;
import com.ibm.cic.agent.core.internal.headless.ICommand;
import com.ibm.cic.agent.core.internal.headless.IImportCommand;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.core.internal.headless.IInstallCommand;
import com.ibm.cic.agent.core.internal.headless.ILicenseCommand;
import com.ibm.cic.agent.core.internal.headless.IProfileCommand;
import com.ibm.cic.agent.core.internal.headless.IRollbackCommand;
import com.ibm.cic.agent.core.internal.headless.IServerCommand;
import com.ibm.cic.agent.core.internal.headless.IUninstallAllCommand;
import com.ibm.cic.agent.core.internal.headless.IUninstallCommand;
import com.ibm.cic.agent.core.internal.headless.IUpdateAllCommand;
import com.ibm.cic.agent.core.internal.headless.IVariablesCommand;
import com.ibm.cic.agent.core.internal.headless.InstallFixesAction;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Version;

/**
 * Builds a response file out of headless commands.
 */
public class ResponseFileBuilder {
	/**
	 * Variable name that sharedLocation defines and then references from the cache preference.
	 */
	static final String SHARED_LOCATION_VAR = "sharedLocation";
	private final IInput input;
	private final CurrentProfile currentProfile = new CurrentProfile();
	private IVariablesCommand variablesCommand;
	/**
	 * Set by addVariable; when still false, save removes the variables command so an empty one is
	 * not written.
	 */
	private boolean haveVariables = false;

	private IServerCommand serverCommand = null;
	/**
	 * Command that offerings are added to. It is set to null on a profile change and after
	 * uninstallAll or updateAll, so the next offering starts a new command.
	 */
	private IAbstractInstallCommand currentOp = null;
	/**
	 * When true, values equal to their defaults are also written: profile data, preferences, the
	 * modify flag and the install-fixes action.
	 */
	private boolean includeDefaults = false;
	
	
	public ResponseFileBuilder() {
		this.input = CommandFactory.createCommandScript();
		// always create variables command, it gets deleted on save if not used
		getVariablesCommand();
	}

	/**
	 * Builds on an input already holding commands.
	 */
	public ResponseFileBuilder(IInput input) {
		this.input = input;
		// With an input that already holds commands, the variables command is appended after them.
		getVariablesCommand();
	}

	@Override
	public String toString() {
		return input.toXML();
	}
	
	public ResponseFileBuilder includeDefaults(boolean b) {
		this.includeDefaults = b;
		return this;
	}
	
	public IInput getAsInput() {
		return input;
	}
	
	public void save(File file) throws CoreException {
		// This must happen before writing; otherwise an unused, empty variables command would be
		// saved.
		if (!haveVariables)
			input.removeCommand(variablesCommand);
		
		try {
			input.save(file);
		} catch(FileNotFoundException e){
			throw new CoreException(Statuses.ERROR.get(e, Messages.CommandRecorder_Cannot_Save_Response_File, file));
		}
		
		// A write that reports no error but leaves no file is also reported as a CoreException.
		if (!file.exists())
			throw new CoreException(Statuses.ERROR.get(Messages.CommandRecorder_Cannot_Save_Response_File, file));
	}
	
	public ResponseFileBuilder cleanMode(boolean cleanMode) {
		input.setCleanMode(cleanMode);
		return this;
	}
	
	public ResponseFileBuilder temporaryMode(boolean temporaryMode) {		
		input.setTemporaryMode(temporaryMode);
		return this;
	}
	
	public ResponseFileBuilder rebootLater(boolean rebootLater) {
		input.setRebootLater(rebootLater);
		return this;
	}
		
	public ResponseFileBuilder acceptLicense(boolean acceptLicense) {
		input.setAcceptLicense(acceptLicense);
		return this;
	}
	public IVariablesCommand.IVariable addVariable(String name, String value) {
		haveVariables = true;
		return getVariablesCommand().addVariable(name, value);
	}
	
	public ResponseFileBuilder profile(String id, File installLocation) {
		return profile(id, "product", installLocation);
	}
	
	/**
	 * The profile is switched first so its data goes to the profile's command. Only user-settable
	 * keys with non-null values are copied. Unless includeDefaults is set, empty values and values
	 * equal to the profile's default are skipped. If the profile is the one already current, no
	 * new command is added and the data joins the existing command.
	 */
	public ResponseFileBuilder profile(Profile p) {
		String installLocation = p.getInstallLocation();
		profile(p.getProfileId(), p.getProfileKind(), installLocation == null ? null : new File(installLocation));
		LinkedProperties profileData = p.getAllData();
		for(String key : profileData.getPropertyKeys()) {
			String value = profileData.getProperty(key);
			if (value != null && Profile.isUserSettableProperty(key)) {
				if (includeDefaults || (!value.isEmpty() && !p.hasDefaultValue(key))) {
					currentProfile.addData(key, value);
				}
			}
		}
		return this;
	}
	
	public ResponseFileBuilder profile(String id, String kind, File installLocation) {
		// Only a real change clears currentOp, so the next offering starts a new command tied to
		// the new profile id.
		if (currentProfile.set(id, kind, installLocation)) {
			this.currentOp = null;
		}
		return this;
	}
	public ResponseFileBuilder profileData(String key, String value) {
		currentProfile.addData(key, value);
		return this;
	}
	
	public ResponseFileBuilder comment(String comment) {
		getLastElement().addComment(comment);
		return this;
	}
	
	/** add offering and a comment with its name and version
	 * - user friendly when manually reviewing response file. 
	 */
	
	public ResponseFileBuilder install(IOffering offering, IFeature... features) {
		return this.install(offering, Arrays.asList(features));
	}
	
	public ResponseFileBuilder install(IOffering offering, Collection<IFeature> features) {
		// An empty collection is written as "-" rather than as an empty feature string.
		return this.install(offering, features.isEmpty()? "-" : Util.toFeatureIdString(features));
	}
	
	public ResponseFileBuilder install(IOffering offering, String features) {
		install(offering.getIdentity(), offering.getVersion(), features);
		// The comment attaches to the element just added, giving the offering's name and
		// displayable version, such as "Name 1.0".
		getLastElement().addComment(offering.getName() +' '+ OfferingUtil.getDisplayableVersion(offering));
		return this;
	}
	
	/**
	 * Returns the last child of the last command in the script, or the command itself when it has
	 * no children. Right after addOffering this is the offering element just added. It indexes the
	 * last array slot, so it needs at least one command in the script.
	 */
	private XMLElement getLastElement() {
		ICommand[] cmds = this.input.getCommands(-1);
		XMLElement cmd = (XMLElement) cmds[ cmds.length -1 ];
		final int n = cmd.getNumChildren();
		XMLElement o = n== 0 ? cmd : cmd.getChild(n - 1);
		return o;
	}
	
	public ResponseFileBuilder install(IFix fix) {
		install(fix.getIdentity());
		getLastElement().addComment(fix.getName());
		return this;
	}
	
	public ResponseFileBuilder install(IIdentity id) {
		return install(id, null);
	}
	
	public ResponseFileBuilder install(IIdentity id, Version version) {
		return install(id, version, null, (InstallFixesAction)null);
	}
	
	public ResponseFileBuilder install(IIdentity id, Version version, String features) {
		getInstallCommand(false);
		// With includeDefaults, the install-fixes action is written explicitly, computed from
		// whether a version was given; otherwise the action is left out.
		if (includeDefaults)
			return addOffering(id, version, features, InstallFixesAction.getInstallFixesAction(null, version != null));
		else 
			return addOffering(id, version, features);
	}

	public ResponseFileBuilder install(IIdentity id, Version version, InstallFixesAction ifAction) {
		return install(id, version, (String)null, ifAction);
	}
	
	public ResponseFileBuilder install(IIdentity id, Version version, boolean selected) {
		return install(id, version, (String)null, selected);
	}
	
	public ResponseFileBuilder install(IIdentity id, Version version, String features, InstallFixesAction ifAction) {
		getInstallCommand(false);
		return addOffering(id, version, features, ifAction);
	}
	
	
	public ResponseFileBuilder install(IIdentity id, Version version, String features, boolean selected) {
		getInstallCommand(false);
		return addOffering(id, version, features, selected);
	}
	
	public ResponseFileBuilder modifyInstall(IOffering offering, IFeature[] features) {
		return modifyInstall(offering.getIdentity(), offering.getVersion(), Util.toFeatureIdString(features));
	}
	
	public ResponseFileBuilder modifyInstall(IIdentity id, Version version, String features) {
		getInstallCommand(true);
		// An empty feature string is written as "-", the same as for install with an empty
		// collection.
		return addOffering(id, version, features.isEmpty() ? "-" : features);
	}
	
	public ResponseFileBuilder modifyUninstall(IOffering offering, IFeature[] features) {
		return modifyUninstall(offering.getIdentity(), offering.getVersion(), Util.toFeatureIdString(features));
	}
	
	public ResponseFileBuilder modifyUninstall(IIdentity id, Version version, String features) {
		getUninstallCommand(true);
		return addOffering(id, version, features);
	}

	
	public ResponseFileBuilder rollback(IOffering offering) {
		return rollback(offering.getIdentity(), offering.getVersion());
	}
	
	public ResponseFileBuilder rollback(IIdentity id, Version version) {
		getRollbackCommand();
		return addOffering(id, version, null);
	}
	public ResponseFileBuilder uninstall(IOffering offering) {
		return uninstall(offering.getIdentity(), offering.getVersion());
	}
	
	public ResponseFileBuilder uninstall(IFix fix) {
		return uninstall(fix.getIdentity(), fix.getVersion());
	}
	
	public ResponseFileBuilder uninstall(IIdentity id) {
		return uninstall(id, null);
	}
	
	public ResponseFileBuilder uninstall(IIdentity id, Version version) {
		getUninstallCommand(false);
		return addOffering(id, version, null);
	}
	
	
	public ResponseFileBuilder doImport(String type, Profile profile, Properties dataProps) {
		IImportCommand cmd = add(CommandFactory.createImportCommand());
		cmd.setImportType(type);
		cmd.setProfileId(profile.getProfileId());
		for(String key : dataProps.stringPropertyNames()) {
			cmd.addData(key, dataProps.getProperty(key));
		}
		return this;
	}
	
	public ResponseFileBuilder license(String licenseFileName) {
		ILicenseCommand cmd = add(CommandFactory.createLicenseCommand());
		cmd.setPolicyFile(licenseFileName);
		return this;
	}
	public ResponseFileBuilder uninstallAll(String profile) {
		IUninstallAllCommand cmd = add(CommandFactory.createUnInstallAllCommand());
		cmd.addProfile(profile);
		this.currentOp = null;
		return this;
	}
	
	
	public ResponseFileBuilder updateAll() {
		return updateAll(null, null);
	}
	
	public ResponseFileBuilder updateAll(String profile, String installFixes) {
		return updateAll(profile, null, installFixes);
	}
	public ResponseFileBuilder updateAll(String profile, String installLocation, String installFixes) {
		IUpdateAllCommand cmd = add(CommandFactory.createUpdateAllCommand());
		cmd.addProfile(profile);
		cmd.addInstallLocation(installLocation);
		// The string is converted to an action before being attached; null is passed when the
		// one-argument form is used.
		cmd.addInstallFixesAttribute(InstallFixesAction.getInstallFixesAction(installFixes));
		this.currentOp = null;
		return this;
	}	
	
	public ResponseFileBuilder repository(ICicLocation location) {
		return repository(location.toURL().toString());
	}
		
	public ResponseFileBuilder repository(String location) {
		IServerCommand h = getServerCommand();
		h.addRepository(location);
		return this;
	}

	public ResponseFileBuilder sharedLocation() {
		return sharedLocation(CacheLocationManager.getInstance().getCacheLocation());
	}

	public ResponseFileBuilder sharedLocation(String location) {
		// An empty location adds neither the variable nor the preference; otherwise the preference
		// value refers to the variable instead of repeating the path.
		if (!location.isEmpty()) {
			addVariable(SHARED_LOCATION_VAR, location);
			preference("com.ibm.cic.common.core.preferences.eclipseCache", PlatformUtils.variableRef(SHARED_LOCATION_VAR));
		}
		return this;
	}
	
	public ResponseFileBuilder preference(ICicPreferenceConstants.PreferenceTag tag) {
		if (tag.isNeedRecord()) {
			CicPreferenceManager pm = CicPreferenceManager.getInstance();
			String value = pm.getString(tag.key());
			// Only tags marked for recording are written. A value is skipped when it is empty, or
			// when it equals the default and includeDefaults is off.
			if (!value.isEmpty() && (includeDefaults || !value.equals(pm.getDefaultString(tag.key())))) {
				preference(tag.key(), value);
			}
		}
		return this;
	}
	
	public ResponseFileBuilder preference(String name, String value) {
		add(CommandFactory.createPreferenceCommand(name, value));
		return this;
	}
	
	/** 
	 * returns InstallCommand for current profile - adds new one if existing one is different
	 * type or modify mode
	 */
	public IInstallCommand getInstallCommand(boolean modify) {
		// A new command is added when currentOp is not an install command or its modify flag
		// differs. So install followed by modifyInstall gives two install commands. setModify is
		// called only for modify or with includeDefaults, so a plain install omits the flag.
		if (!(currentOp instanceof IInstallCommand) || (((IInstallCommand) currentOp).isModify() != modify)) {
			currentOp = add(CommandFactory.createInstallCommand()); //new one
			if (modify || includeDefaults)
				currentOp.setModify(modify);
		}
		return (IInstallCommand) currentOp;
	}
	
	/**
	 * currentOp must already have been set by a get...Command call. The other two overloads also
	 * cast it to IInstallCommand, so they are reached only after getInstallCommand.
	 */
	private ResponseFileBuilder addOffering(IIdentity id, Version version, String features) {
		currentOp.addOffering(id.getId(), toString(version), currentProfile.getId(), features);
		return this;
	}
	
	private ResponseFileBuilder addOffering(IIdentity id, Version version, String features, InstallFixesAction ifAction) {
		((IInstallCommand) currentOp).addOffering(id.getId(), toString(version), currentProfile.getId(), features, ifAction);
		return this;
	}
	
	private ResponseFileBuilder addOffering(IIdentity id, Version version, String features, boolean selected) {
		((IInstallCommand) currentOp).addOffering(id.getId(), toString(version), currentProfile.getId(), features, selected);
		return this;
	}

	private IVariablesCommand getVariablesCommand() {
		if (this.variablesCommand == null)
			this.variablesCommand = add(CommandFactory.createVariablesCommand());
		return this.variablesCommand;
	}
	
	private IServerCommand getServerCommand() {
		if (serverCommand == null)
			serverCommand = add(CommandFactory.createServerCommand());
		return this.serverCommand;
	}
	
	private IRollbackCommand getRollbackCommand() {
		if (!(currentOp instanceof IRollbackCommand)) {
			// Any current command that is not a rollback is replaced; consecutive rollbacks share
			// one command and are not split by profile here.
			currentOp = add(CommandFactory.createRollbackCommand());
		}
		return (IRollbackCommand) currentOp;
	}
	
	public IUninstallCommand getUninstallCommand(boolean modify) {
		// Same rule as getInstallCommand: a new uninstall command whenever the kind or the modify
		// flag differs from currentOp.
		if (!(currentOp instanceof IUninstallCommand) || (((IUninstallCommand) currentOp).isModify() != modify)) {
			currentOp = add(CommandFactory.createUnInstallCommand()); // new one
			if (modify || includeDefaults)
				currentOp.setModify(modify);
		}
		return (IUninstallCommand) currentOp;
	}
	
	private <T extends ICommand> T add(T cmd) {
		// The command is appended to the script and also given a reference back to it.
		input.addCommand(cmd);
		cmd.setInput(input);
		return cmd;
	}
	
	
	
	/**
	 * Keeps a missing version as null instead of turning it into text.
	 */
	private static String toString(Version version) {
		return version == null ? null : version.toString();
	}
	/**
	 * helper to add profile commands as needed
	 * stateful
	 */
	private class CurrentProfile {
		private String id;
		private String kind;
		private File installLocation;
		private IProfileCommand command;

		/** @return profile ID */
		String getId() {
			return id;
		}
		/** false if already set (no op) */
		boolean set(String id, String kind, File installLocation) {
			// Returns false, adding nothing, when id, kind and location all match the previous
			// call; any difference counts as a change.
			if (id.equals(this.id) && kind.equals(this.kind)
					&& Util.equals(installLocation, this.installLocation))
				return false;

			this.kind = kind;
			// For kind "license", only the kind is stored: id, location and the profile command
			// keep their previous values and no command is added, yet true is still returned.
			if (kind.equals("license")) { 
				// nothing to do
				return true;
			}
			
			this.id = id;
			this.installLocation = installLocation;

			this.command = add(CommandFactory.createProfileCommand(id));
			if (installLocation != null)
				command.setInstallLocation(installLocation.getPath());
			// Only the "self" kind is written to the command; "product" and any other kind leave
			// the kind unset.
			if (kind.equals("self")) {
				command.setProfileKind(kind);
			}
			
			return true;
		}

		void addData(String key, String value) {
			// Without a profile command the data is dropped. The assertion checks that kind is
			// "license", but only when assertions are enabled.
			if (command == null) {
				assert kind.equals("license" ) : "Missing profile() call";
			} else {
				command.addData(key, value);
			}
		}
	}

}
