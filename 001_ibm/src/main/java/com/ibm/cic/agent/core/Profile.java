/*
 * Represents one installation profile: an id, a kind, an install location, a tree of install
 * contexts under rootContext, and a property map whose lookups fall back to the global install
 * registry. The install location lives in a field rather than in the map, so getData and setData
 * reject that key, and setInstallLocation keeps the eclipse location property in step with it.
 * Static helpers build profiles for offerings, choosing an unused id and a default location that
 * collides neither with other profiles nor with the agent cache. Validators return error statuses
 * with negative codes. User data shares the property map under prefixed keys, optionally tagged
 * with an offering id, while installed content is read from this profile's slice of the install
 * registry.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallationContext;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.internal.Util;
import com.ibm.cic.common.core.utils.FileName;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.core.utils.UnmodifiableProperties;
import com.ibm.cic.common.core.utils.XMLUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;

public class Profile implements IAdaptable, IProfile {

	public static final String INSTALL_LOCATION = "installLocation"; //$NON-NLS-1$
	
	public static final String CACHE_LOCATION = "cacheLocation"; //$NON-NLS-1$
	
	public static final String AGENT_APPDATA_LOCATION = "cic.appDataLocation"; //$NON-NLS-1$
	public static final String CREATING_CONTENT = "creatingContent"; //$NON-NLS-1$
	public static final String CREATED_DIRECTORY = "createdDir."; //$NON-NLS-1$
	public static final String EXISTING_ECLIPSE_LOCATION = "eclipseLocation"; //$NON-NLS-1$
	public static final String EXISTING_ECLIPSE_CONTEXT = "eclipseContext"; //$NON-NLS-1$
	public static final String CONFIG_LOCATION = "configLocation"; //$NON-NLS-1$
	public static final String PROP_NAME_NL = "cic.selector.nl"; //$NON-NLS-1$
	/**
	 * Only these two keys make isUserSettableProperty answer true; every other key counts as not
	 * settable from outside.
	 */
	private static final String[] settableProperties = new String[] { EXISTING_ECLIPSE_LOCATION, PROP_NAME_NL };
	public static final String SELF_PROFILE_KIND = "self"; //$NON-NLS-1$
	public static final String LICENSE_PROFILE_KIND = "license";
	public static final String PRODUCT_PROFILE_KIND = "product";
	public static final String EXISTING_ECLIPSE_PROFILE_KIND = "existingEclipse";
	public static final String UNKNOWN_PROFILE_KIND = "unknown";
	public static final String LICENSE_PROFILE_NAME = "SDP Licenses"; //$NON-NLS-1$
	public static final String LICENSE_PROFILE_LOCATION = "SDPpaks"; //$NON-NLS-1$
	public static final String INSTALL_PACKAGED_JRE_FOR_ECLIPSE_IDE = "install.packaged.jre.for.eclipse.ide"; //$NON-NLS-1$
	public static final String EXISTING_JRE_FOR_ECLIPSE_IDE_PROPERTY_PREFIX = "existing.jre.for.eclipse.ide."; //$NON-NLS-1$
	public static final String EXISTING_ECLIPSE_IDE_PLATFORM_VERSION = "existing.eclipse.ide.platform.version"; //$NON-NLS-1$
	public static final String EXISTING_ECLIPSEPRODUCT_ID = "existing.eclipseproduct.id"; //$NON-NLS-1$
	public static final String EXISTING_ECLIPSEPRODUCT_NAME = "existing.eclipseproduct.name"; //$NON-NLS-1$
	public static final String EXISTING_ECLIPSEPRODUCT_VERSION = "existing.eclipseproduct.version"; //$NON-NLS-1$
	
	public static final String SKIP_LOCATION_VALIDATION = "skipLocValidation"; //$NON-NLS-1$
	/** records whether uninstalls must run before installs in this profile */
	public static final String INTUITIVE_UNINSTALL_INSTALL_ORDER_REQUIRED = "intuitive.uninstall.install.order.required"; //$NON-NLS-1$
	public static final String PROP_NAME_OS = "cic.selector.os"; //$NON-NLS-1$
	public static final String PROP_NAME_WS = "cic.selector.ws"; //$NON-NLS-1$
	public static final String PROP_NAME_ARCH = "cic.selector.arch"; //$NON-NLS-1$
	/** separates the user data key from the offering id it belongs to */
	private static final char USER_DATA_OFFERING_SEPARATOR = ',';
	public static final String PROP_ALLOW_NONEMPTY_LOCATION = "com.ibm.cic.agent.allowNonEmptyLocation"; //$NON-NLS-1$
	
	
	/**
	 * Changes after construction only in refactorAgentProfileId, which first moves the registry
	 * entry to the new id.
	 */
	private String profileId;
	private String profileKind;
	/**
	 * Kept out of data on purpose, so the generic property methods cannot touch it.
	 */
	private String installLocation;

	/**
	 * Null until a constructor sets it. The (id, kind) constructors and setRootContext(null) build
	 * a fresh empty root, while the (id, kind, context) constructor stores whatever it is given,
	 * null included.
	 */
	private InstallContext rootContext = null;
	
	/**
	 * Holds only this profile's own values. getData falls back to the install registry for keys
	 * missing here, while setters, removeData and the user data methods read and write this map
	 * alone.
	 */
	private LinkedProperties data = new LinkedProperties();

	/** a shadow profile is not yet registered with the agent */
	private boolean shadow = false;

	/** data is kept in the profile's own data location */
	private boolean dataPartitioned = false;

	/** user data keys whose values are never written out */
	private Set sensitiveUserData = new HashSet();
	
	/**
	 * Copies every non-null entry of the source's own data through dstProfile.setData, skipping
	 * names in exclusions.
	 */
	public static void copyProperties(Profile srcProfile, Profile dstProfile, String[] exclusions) {
		final Set exclusion;
		// The exclusion set is sized to the input: an empty set, a one-element set, or a hash set
		// for two or more names.
		if (exclusions==null || exclusions.length==0) {
			exclusion = Collections.EMPTY_SET;
		}
		else if (exclusions.length==1) {
			exclusion = Collections.singleton(exclusions[0]);
		}
		else {
			exclusion = new HashSet(Arrays.asList(exclusions));
		}
		
		for (Iterator entries=srcProfile.getAllData().entrySet().iterator(); entries.hasNext();) {
			
			Map.Entry entry = (Map.Entry) entries.next();
			final String name = (String) entry.getKey();
			
			if (exclusion.contains(name)) {
				continue;
			}
			
			final String value = (String)entry.getValue();
			// Goes through setData, so a cache location that differs from the destination's throws
			// unless it is excluded, and an eclipse location failing validation is not stored
			// while copying goes on.
			if (value != null) {
				dstProfile.setData(name, value);
			}
		}
	}
	/**
	 * Adaptor types given to each root context this class creates itself.
	 */
	private static final String[] defaultAdaptors = new String[] { "native" }; //$NON-NLS-1$
	/**
	 * -1 means no limit, because validateLocation checks the length only when this value is above
	 * -1.
	 */
	private int maxInstallLocationLength = -1;

	/**
	 * A profile id must pass file name validation; getAdapterStorage, for one, uses it as a
	 * directory name.
	 */
	static public IStatus isValidId(String profileId) {
		return FileName.validateFileName(profileId);
	}
	
	/**
	 * Delegates with a null root context and only then builds the default root, because
	 * makeRootContextId reads profileId; for example id "P" gives root id "P.root".
	 */
	public Profile(String profileId_, String profileKind) {
		this(profileId_, profileKind, null);
		
		rootContext = createRootContext();
	}

	public Profile(String profileId_, String profileKind, boolean dataPartitioned) {
		// Delegating to the two-argument constructor means a fresh root context already exists
		// before the flag is set.
		this(profileId_, profileKind);
		this.dataPartitioned = dataPartitioned;
	}
	

	public Profile(String profileId_, String profileKind_, InstallContext rootContext_) {
		
		// An invalid id throws IllegalArgumentException before any field is assigned.
		if(!isValidId(profileId_).isOK())
		{
			throw new IllegalArgumentException(NLS.bind(Messages.Profile_Invalid_Profile_Id, profileId_));
		}
		
		profileId = profileId_;
		
		if(profileKind_ != null){
			setProfileKind(profileKind_);
		}
		
		rootContext = rootContext_;
	
		// make this profile the owner of the given root context
		if (rootContext_ != null && rootContext_.getEnclosingProfile() != this) {
			rootContext_.setEnclosingProfile(this);
		}
	}
	
	public Profile(String profileId, String rootcontextId, String rootcontextName, String rootcontextDesc) {
		this(profileId, null, null);
		
		// A null or empty context id falls back to "<profileId>.root".
		String rootcontextId_ = (rootcontextId != null && !"".equals(rootcontextId)) ? rootcontextId : makeRootContextId(); //$NON-NLS-1$
		
		rootContext = new InstallContext(this, rootcontextId_, rootcontextName, rootcontextDesc, defaultAdaptors);
	}
	
	/** Creates new, empty Root (InstallContext).
	 */
	private InstallContext createRootContext() {
		return new InstallContext(this, makeRootContextId(), "root", "", defaultAdaptors);  //$NON-NLS-1$//$NON-NLS-2$
	}
	
	public String getProfileId() {
		return profileId;
	}
	
	public String getProfileKind(){
		return profileKind;
	}
	
	public void setProfileKind(String profileKind){
		this.profileKind = profileKind;
	}
	
	public boolean isAgentProfile() {
		return SELF_PROFILE_KIND.equals(profileKind);
	}
	
	public boolean isExistingEclipseProfile() {
		return EXISTING_ECLIPSE_PROFILE_KIND.equals(profileKind);
	}
	
	public InstallContext getRootContext() {
		return rootContext;
	}
	
	public void setRootContext(InstallContext rootContext_) {
		
		// Precondition: a non-null context must already belong to this profile. Passing null
		// resets the profile to a new empty root rather than leaving it without one.
		assert rootContext_ == null || rootContext_.getEnclosingProfile() == this;
		
		rootContext = rootContext_ != null ? rootContext_ : createRootContext();
	}
	
	/**
	 * This is a convenience method to get a flat list of all install contexts in the profile.  This should only be used for something
	 * like discovery, where adaptors need to pick up all contexts.  Any other use should navigate the context tree.
	 * 
	 * @return An array of all install contexts for this profile, order is not guaranteed to be meaningful.
	 */
	public InstallContext[] getAllInstallContexts() {
		List allInstallContexts = new ArrayList();
		// The root goes first, then its subcontexts are collected into the same list; a null root
		// would throw here.
		allInstallContexts.add(rootContext);
		rootContext.getAllSubcontexts(allInstallContexts);
		return (InstallContext[])allInstallContexts.toArray(new InstallContext[allInstallContexts.size()]);
	}
	
	public InstallContext findInstallContext(String contextId) {
		// A null or empty id answers null without searching the tree.
		return (contextId != null && contextId.length() > 0) ? rootContext.findInstallContext(contextId) : null;
	}
	
	public IStatus findMatchingContexts(IInstallationContext contextData, Set contexts) {
		return rootContext.findMatchingContexts(contextData, contexts);
	}
	
	
	public String getData(String key) {
		// The install location is held in a field, never in data, so asking for it here is a
		// programming error.
		if (key.equals(INSTALL_LOCATION)) {
			throw new IllegalArgumentException("Please use Profile.getInstallLocation"); //$NON-NLS-1$
		}
		String result= data.getProperty(key);
		if (result == null) {
			// Keys missing from this profile fall back to the registry, so a value can be visible
			// here without being stored; hasDefaultValue relies on that difference.
			result= InstallRegistry.getInstance().getProperty(key);
		}
	
		return result;
    }
	
	/**
	 * 
	 * @return  warning status if set property has warning
	 * @throws IllegalArgumentException if property can't be set on this profile
	 */
	public IStatus setData(String key, String value) {
		
		// The comparison runs first, so setting a value equal to the current one, own or
		// inherited, returns OK even for CACHE_LOCATION. value must not be null, or equals throws
		// NullPointerException.
		if (value.equals(getData(key)))	 {
			return Status.OK_STATUS;
		}
		
		if(!isOverrideableProperty(key)){
			throw new IllegalArgumentException("Property is not overrideable: "+key); //$NON-NLS-1$
		}
		
		if (INSTALL_LOCATION.equals(key)) {
			throw new IllegalArgumentException("Please use Profile.setInstallLocation(String val)");			 //$NON-NLS-1$
		}
		
		if (EXISTING_ECLIPSE_LOCATION.equals(key)) {
			// The eclipse location is validated and, only when valid, stored together with its
			// context id; an error status is returned and nothing changes.
			return setEclipseLocation(value);
		} 
		
		doSetProperty(key, value);
		return Status.OK_STATUS;
	}
	
	/**
	 * Removes only this profile's own value; getData may still return a registry value for the
	 * same key afterwards.
	 */
	public void removeData(String key){
		data.remove(key);
	}
	
	private void doSetProperty(String key, String value) {
		data.setProperty(key, value);
	}
	
	/**
	 * Indicate that this profile needs to be requalified the next time it is loaded.
	 * Turns an existing eclipse profile into a product profile and drops its existing eclipse data and context.
	 */
	public void setNeedsRequalification() {
		if (isExistingEclipseProfile()) {
			setProfileKind(Profile.PRODUCT_PROFILE_KIND);
			
			
			// remove the existing.jre.* properties
			{
				// Keys are copied into an array first so the map is not changed while its key set
				// is being iterated.
				Set keySet = data.keySet();
				String[] keys = (String[]) keySet.toArray(new String[keySet.size()]);
				for (int i = 0; i < keys.length; i++) {
					String key = keys[i];
					if (key.startsWith(EXISTING_JRE_FOR_ECLIPSE_IDE_PROPERTY_PREFIX)) {
						data.remove(key);
					}
				}
			}
			data.remove(EXISTING_ECLIPSE_IDE_PLATFORM_VERSION);
			data.remove(EXISTING_ECLIPSEPRODUCT_ID);
			data.remove(EXISTING_ECLIPSEPRODUCT_NAME);
			data.remove(EXISTING_ECLIPSEPRODUCT_VERSION);
			
			// The context id that doSetEclipseLocation recorded is used to find the eclipse
			// context and delete it from the tree. The eclipse location and context properties
			// themselves stay in data.
			String contextId = data.getProperty(Profile.EXISTING_ECLIPSE_CONTEXT);
			if (contextId != null) {
				InstallContext eclipseContext = findInstallContext(contextId);
				if (eclipseContext != null) {
					eclipseContext.delete();
				}
			}
		}
	}
	
	public boolean isInstallLocationChangeable() {
		
		// The install location may change only while nothing is installed in this profile's
		// registry slice.
		return getInstallRegistry().isEmpty();
	}

	public String getInstallLocation() {
		return installLocation;
	}
	
	public IStatus setInstallLocation(String installLocation) {
		
		// The status is returned but does not stop the change: the location is stored even when
		// validation reports an error, so callers must look at the result.
		IStatus status = validateLocation(this, installLocation, true);
		
		// Must update eclipse location if it is default
		String eclipseLocation = getEclipseLocation();
		// The eclipse location follows the install location when it is unset or still equal to the
		// old install location. Example: install /a with eclipse /a, new install /b, so eclipse
		// becomes /b; with eclipse /e it stays /e.
		if (eclipseLocation == null || (eclipseLocation != null && this.installLocation != null && this.installLocation.equals(eclipseLocation))) {
			doSetEclipseLocation(installLocation);
		}
		
		this.installLocation = installLocation;
		
		return status;
	}
	

	public IStatus cleanInstallLocation() {
		// Cleaning happens only when nothing is installed; otherwise the returned status names the
		// profile and lists the registry contents.
		if (getInstallRegistry().isEmpty()) {
			
			if (isExistingEclipseProfile()) {
				String eclipseLocation = getEclipseLocation();
				// An existing eclipse profile whose eclipse location is related to the install
				// location returns OK without removing anything.
				if (eclipseLocation != null && FileUtil.directoriesAreRelated(eclipseLocation, installLocation)) {
					return Status.OK_STATUS;
				}
			}
			
			File installDir = new File(getInstallLocation());
			
			// A failure to remove the empty directories yields an OK-severity MultiStatus carrying
			// a message, so it informs without failing the caller.
			final boolean cleanedInstallDir= FileUtil.removeEmptyDirs(installDir, false);
			
			return cleanedInstallDir ? Status.OK_STATUS :
				new MultiStatus(IStatus.OK,  AgentActivator.getPluginId(), 0, 
					NLS.bind(Messages.Agent_Did_Not_Clean_Profile_Directory
							, installDir, getProfileId()), new IStatus[0], null);
		}
		return new MultiStatus(NLS.bind(Messages.Agent_Profile_Not_Empty, this, getInstallRegistry().contentsToString()));
	}

	
	public String getEclipseLocation() {
		return getData(EXISTING_ECLIPSE_LOCATION);
	}

	/**
	 * @return true if the profile has an eclipse location that is not its install location.
	 */
	public boolean hasDifferentEclipseAndInstall() {
		String eclipseLocation = getEclipseLocation();
		// String.valueOf turns a null install location into the text "null", so the comparison
		// runs without a NullPointerException, and any set eclipse location then counts as
		// different.
		return eclipseLocation != null && eclipseLocation.length() > 0
				&& !new File(eclipseLocation).getAbsoluteFile().equals(new File(String.valueOf(installLocation)).getAbsoluteFile());
	}

	/**
	 * @return true if the profile has non-empty eclipse location property.
	 */
	public boolean hasEclipseLocation() {
		
		String location = getEclipseLocation();
		if (location != null && location.length() > 0) {
			return true;
		}
		return false;
	}
	
	public IStatus setEclipseLocation(String eclipseLocation) {
		
		// Passes false so the install location length limit is not applied to the eclipse
		// location.
		IStatus status = validateLocation(this, eclipseLocation, false);
		if (status.isOK()) {
			doSetEclipseLocation(eclipseLocation);
		}
		return status;
	}
	
	private void doSetEclipseLocation(String eclipseLocation) {
		
		doSetProperty(EXISTING_ECLIPSE_LOCATION, eclipseLocation);
		// Writes a fixed context id alongside the location; setNeedsRequalification later reads it
		// to find and delete that context.
		doSetProperty(EXISTING_ECLIPSE_CONTEXT, "com.ibm.sdp.eclipse.ide"); //$NON-NLS-1$
	}
	
	private boolean isOverrideableProperty(String key) {
		// CACHE_LOCATION is the only key refused here.
		return !CACHE_LOCATION.equals(key);
	}
	
	public LinkedProperties getAllData() {
		// Callers get a wrapper that stops changes made through it; copyProperties iterates this.
		return new UnmodifiableProperties(data);
	}
	
	public String toString() {
		// Renders the id and kind as attributes of a simple profile element built by XMLUtil.
		return XMLUtil.simpleElement("profile", new String[]{"id", profileId, "kind", getProfileKind()}); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String makeRootContextId(){
		// Example: "Dev" gives "Dev.root". String.valueOf makes a null id come out as "null.root".
		return new StringBuffer(String.valueOf(profileId)).append(".").append("root").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public InstallRegistry.ProfileInstallRegistry getInstallRegistry() {
		// The isEmpty check on this slice gates install location changes, cleanup and the
		// non-empty directory check.
		return InstallRegistry.getInstance().getProfileInstallRegistry(this);
	}

	public File getAdapterStorage(String adapterId) {
		// The agent's per-adapter directory, with one subfolder named after this profile's id.
		return new File(Agent.getInstance().getAdapterStorage(adapterId), getProfileId());
	}

	
    public boolean needsRestart() {
    	// A profile without a root context never needs a restart.
    	return rootContext != null ? rootContext.needsRestart(true) : false;
    }
	
	public void clearNeedsRestart() {
		if (rootContext != null) {
			rootContext.clearNeedsRestart();
		}
	}
	
	public BundleContext getBundleContext() {
		return Agent.getInstance().getAgentBundleContext();
	}
	
	public Object getAdapter(Class adapter) {
		// Adapting goes through the platform adapter manager rather than through this class.
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public static Profile makeNewProfileForOffering(IOffering offering) {
		return makeNewProfileForOffering(offering, true);
	}
		
	public static Profile makeNewProfileForOffering(IOffering offering, boolean ignoreMissingDefaultProfileLocation) {
		return makeNewProfileForOffering(offering, null, null, ignoreMissingDefaultProfileLocation);
	}

	/**
	 * A given profile id or install location is used as it is; a missing one is made as above.
	 */
	public static Profile makeNewProfileForOffering(IOffering offering, String givenProfileId, String installLocation, boolean ignoreMissingDefaultProfileLocation) {
		// A given id wins over the offering's "default.profile" property.
		String profileId= givenProfileId != null ? givenProfileId : offering.getProperties().getProperty("default.profile"); //$NON-NLS-1$
		
		// Trims in place. An empty result falls back to "<name> <version>", for example "Tools
		// 1.0".
		if (profileId == null || (profileId = profileId.trim()).length() == 0) {
			// Null is returned only when the caller disallows a missing default and gave no
			// location.
			if (!ignoreMissingDefaultProfileLocation && installLocation == null) {
				return null;
			}
			profileId= new StringBuffer(String.valueOf(offering.getName())).append(" ").append(offering.getVersion().toString()).toString(); //$NON-NLS-1$
		}
		

		String id= profileId;
		Profile profile= null;
		Agent agent= Agent.getInstance();
		// Appends _1, _2 and so on until no agent profile has the id. Example: with "Tools 1.0"
		// and "Tools 1.0_1" taken, the result is "Tools 1.0_2". The loop ends with profile null.
		for (int i= 1; (profile= agent.getProfile(id)) != null; i++) {
			id= new StringBuffer(String.valueOf(profileId)).append("_").append(i).toString(); //$NON-NLS-1$
		}
		
		// A given location is used as it is; otherwise the default directory is computed, and a
		// null result makes this method return null.
		String profileLocation= installLocation != null ? installLocation : getProfileDirectory(id, offering, ignoreMissingDefaultProfileLocation);
		if (profileLocation != null) {
			profile= new Profile(id,  PRODUCT_PROFILE_KIND);
			// The validation status from setInstallLocation is not examined here.
			profile.setInstallLocation(profileLocation);
		}
		return profile;
	}
	
	/**
	 * Create the name of a default profile directory for an offering
	 * 
	 * @return default install location for profile of offering
	 */
	private static String getProfileDirectory(String profileId, IOffering offering, boolean ignoreMissingDefaultProfileLocation) {
		
		String profileLocation= null;
		String defaultLocation= null;
		// Reads the per-OS location property, with a fixed per-OS root used when the property
		// yields nothing; that root plus the profile id becomes the default.
		if (Util.IS_WIN32) {
			profileLocation= offering.getProperties().getProperty("default.location.win32"); //$NON-NLS-1$
			defaultLocation= "C:\\IBM\\"; //$NON-NLS-1$
		} else {
			profileLocation= offering.getProperties().getProperty("default.location.linux"); //$NON-NLS-1$
			defaultLocation= "/opt/IBM/"; //$NON-NLS-1$
		}
		
		// A missing property returns null only when the caller does not ignore missing defaults.
		if (profileLocation == null && !ignoreMissingDefaultProfileLocation) {
			return null;
		}
		
		profileLocation = VariableSubstitution.getInstance().performVariableSubstitutions(profileLocation);
		// An empty or null substituted value falls back to the fixed root followed by profileId.
		if (profileLocation == null || (profileLocation = profileLocation.trim()).length() == 0) {
			profileLocation= new StringBuffer(String.valueOf(defaultLocation)).append(profileId).toString();
		}
		
		int maxLength= Util.getMaxInstallLocationLengthForOffering(offering);
		// Truncates to the offering's limit; -1 means unlimited.
		if (maxLength > -1 && profileLocation.length() > maxLength) {
			profileLocation= profileLocation.substring(0,maxLength);
		}
		
		String result= profileLocation;
		int index= 1;
		
		// Tries suffixes _1 through _999. When the suffix would break the limit, the base is cut
		// to make room; for example, max 10 and "/opt/abcde" with "_1" give "/opt/abc_1".
		while (index < 1000 && hasInstallLocationCollision(profileId, result)) {
			String indexString= new StringBuffer("_").append(index).toString(); //$NON-NLS-1$
			if (maxLength > -1 && profileLocation.length()+indexString.length() > maxLength) {
				result= new StringBuffer(String.valueOf(profileLocation.substring(0, maxLength-indexString.length()))).append(indexString).toString();
				
			} else {
				result= new StringBuffer(String.valueOf(profileLocation)).append(indexString).toString();
			}
			index++;
		}
		// If the last candidate still collides, the unsuffixed location is returned.
		if (hasInstallLocationCollision(profileId, result)) {
			result=profileLocation;
		}
		return result;
	}

	/**
	 * A location collides when it clashes with another profile's locations or with the agent's
	 * cache location.
	 */
	private static boolean hasInstallLocationCollision(String profileId, String installLocation) {
		IStatus status= validateInstallLocationCollision(profileId, installLocation);
		if (!status.isOK()) {
			return true;
		}
		
		final String cacheLocation= CacheLocationManager.getInstance().getCacheLocation();
		status= validateCacheLocationCollision(cacheLocation, installLocation);
		return !status.isOK();
	}

	public boolean skipLocationValidation() {
		// Only the exact text "true" skips validation.
		final String skip = getData(SKIP_LOCATION_VALIDATION);
        return Boolean.TRUE.toString().equals(skip);
    }

	/**
	 * @param profile profile
	 * @param location location
	 * @param checkLength check the length of profile location
	 * 
	 * @return status with error-level to prevent setting the profile to this install location.
	 */
	public static IStatus validateLocation(Profile profile, final String location, boolean checkLength) {
		
		// Precondition: location is non-null; an empty string gives error code -1.
		assert location != null;
		
		// When the skip flag is set, every check is bypassed and OK is returned.
		if (!profile.skipLocationValidation()) {
			if (location.length() == 0) {
				return createValidationErrorStatus(Messages.Profile_Install_Directory_Required, 
						-1);
			}
			// Example: with a limit of 20, a 25-character location fails with code -3. A limit of
			// -1 skips this check.
			if (checkLength && profile.getMaxInstallLocationLength() > -1 && location.length() > profile.getMaxInstallLocationLength()) {
				String msg = NLS.bind (Messages.Profile_Install_Directory_Length
						, new Integer(profile.getMaxInstallLocationLength()));
						
				return createValidationErrorStatus(msg, -3);
			}
			
			// Path syntax problems give code -4, with FileName's message appended.
			final IStatus status = FileName.validatePath(location);
			if (!status.isOK()) {
				return createValidationErrorStatus(
						new StringBuffer(String.valueOf(Messages.Profile_Invalid_Install_Location)).append(" ").append(status.getMessage()).toString() //$NON-NLS-1$
						, -4);
				
			}	
		}

		return Status.OK_STATUS;
	}
	
	public static IStatus validateId(Profile profile, final String id) {
		
		// An empty id gives code -1.
		if (id.length() == 0) {
			return createValidationErrorStatus(Messages.Profile_Install_Location_Name_Required, -1);
		}		
		
		Profile profile2 = Agent.getInstance().getProfile(id);
		// A profile found under the same id counts as a clash only when it is a different object.
		if (profile2 != null && profile != profile2) {	
			
			if (profile2.isAgentProfile()) {
				String msg = NLS.bind(Messages.Profile_Install_Location_Name_Reserved, "Self"); //$NON-NLS-1$
				
				return createValidationErrorStatus(msg, -1);
			
			} else if (!profile2.getInstallLocation().equals(profile.getInstallLocation())) { // this profile already exists
				return createValidationErrorStatus(Messages.Profile_Install_Location_Name_Exists, -1);
			}
		}
		
		final IStatus status = isValidId(id);
		if (!status.isOK()) {

			String msg = new StringBuffer(String.valueOf(
						Messages.Profile_Install_Location_Name_Invalid)).
							append(" ").append(status.getMessage()).toString(); //$NON-NLS-1$
			// Keeps the code from isValidId rather than a fixed one.
			return createValidationErrorStatus(msg, status.getCode());
		}
		return Status.OK_STATUS;
	}


	public IStatus validate() {
		
		// The location is checked only once the id is valid, so at most one error comes back.
		IStatus status= validateId(this, getProfileId());
		if (status.isOK()) {
			status = validateLocation(this, getInstallLocation(), true);
		}
		return status;
	}
	
	private static IStatus createValidationErrorStatus(String message, int code) {
		
		// An ERROR-severity MultiStatus with no children and no exception.
		return new MultiStatus(IStatus.ERROR, AgentActivator.getPluginId(), code, message, null, null);
	}
	
	public void setMaxInstallLocationLength(int maxInstallLocationLength) {
		this.maxInstallLocationLength = maxInstallLocationLength;
	}
	
	public int getMaxInstallLocationLength() {
		return maxInstallLocationLength;
	}
	
	
	public boolean isValidForOffering(IOffering o) {
		int maxInstallLocationLen = Util.getMaxInstallLocationLengthForOffering(o);
		// A profile without an install location is never valid for an offering.
		if (getInstallLocation() == null || getInstallLocation().length() > maxInstallLocationLen) {
			return false;
		}
		return true;
	}

	public static Profile getLicenseProfile(Agent agent){
		// Created and registered lazily on first request; later calls return the registered one.
		Profile licprofile = agent.getProfile(LICENSE_PROFILE_NAME);
		if (licprofile == null) {
			licprofile = initializeLicenseProfile(agent);
			agent.addProfile(licprofile);
		}
		return licprofile;
	}

	private static Profile initializeLicenseProfile(Agent agent) {
		final Profile licprofile = new Profile(LICENSE_PROFILE_NAME,LICENSE_PROFILE_KIND);
		// The agent's own profile's location, or where the agent was launched from when it has no
		// profile of its own.
		final File agentInstallPath = new File(InstallRegistry.getInstance().getProperty(Agent.VAR_AGENT_INSTALL_LOCATION));
		// The license profile sits beside the agent's install directory; for example, agent at
		// /x/agent gives /x/SDPpaks.
		final String installLocation = new File(agentInstallPath.getParent(), LICENSE_PROFILE_LOCATION).getAbsolutePath();
		licprofile.setInstallLocation(installLocation);
		// Both adaptor types are added to the root context, on top of the default native one.
		licprofile.getRootContext().addAdaptorType("eclipse"); //$NON-NLS-1$
		licprofile.getRootContext().addAdaptorType("native"); //$NON-NLS-1$

		return licprofile;
	}
	/**
	 * Is the property settable from outside?
	 */
	public static boolean isUserSettableProperty(String propertyName) {
		for (int i = 0; i < settableProperties.length; i++) {
			if (settableProperties[i].equals(propertyName)) {
				return true;
			}
		}
		return false;
	}


	public boolean isLicenseProfile() {
		return LICENSE_PROFILE_KIND.equals(profileKind);
	}

	/** Only the phantom agent profile answers true. */
	public boolean isPhantom() {
		return false;
	}

	public boolean isShadow() {
		return shadow;
	}

	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}

	/**
	 * @return a real (non shadow) profile with this profile's id, kind, install location and data
	 */
	public Profile convertShadow() {
		// Builds a new, non-shadow profile with a fresh empty root context, so install contexts
		// are not carried over.
		Profile profile = new Profile(getProfileId(), getProfileKind(), isDataPartitioned());
		profile.setInstallLocation(getInstallLocation());
		profile.setMaxInstallLocationLength(getMaxInstallLocationLength());
		// Data is copied after setInstallLocation, so the shadow's own eclipse location values
		// overwrite any default that step wrote. doSetProperty bypasses setData, so even
		// CACHE_LOCATION is copied.
		for (Iterator it = data.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			profile.doSetProperty((String) entry.getKey(), (String) entry.getValue());
		}
		// Sensitive marks travel with the data so the new profile keeps them unwritten.
		profile.sensitiveUserData.addAll(sensitiveUserData);
		return profile;
	}

	public boolean isDataPartitioned() {
		return dataPartitioned;
	}

	/** @return the directory holding this profile's own data, or null when not partitioned */
	public String getDataLocation() {
		// No data location when the profile is not partitioned or has no install location yet.
		if (!dataPartitioned || installLocation == null) {
			return null;
		}
		// A fixed subfolder of the install location.
		return new File(installLocation, "InstallationManager").getAbsolutePath(); //$NON-NLS-1$
	}

	/** @return the cache location set on this profile, or null */
	public String getCacheLocation() {
		// Reads only this profile's own data, with no registry fallback, unlike getData.
		return data.getProperty(CACHE_LOCATION);
	}

	/** Histories live in the profile's data location when it has one, else with the agent's. */
	public File getHistoryStorage() {
		String dataLocation = getDataLocation();
		if (dataLocation == null) {
			return Agent.getInstance().getHistoryStorage();
		}
		// Keeps the agent's history folder name but places it under this profile's data location.
		return new File(dataLocation, Agent.getInstance().getHistoryStorage().getName());
	}

	/** Internal profiles (agent, license) and phantoms are not shown to users. */
	public boolean shouldBeVisible() {
		return !isAgentProfile() && !isLicenseProfile() && !isPhantom();
	}

	/**
	 * Renames the agent profile after the agent offering installed in it, keeping its data,
	 * contexts and location, and saves the install registry.
	 */
	public void refactorAgentProfileId() throws IOException {
		if (!isAgentProfile()) {
			return;
		}
		String newId = null;
		// If several installed offerings are agent offerings, the last one in the array supplies
		// the name.
		IOffering[] offerings = getInstalledOfferings();
		for (int i = 0; i < offerings.length; i++) {
			if (Agent.getInstance().isAgentOffering(offerings[i])) {
				newId = offerings[i].getName();
			}
		}
		// No rename when no agent offering is found, when the name is unchanged, or when it is not
		// a valid file name.
		if (newId == null || profileId.equals(newId) || !isValidId(newId).isOK()) {
			return;
		}
		// The registry is updated while the old id is still in place, then the field changes, then
		// the registry is saved. A CoreException on save becomes an IOException with its message,
		// after the in-memory rename is already done.
		InstallRegistry.getInstance().refactorAgentProfileId(this, newId);
		profileId = newId;
		try {
			InstallRegistry.getInstance().saveXML();
		} catch (CoreException e) {
			throw new IOException(e.getStatus().getMessage());
		}
	}

	/** Appends _1, _2, ... to the install location until it collides with no other profile. */
	public void makeNonConflictingInstallLocation() {
		String base = getInstallLocation();
		if (base == null) {
			return;
		}
		String result = base;
		// Example: "/opt/app" taken by another profile gives "/opt/app_1".
		for (int index = 1; index < 1000 && hasInstallLocationCollision(profileId, result); index++) {
			result = base + "_" + index; //$NON-NLS-1$
		}
		// setInstallLocation runs only when the location changed, and it may also move an eclipse
		// location that was following the old one.
		if (!result.equals(base)) {
			setInstallLocation(result);
		}
	}

	public String getOS() {
		// A value in the profile or registry overrides the running platform, and the same holds
		// for WS and arch below.
		String os = getData(PROP_NAME_OS);
		return os != null ? os : Platform.getOS();
	}

	public String getWS() {
		String ws = getData(PROP_NAME_WS);
		return ws != null ? ws : Platform.getWS();
	}

	public String getArch() {
		String arch = getData(PROP_NAME_ARCH);
		return arch != null ? arch : Platform.getOSArch();
	}

	public boolean is64bit() {
		String arch = getArch();
		// Examples: "x86_64" and "ppc64" count as 64-bit through the suffix, and "s390x" through
		// the explicit match.
		return arch.endsWith("64") || "s390x".equals(arch); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean is32bit() {
		return !is64bit();
	}

	public boolean isPortable() {
		return com.ibm.cic.common.core.preferences.CicCommonSettings.isPortable();
	}

	/**
	 * A key has its default value when this profile holds nothing of its own for it, or holds
	 * the value the key would have anyway (the platform value, or the install registry's).
	 */
	public boolean hasDefaultValue(String key) {
		// Looks at own data only; a key that is absent counts as default.
		String value = data.getProperty(key);
		if (value == null) {
			return true;
		}
		String defaultValue;
		if (PROP_NAME_OS.equals(key)) {
			defaultValue = Platform.getOS();
		} else if (PROP_NAME_WS.equals(key)) {
			defaultValue = Platform.getWS();
		} else if (PROP_NAME_ARCH.equals(key)) {
			defaultValue = Platform.getOSArch();
		} else {
			// Keys other than OS, WS and arch compare against the registry value. Example: own os
			// "linux" on a linux platform counts as default.
			defaultValue = InstallRegistry.getInstance().getProperty(key);
		}
		return value.equals(defaultValue);
	}

	/**
	 * Evaluates a selector where either side may be a variable ${name} of this profile; the
	 * selector holds when both sides resolve to the same value.
	 */
	public IStatus evaluateVariableSelector(String selIdStr, String selValStr) {
		String id = resolveVariable(selIdStr);
		String value = resolveVariable(selValStr);
		// Both sides must resolve to the same non-null value. Two unset variables both resolve to
		// the empty string and therefore match.
		if (id != null && id.equals(value)) {
			return Status.OK_STATUS;
		}
		return Status.CANCEL_STATUS;
	}

	private String resolveVariable(String s) {
		// Example: "${foo}" becomes getData("foo"), or the empty string when that is unset.
		// Anything else is returned unchanged.
		if (s != null && s.startsWith("${") && s.endsWith("}")) { //$NON-NLS-1$ //$NON-NLS-2$
			String name = s.substring(2, s.length() - 1);
			String value = getData(name);
			return value != null ? value : ""; //$NON-NLS-1$
		}
		return s;
	}

	// user data

	public static boolean isUserData(String key) {
		// A null key is never user data.
		return key != null && key.startsWith(USER_DATA_PREFIX);
	}

	/** @return the user data key for the given key and offering */
	public static String createKey(String key, String offeringId) {
		// The prefix is added only once. Example: key "k" with offering "o" gives "<prefix>k,o",
		// and with no offering gives "<prefix>k".
		String userKey = isUserData(key) ? key : USER_DATA_PREFIX + key;
		return offeringId == null ? userKey : userKey + USER_DATA_OFFERING_SEPARATOR + offeringId;
	}

	/** @return the offering id a user data key belongs to, or null for common user data */
	public static String getUserDataOfferingId(String key) {
		// Takes the text after the last comma; a key without a comma belongs to no offering.
		int i = key.lastIndexOf(USER_DATA_OFFERING_SEPARATOR);
		return i < 0 ? null : key.substring(i + 1);
	}

	public String setUserData(String key, String value) {
		return setOfferingUserData(key, value, null);
	}

	public String setOfferingUserData(String key, String value, String offeringId) {
		String userKey = createKey(key, offeringId);
		// Returns the previous own value. This writes straight to data, bypassing the checks in
		// setData.
		String previous = data.getProperty(userKey);
		doSetProperty(userKey, value);
		return previous;
	}

	public String getUserData(String key) {
		return getOfferingUserData(key, null);
	}

	public String getOfferingUserData(String key, String offeringId) {
		return data.getProperty(createKey(key, offeringId));
	}

	public String removeUserData(String key) {
		// Removes only the common key, never an offering-tagged one.
		return data.remove(createKey(key, null));
	}

	public IStatus saveUserData(IProgressMonitor monitor) {
		try {
			// Saves the whole install registry; a CoreException's status is returned instead of
			// thrown.
			InstallRegistry.getInstance().saveXML();
		} catch (CoreException e) {
			return e.getStatus();
		}
		return Status.OK_STATUS;
	}

	public void setSensitiveUserData(String key) {
		// Stores the full user data key, so isSensitiveUserData must be given the full key as
		// well.
		sensitiveUserData.add(createKey(key, null));
	}

	public void setSensitiveUserData(String key, String offeringId) {
		sensitiveUserData.add(createKey(key, offeringId));
	}

	public boolean isSensitiveUserData(String key) {
		return sensitiveUserData.contains(key);
	}

	/** Drops the user data of offerings whose ids are not in the given installed identities. */
	public void cleanUserData(Set installed) {
		// Collects the ids of the installed identities for the lookup below.
		Set installedIds = new HashSet();
		for (Iterator it = installed.iterator(); it.hasNext();) {
			installedIds.add(((IIdentity) it.next()).getId());
		}
		// Keys are snapshotted because entries are removed in the loop.
		String[] keys = (String[]) data.keySet().toArray(new String[data.size()]);
		for (int i = 0; i < keys.length; i++) {
			if (isUserData(keys[i])) {
				String offeringId = getUserDataOfferingId(keys[i]);
				// Common user data, which has no offering id, is always kept. A removed key also
				// loses its sensitive mark.
				if (offeringId != null && !installedIds.contains(offeringId)) {
					data.remove(keys[i]);
					sensitiveUserData.remove(keys[i]);
				}
			}
		}
	}

	// installed content

	public String getPropertyFromInstallContext(String key, String defaultValue) {
		// Falls back to defaultValue when there is no root context or the property is missing.
		String value = rootContext != null ? rootContext.getProperty(key) : null;
		return value != null ? value : defaultValue;
	}

	public IOffering[] getInstalledOfferings() {
		return getInstallRegistry().getInstalledOfferings();
	}

	public IFix[] getInstalledFixes() {
		return getInstallRegistry().getInstalledFixes();
	}

	public IFix[] getInstalledFixes(IOffering fixedOffering) {
		return getInstallRegistry().getInstalledFixes(fixedOffering);
	}

	public IOffering findOffering(String id) {
		IOffering[] offerings = getInstalledOfferings();
		for (int i = 0; i < offerings.length; i++) {
			// Linear search by identity id; the first match wins.
			if (offerings[i].getIdentity().getId().equals(id)) {
				return offerings[i];
			}
		}
		return null;
	}

	public boolean isInstalled(IOfferingOrFix oof) {
		return getInstallRegistry().isInstalled(oof);
	}

	// license profile

	/** Places the license profile beside the given profile's install location. */
	public static void setLicenseProfileInstallLocation(Profile profile) {
		Profile licprofile = Agent.getInstance().getProfile(LICENSE_PROFILE_NAME);
		// The license profile moves only if it exists, has nothing installed, and the given
		// profile has a location.
		if (licprofile != null && licprofile.getInstallRegistry().isEmpty() && profile.getInstallLocation() != null) {
			// Example: /opt/x/Prod gives /opt/x/SDPpaks. A location with no parent leaves the
			// license profile unchanged.
			File parent = new File(profile.getInstallLocation()).getParentFile();
			if (parent != null) {
				licprofile.setInstallLocation(new File(parent, LICENSE_PROFILE_LOCATION).getAbsolutePath());
			}
		}
	}

	// location validation

	public IStatus validateInstallLocationCollision() {
		IStatus status;
		// The agent profile never collides.
		if (isAgentProfile()) {
			status = Status.OK_STATUS;
		} else {
			String installLocation = getInstallLocation();
			assert installLocation != null; // Must have a location to get here at all
			status = validateInstallLocationCollision(getProfileId(), installLocation);
		}
		return status;
	}

	public static IStatus validateInstallLocationCollision(String profileId, String installLocation) {
		IStatus status = Status.OK_STATUS;
		Profile[] profiles = Agent.getInstance().getProfiles();

		for (int i = 0; i < profiles.length; i++) {
			Profile existingProfile = profiles[i];
			// Skips the agent profile and any profile with the same id, so a profile never clashes
			// with itself.
			if (!existingProfile.isAgentProfile() && !profileId.equals(existingProfile.getProfileId())) {
				String existingInstallLocation = existingProfile.getInstallLocation();
				// Checks run in order: equal install location, then related directories, then the
				// other profile's separate eclipse location. The first error ends the loop.
				if (installLocation.equals(existingInstallLocation)) {
					String msg = NLS.bind(Messages.Profile_Install_Directory_Same, existingInstallLocation);
					status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, msg, null);
				} else if (FileUtil.directoriesAreRelated(installLocation, existingInstallLocation)) {
					String msg = NLS.bind(Messages.Profile_Install_Directory_Collision, existingInstallLocation);
					status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, msg, null);
				} else {
					String existingEclipseLocation = existingProfile.getEclipseLocation();
					// An eclipse location is checked only when it differs from that profile's own
					// install location.
					if (
					existingEclipseLocation != null
							&& !existingEclipseLocation.equals(existingInstallLocation)) {
						if (installLocation.equals(existingEclipseLocation)) {
							String msg = NLS.bind(Messages.Profile_Install_Directory_Eclipse_Same, existingInstallLocation,
									existingEclipseLocation);
							status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, msg, null);
						} else if (FileUtil.directoriesAreRelated(installLocation, existingEclipseLocation)) {
							String msg = NLS.bind(Messages.Profile_Install_Directory_Eclipse_Collision,
									existingInstallLocation, existingEclipseLocation);
							status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, msg, null);
						}
					}
				}
				
				if (!status.isOK()) {
					break;
				}
			}
		}
		
		return status;
	}

	/** A null cacheLocation stands for the agent's cache location. */
	public IStatus validateCacheLocationCollision(String cacheLocation) {
		// A null cacheLocation means the agent's cache location.
		return validateCacheLocationCollision(cacheLocation != null ? cacheLocation : CacheLocationManager.getInstance().getCacheLocation(), getInstallLocation());
	}

	public static IStatus validateCacheLocationCollision(String cacheLocation, String installLocation) {
		IStatus status;
		// Being the same location is tested before being related, so that case gets its own
		// message.
		if (FileUtil.filesAreSame(cacheLocation, installLocation)) {
			status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1,
					Messages.Profile_Install_And_Cache_Directory_Same, null);
		} else if (FileUtil.directoriesAreRelated(cacheLocation, installLocation)) {
			status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1,
					Messages.Profile_Install_And_Cache_Directory_Collision, null);
		} else {
			status = Status.OK_STATUS;
		}

		return status;
	}

	public IStatus validateEclipseLocationCollision() {
		IStatus status = Status.OK_STATUS;
		// An agent profile, or one without an eclipse location, is always OK.
		if (isAgentProfile()) {
			return status;
		}
		
		String eclipseLocation = getEclipseLocation();
		if (eclipseLocation == null) {
			return status;
		}
		
		String profileId = getProfileId();
		Profile[] profiles = Agent.getInstance().getProfiles();
		for (int i = 0; i < profiles.length; i++) {
			Profile existingProfile = profiles[i];
			// Skips the agent profile and this profile itself.
			if (existingProfile.isAgentProfile() || profileId.equals(existingProfile.getProfileId())) {
				continue;
			}
			String existingInstallLocation = existingProfile.getInstallLocation();
			if (eclipseLocation.equals(existingInstallLocation)) {
				String msg = NLS.bind(Messages.Profile_Eclipse_Directory_Install_Same, existingInstallLocation);
				status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, msg, null);
			} else if (FileUtil.directoriesAreRelated(eclipseLocation, existingInstallLocation)) {
				String msg = NLS.bind(Messages.Profile_Eclipse_Directory_Install_Collision, existingInstallLocation);
				status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, msg, null);
			} else {
				
				String existingEclipseLocation = existingProfile.getEclipseLocation();
				// Against another profile's separate eclipse location, only equality is an error,
				// not related directories.
				if (
				existingEclipseLocation != null
						&& !existingEclipseLocation.equals(existingInstallLocation)) {
					if (eclipseLocation.equals(existingEclipseLocation)) {
						String msg = NLS.bind(Messages.Profile_Eclipse_Directory_Same, existingInstallLocation,
								existingEclipseLocation);
						status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, msg, null);
					}
				}
			}
			
			if (!status.isOK()) {
				break;
			}
		}
		
		return status;
	}

	/**
	 * @param allowExistingInstallLocation an offering of this profile permits a non-empty location
	 */
	public IStatus validateInstallLocation(boolean allowExistingInstallLocation) {
		// The check is skipped when the caller allows an existing location or when content is
		// already installed here.
		if (allowExistingInstallLocation || !getInstallRegistry().isEmpty()) {
			return Status.OK_STATUS;
		}
		File file = new File(getInstallLocation());
		// A missing path is fine because it will be created.
		if (!file.exists()) {
			return Status.OK_STATUS;
		}
		if (!file.isDirectory()) {
			return new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, NLS.bind(
					Messages.AgentUtil_Installation_Location_Not_Directory, file), null);
		} else if (FileUtil.isEmptyDir(file)) {
			return Status.OK_STATUS;
		} else if (getProfileKind().equals("license")) { //$NON-NLS-1$
			return Status.OK_STATUS;
		}
		// A non-empty directory is only a logged warning when the system property allows it, and
		// an error otherwise.
		if (allowNonemptyLocation()) {
			Logger.getGlobalLogger().warning(NLS.bind(Messages.AgentUtil_Installation_Directory_Not_EmptyWarning, file));
			return Status.OK_STATUS;
		} else {
			return new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, NLS.bind(Messages.AgentUtil_Installation_Directory_Not_EmptyError, file), null);
		}
	}

	private static boolean allowNonemptyLocation() {
		String prop = System.getProperty(PROP_ALLOW_NONEMPTY_LOCATION);
		// Any value other than "false" in any case allows it; for example "true" or "yes" allow
		// it, while "FALSE" does not.
		if (prop != null && !Boolean.FALSE.toString().equalsIgnoreCase(prop)) {
			return true;
		}
		return false;
	}

}
