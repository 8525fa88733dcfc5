package com.ibm.cic.agent.core.userdata.parser;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.CustomPanelData;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.UserDataValidator;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.eclipseAdapterData.EclipseAdapterData;
import com.ibm.cic.common.eclipseAdapterData.EclipseAgentBundleData;
import com.ibm.cic.common.eclipseAdapterData.IEclipseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public final class CommonUserDataExtParser {
	private final static String TAG_COMMON_USER_DATA_EXTENSION = "commonUserData"; //$NON-NLS-1$
	private final static String TAG_COMMON_DATA = "commonData"; //$NON-NLS-1$	
	private final static String TAG_DATA_KEY = "dataKey"; //$NON-NLS-1$	
	private final static String TAG_DATA_DES = "dataDes"; //$NON-NLS-1$
	private final static String TAG_DATA_DEFAULT_VALUE= "dataDefaultValue"; //$NON-NLS-1$
	private final static String TAG_DATA_SENSITIVE = "sensitive"; //$NON-NLS-1$
	private final static String TAG_DATA_VALIDATION_CLASS = "validationClass"; //$NON-NLS-1$
	
	private static CommonUserDataExtParser instance = null;
	
	private Map keyCommonDataMap = new HashMap();
	private AgentJob[] profileJobs = null;
	private AgentJob[] allJobs = null;
	
	
	static {
		instance = new CommonUserDataExtParser();
	}
	
	/**
	 * Return the instance of the class
	 * 
	 * @return - The instance of the class
	 */
	public static CommonUserDataExtParser getInstance() {
		return instance;
	}
	
	/**
	 * Initialize common user data extension.
	 * 
	 * @param allJobsInOfferings            All the offerings included in the current installation.
	 * @param currentProfileJobsInOfferings All the offerings installed in the current profile.
	 */
	public void initializeCommonUserDataExtensions(AgentJob[] allJobsInOfferings, AgentJob[] currentProfileJobsInOfferings)
	{
		this.allJobs = allJobsInOfferings;
		this.profileJobs = currentProfileJobsInOfferings;
		// Each initialize call starts with a fresh map, so entries from an earlier run do not
		// carry over.
		this.keyCommonDataMap = new HashMap();
		createCommonUserDataGroup();
	}

	/**
	 * Initialize all common user data extensions.
	 * 
	 * @param allJobsInOfferings            All the offerings included in the current installation.
	 */
	public void initializeCommonUserDataExtensions(AgentJob[] allJobsInOfferings)
	{
		this.allJobs = allJobsInOfferings;
		this.profileJobs = null;
		this.keyCommonDataMap = new HashMap();
		createCommonUserDataGroup();
	}
	
	/**
	 * Reset the common user data extension parser.
	 */
	public void reset() {
		this.allJobs = null;
		this.profileJobs = null;
		// After reset, the key, default, description and validation queries throw until one of the
		// initialize methods is called again, because the map is null.
		this.keyCommonDataMap = null;
	}
	
	/**
	 * Extract offerings or fixes in an array of agent jobs.
	 * 
	 * @param jobArray - an array with agent job.
	 * 
	 * @return return an array with offering or fix.
	 */
	private IOfferingOrFix[] extractOfferingOrFixFromJob(AgentJob[] jobArray) 
	{
		List offeringList = new ArrayList();
		
		
		// Null or empty input gives an empty array. Jobs without an offering or fix are dropped.
		if (jobArray != null && jobArray.length > 0)
		{
			for (AgentJob element : jobArray )
			{
				IOfferingOrFix offeringOrFix = element.getOfferingOrFix();
				if (offeringOrFix != null) {
					offeringList.add(offeringOrFix);
				}
			}
		}
		
		return (IOfferingOrFix[]) offeringList.toArray(new IOfferingOrFix[offeringList.size()]);
	}
	
	/**
	 * Return all common data keys.
	 * 
	 * @return return all common data keys. 
	 */
	public String[] getCommonUserDataKeys ()
	{
		// Returns a fresh array in HashMap iteration order, which is not stable. An empty map
		// gives an empty array, never null.
		if (!keyCommonDataMap.isEmpty()) 
		{
			Set keySet = keyCommonDataMap.keySet();
			return (String[]) keySet.toArray(new String[keySet.size()]);
		}
		return new String[0];
	}
	
	/**
	 * Return the default value for the common data key.
	 * 
	 * @param commonDataKey the common data key to query
	 * 
	 * @return return the default value for the common data key. Returns empty String ("") if
	 * no default value is set, or commonDataKey does not exist.
	 */
	public String getCommonUserDataDefaultValue(String commonDataKey) 
	{
		// A null or unknown key gives "" rather than null.
		CommonUserData	cuData = (CommonUserData)keyCommonDataMap.get(commonDataKey);
		
		if (cuData != null)
		{
			return cuData.getCommonUserDataDefaultValue();
		}
		return ""; //$NON-NLS-1$
	}
	
	

	/**
	 * Return the description value for the common data key.
	 * 
	 * @param commonDataKey the common data key to query
	 * 
	 * @return return the description value for the common data key. Returns empty String ("") 
	 * if no description value is set, or commonDataKey does not exist.
	 */
	public String getCommonUserDataDescription(String commonDataKey) {
		CommonUserData cuData = (CommonUserData)keyCommonDataMap.get(commonDataKey);

		if (cuData != null) {
			return cuData.getCommonUserDataDes();
		}
		return ""; //$NON-NLS-1$
	}	
	
	/**
	 * Return the validation about the data.
	 * If one of the validations returns an error or Status.CANCEL, that status is returned immediately.
	 * If OK, Status.OK is returned. 
	 * Otherwise a single status with the combined severity and failure message is returned.
	 * 
	 * @param keyValuePair - Map of data keys and values.
	 * 
	 * @return return the validation status 
	 */
	public IStatus getCommonUserDataValidationStatus( Map keyValuePair ) {
		
		CicMultiStatus return_status = Statuses.ST.createMultiStatus();
	
		Set keySet = keyValuePair.keySet();

		Iterator it = keySet.iterator();
        while(it.hasNext()) {
            String key = (String)it.next();		
            // Keys with no registered common data are ignored. Each validator receives the whole
            // map, so it can inspect other keys as well.
            CommonUserData cuData = (CommonUserData)keyCommonDataMap.get(key);
            if (cuData != null) {
        		IStatus status = cuData.getValidationStatus(keyValuePair);
        		if (status != null) {
        			// An error or cancel from any key ends validation at once, and statuses
        			// already gathered are dropped. The order in which keys are checked is the
        			// order of the map's key set.
        			if (StatusUtil.isErrorOrCancel(status)) {
        				return status;
        			}
        			return_status.add(status);
        		}
            }
        }
        // Non-OK results that are neither error nor cancel, such as warnings, are merged into one
        // plain Status carrying the combined severity and failure message. If every result is OK,
        // the multi-status itself is returned.
        if (!return_status.isOK()) {
    		IStatus new_return_status = new Status(return_status.getSeverity(), return_status.getPlugin(), MultiStatusUtil.getFailureMessage(return_status));
    		return new_return_status;        	
        }
	
		return return_status;
	}
	 
	
	/**
	 * Common user data structure contains the following information:
	 *     - data key
	 *     - data description (optional)
	 *     - default value (optional)
	 *     - validator (optional)
	 */
	static class CommonUserData {
		
		private final String commonUserDataKey;
		private String commonUserDataDes = ""; //$NON-NLS-1$
		private String commonUserDataDefaultValue = ""; //$NON-NLS-1$
		private UserDataValidator commonUserDataValidator = null;
		
		/**
		 * Constructor of a common user data
		 * 
		 * @param dataKey        The data key
		 * @param dataDes        The data description
		 * @param dataDefault    The default value
		 * @param dataValidator  The data validator
		 */
		CommonUserData(String dataKey, String dataDes, String dataDefault, UserDataValidator dataValidator) {
			this.commonUserDataKey = dataKey;
			this.commonUserDataDes = dataDes;
			this.commonUserDataDefaultValue = dataDefault;
			this.commonUserDataValidator = dataValidator;
		}
		
		/**
		 * Return the key string of this common data
		 * 
		 * @return return the key string of this common data
		 */
		public String getCommonUserDataKey () { return commonUserDataKey; }

		/**
		 * Return the description string of this common data
		 * 
		 * @return return the description string of this common data
		 */		
		public String getCommonUserDataDes () { return commonUserDataDes; }

		/**
		 * Return the default value string of this common data
		 * 
		 * @return return the default value string of this common data
		 */				
		public String getCommonUserDataDefaultValue () { return commonUserDataDefaultValue; }
		
		/**
		 * Return the data validation status.
		 * 
		 * @param userDataMap  The map of user data
		 * 
		 * @return return the data validation status.
		 */
		public IStatus getValidationStatus(Map userDataMap)
		{
			IStatus status = Status.OK_STATUS;			
			
			// With no validator, or when the validator asks to skip, the result is OK. A
			// validator's own null result is passed on unchanged, and the caller ignores it.
			if (commonUserDataValidator == null)
				return status;
			
			if (commonUserDataValidator.shouldSkipValidation(userDataMap)) {
	    		return status; 
	    	}
			
			status = commonUserDataValidator.validateUserData(userDataMap);			
			return status;
		}
	}
	
	/**
	 * Populate all common user data group from common data extension point
	 * 	
	 */
	private void createCommonUserDataGroup() {
		// Find all common data extensions
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(ComIbmCicCommonCorePlugin.getPluginId(), TAG_COMMON_USER_DATA_EXTENSION);
		IExtension[] extensionDefs = extensionPoint.getExtensions();	
				
		// No contributions leaves the map empty, so every query then returns empty results.
		if (extensionDefs == null || extensionDefs.length == 0) {
			return;
		}
		
		// With no profile jobs, extensions are parsed once per profile group. Each group then
		// supplies its own profile for sensitive keys and its own jobs for validator adapters.
		if (this.profileJobs == null) // parse extension for all profiles
		{
			// Only used when profileJobs is null. In that case allJobs must be non-null for
			// grouping.
			Collection/*<AgentJob[]>*/ profileGroups = AgentUtil.groupByProfile(allJobs, false);

			for (Iterator it = profileGroups.iterator(); it.hasNext();) {
				AgentJob[] jobsInOneProfile = (AgentJob[])it.next();
				parseExtensions(extensionDefs, jobsInOneProfile);
			}
		} 
		else // parse extension for current profile.
		{
			parseExtensions(extensionDefs, profileJobs);
		}
		
	}
	
	
	/**
	 * Only parse system extension which has the contributor id has a install offering id
	 * 
	 * @param extensionDefs - The array of all extensions
	 * @param jobsInOneProfile - The agent jobs for this profile to filter common user data.
	 */
	private void parseExtensions(IExtension[] extensionDefs, AgentJob[] jobsInOneProfile) {
		List extensionsInJob = new ArrayList(extensionDefs.length);
		for (IExtension extDef: extensionDefs) {
			IContributor contributor = extDef.getContributor();
			String contributorName = contributor.getName();
			// This result depends only on jobsInOneProfile, yet it is rebuilt for every extension.
			// Hoisting it out of the loop would not change the outcome.
			IOfferingOrFix[] offerings = extractOfferingOrFixFromJob(jobsInOneProfile);
			// An extension counts only if its contributor id matches an agent bundle id in one of
			// this profile's offerings. The tests contributor is also accepted when no
			// current-profile jobs were given (null or empty).
			if (nameIsInOfferings(contributorName, offerings) || (contributorName.equals("com.ibm.cic.agent.core.tests") && (profileJobs == null || profileJobs.length == 0))) { //$NON-NLS-1$
				extensionsInJob.add(extDef);
			} 
		}
		
		if (extensionsInJob.isEmpty()) {
			return;
		}
		
		for (int i = 0; i < extensionsInJob.size(); i++) {
			IExtension extDef = (IExtension)extensionsInJob.get(i);
			parseDefinitions(extDef, jobsInOneProfile);
		}
		
	}
	
	private boolean nameIsInOfferings(String name, IOfferingOrFix[] offerings) {
		if (offerings == null || offerings.length == 0) {
			return false;
		}

		IOfferingOrFix[] offeringArray = offerings;
		int offeringCount = offerings.length;
		for (int i = 0; i < offeringCount; i++) {
			IOfferingOrFix offering = offeringArray[i];
			// Null entries and PEK offerings are skipped, so they never authorize an extension.
			if (offering == null || LicenseUtils.isPEKOffering(offering)) {
				continue;
			}
			List ius = offering.getInstallableUnits();
			for (int j = 0; j < ius.size(); j++) {
				IInstallableUnit iu = (IInstallableUnit) ius.get(j);
				// if this offering is an eclipse plugin feature
				if ("eclipse".equals(iu.getAdapterId())) { //$NON-NLS-1$
					Object adapterData = iu.getAdapterData();
					// An eclipse-adapter unit with other adapter data cannot list agent bundles
					// and is passed over.
					if (!(adapterData instanceof EclipseAdapterData)) {
						continue;
					}
					EclipseAdapterData eclipseAdapterData = (EclipseAdapterData) adapterData;
					Collection components = eclipseAdapterData.getDataElements();

					IEclipseData[] data = (IEclipseData[]) components.toArray(new IEclipseData[components.size()]);
					IEclipseData[] dataArray = data;
					int dataCount = data.length;
					for (int i1 = 0; i1 < dataCount; i1++) {
						IEclipseData compData = dataArray[i1];

						String dataKind = compData.getDataKind();
						if (EclipseAgentBundleData.getKind().equals(dataKind)) {
							EclipseAgentBundleData agentBundle = (EclipseAgentBundleData) compData;
							String abId = agentBundle.getId();
							if (name.equals(abId)) {
								return true;
							}
						}

					}
				}
			}
		}
		
		return false;
	}
	
	private void parseDefinitions(IExtension extDef, AgentJob[] jobsInOneProfile) {
		// get the contributed extensions
		IConfigurationElement[] extensions = extDef.getConfigurationElements();	
		
		if (extensions == null || extensions.length == 0) {
			return;
		}
		
		for (IConfigurationElement ele : extensions) {
			if (ele.getName().equals(TAG_COMMON_DATA)) {
				parseElement(ele, jobsInOneProfile);
			}
		}
	}
	
	private void parseElement(IConfigurationElement ele, final AgentJob[] jobsInOneProfile) {
    	final String dataKey = ele.getAttribute(TAG_DATA_KEY);
    	String dataDes = ele.getAttribute(TAG_DATA_DES);
    	String dataDefaultValue = ele.getAttribute(TAG_DATA_DEFAULT_VALUE);
    	// A missing attribute gives null, and Boolean.valueOf(null) is false. Only the text "true"
    	// in any letter case marks the key sensitive.
    	boolean sensitive = Boolean.valueOf(ele.getAttribute(TAG_DATA_SENSITIVE)).booleanValue();
    	String validatorClass = ele.getAttribute(TAG_DATA_VALIDATION_CLASS);
    	
    	// An element without a usable key is skipped completely, so its sensitive flag is never
    	// applied to the profile.
    	if (dataKey == null || dataKey.trim().length() == 0) {
    		return ;
    	}
    	
    	if (dataDes == null) {
    		dataDes = ""; //$NON-NLS-1$
    	}
    	if (dataDefaultValue == null) {
    		dataDefaultValue = ""; //$NON-NLS-1$
    	}
    	
    	// Every job in jobsInOneProfile is taken to share one profile, so the first job's profile
    	// stands for all of them. The array must be non-empty, or this line throws.
    	final Profile profile = jobsInOneProfile[0].getProfile();
		
    	if (sensitive) {
			profile.setSensitiveUserData(dataKey);
		}
    	
    	UserDataValidator validator = null;
		try
		{
			if (validatorClass != null && validatorClass.trim().length() > 0) {
				Object obj = ele.createExecutableExtension(TAG_DATA_VALIDATION_CLASS);
				if (obj instanceof UserDataValidator) {
					validator = (UserDataValidator)obj;
				}
				else
				{
					// Thrown only to reach the catch below, so a wrong validator class is logged
					// and the key is still registered, just without a validator.
					throw new CoreException(new Status(IStatus.ERROR, ele.getNamespaceIdentifier(), 0, "class specified by common user data validation must be an instance of UserDataValidator", null)); //$NON-NLS-1$
				}
				final UserDataValidator myValidator = validator;
				// The adapter lets the validator reach the agent, this profile's jobs, or panel
				// data built from all jobs plus this profile's jobs. Any other adapter type gets
				// null.
				myValidator.init( new IAdaptable() {

					@SuppressWarnings("unchecked")
					public Object getAdapter(Class adapter) {
						if (IAgent.class.equals(adapter)) {
							return Agent.getInstance();
						}
						else if (IAgentJob[].class.equals(adapter)) {
							return jobsInOneProfile;
						}
						else if (ICustomPanelData.class.equals(adapter)) {
							return new CustomPanelData(allJobs, jobsInOneProfile);
						}
						return null;
					}
					
				});
			}
			
		} catch (CoreException e) {
			Agent.getLogger().error(e);
		}
	
		// The entry is stored even when the validator could not be created, since the catch only
		// logs. In that case the key still has its description and default value but is never
		// validated.
		CommonUserData cuData = new CommonUserData(dataKey, dataDes, dataDefaultValue, validator);
		// Keys are global across profiles and extensions. A later commonData element with the same
		// dataKey replaces the earlier entry, so the last one parsed wins.
		keyCommonDataMap.put(dataKey, cuData);
	}
	
}
