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
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.UserDataValidator;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.ExceptionUtil;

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
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Offering user data extension parser
 * 
 * Example extension: 
<code>
<extension point="com.ibm.cic.common.core.offeringUserData">
 <offeringBinding
   offeringId="test_offering_id_1"
   offeringVersionRange="0.0.0 - 1.999.0">
        <offeringData 
            dataKey="test_key_1"
            dataDes="test_des_1"
            dataDefaultValue="test_value_1"
            sensitive="false"
            validationClass="com.ibm.ahm.test.common.core.validator.TestUserDataValidatorClass"/>
      </offeringBinding>
      
      <offeringBinding
            offeringId="test_offering_id_2"
            offeringVersionRange="1.999.0 - 3.0.0">
        <offeringData 
            dataKey="test_key_2"
            dataDes="test_des_2"
            dataDefaultValue="test_value_2"
            sensitive="true"
            validationClass="com.ibm.ahm.test.common.core.validator.TestUserDataValidatorClass"/>
      </offeringBinding>
      
      <offeringBinding
            offeringId="test_offering_id_3"
            offeringVersionRange="0.0.0 - 1.0.0">
        <offeringData 
            dataKey="test_key_3"
            dataDes="test_des_3"
            dataDefaultValue="test_value_3"
            sensitive="true"
            validationClass="com.ibm.ahm.test.common.core.validator.TestUserDataValidatorClass"/>
      </offeringBinding>
   </extension>
</code>
 * 
 * One offering can have many <code>offeringData</code> tag, like: 
 * 
 * <code>
      <offeringBinding
            offeringId="test_offering_id_3"
            offeringVersionRange="0.0.0 - 1.0.0">
        <offeringData 
            dataKey="test_key_3"
            dataDes="test_des_3"
            dataDefaultValue="test_value_3"
            sensitive="true"
            validationClass="com.ibm.ahm.test.common.core.validator.TestUserDataValidatorClass"/>
        <offeringData 
            dataKey="test_key_4"
            dataDes="test_des_4"
            dataDefaultValue="test_value_4"
            sensitive="true"
            validationClass="com.ibm.ahm.test.common.core.validator.TestUserDataValidatorClass"/>
      </offeringBinding>
 * </code>
 * 
 */
public class OfferingUserDataExtParser {
	// extension ID for offering user data
	private static final String TAG_OFFERING_USER_DATA_EXTENSION = "offeringUserData";
	// offering data tag
	private static final String TAG_OFFERING_DATA = "offeringData";
	private static final String TAG_DATA_KEY = "dataKey";
	private static final String TAG_DATA_DES = "dataDes";
	private static final String TAG_DATA_DEFAULT_VALUE = "dataDefaultValue";
	private static final String TAG_DATA_SENSITIVE = "sensitive";
	private static final String TAG_DATA_VALIDATION_CLASS = "validationClass";

	// extension tag name
	private static final String TAG_OFFERING_BINDING = "offeringBinding";

	// extension attribute name
	private static final String TAG_OFFERING_ID = "offeringId";
	private static final String TAG_OFFERING_VERSION_RANGE = "offeringVersionRange";

	// singleton
	private static OfferingUserDataExtParser instance = null;
	/*
	 * the Map contains all the offerings' user data key/data pair information
	 */
	private Map offeringToDataMap = new HashMap();

	private AgentJob[] profileJobs = null; //small range
	// global table of all jobs so we know which offerings are installed
	private AgentJob[] allJobs = null;

	static {
		// The single instance is created eagerly when the class loads. Callers must initialize it
		// before asking for data.
		instance = new OfferingUserDataExtParser();
	}
	
	public static OfferingUserDataExtParser getInstance() {
		return instance;
	}

	/**
	 * This parser needs the installed jobs for the extension
	 * offeringUserData, if there's any ext. installed
	 * 
	 * @param alljobs
	 * @param profileJobs
	 */
	public void initializeOfferingUserDataExtensions(AgentJob[] alljobs, AgentJob[] profileJobs) {
		this.profileJobs = profileJobs;
		this.allJobs = alljobs;
		// A fresh map is built on each initialization, so data from an earlier initialization does
		// not carry over.
		offeringToDataMap = new HashMap();
		// Parsing reads profileJobs and allJobs, so both fields are assigned above before this
		// call.
		createOfferingUserDataGroup(); // this method consumes the jobs as well. The global job array that contains the jobs MUST be set before calling this method.
	}

	/**
	 *  Initializes the parser from all jobs only; the jobs are grouped
	 *  by profile when parsing.
	 *  
	 * @param alljobs
	 */
	public void initializeOfferingUserDataExtensions(AgentJob[] alljobs) {
		this.allJobs = alljobs;
		// Clearing profileJobs selects the per-profile full search in createOfferingUserDataGroup.
		this.profileJobs = null;
		offeringToDataMap = new HashMap();
		createOfferingUserDataGroup(); // this method consumes the jobs as well. The global job array that contains the jobs MUST be set before calling this method.
	}

	public void reset() {
		this.allJobs = null;
		this.profileJobs = null;
		this.offeringToDataMap = null;
	}
	private IOfferingOrFix[] extractOfferingOrFixFromJob(AgentJob[] jobArray) {
		List offeringList = new ArrayList();
		if (jobArray != null && jobArray.length > 0) {
			for (AgentJob element : jobArray) {
				IOfferingOrFix offeringOrFix = element.getOfferingOrFix();
				if (offeringOrFix != null) {
					offeringList.add(offeringOrFix);
				}
			}
		}

		// Jobs without an offering or fix are left out. A null or empty array gives an empty
		// result.
		return (IOfferingOrFix[]) offeringList.toArray(new IOfferingOrFix[offeringList.size()]);
	}

	/**
	 * Get All User Data Keys
	 * 
	 * @param offeringOrFix
	 * @return String[]
	 */
	public String[] getOfferingUserDataKeys(IOfferingOrFix offeringOrFix) {
		// An unknown offering, or one with no entries, gives an empty array. Key order follows the
		// HashMap and is not defined.
		Map keyToOfferingDataMap = (Map) offeringToDataMap.get(offeringOrFix);
		if (keyToOfferingDataMap == null || keyToOfferingDataMap.isEmpty()) {
			return new String[0];
		}
		Set keySet = keyToOfferingDataMap.keySet();
		return (String[]) keySet.toArray(new String[keySet.size()]);
	}

	/**
	 * Get User Data Default Value
	 * 
	 * @param offeringOrFix
	 * @param key
	 * @return String
	 */
	public String getOfferingUserDataDefaultValue(IOfferingOrFix offeringOrFix, String key) {
		Map keyToOfferingDataMap = (Map) offeringToDataMap.get(offeringOrFix);
		if (keyToOfferingDataMap == null || keyToOfferingDataMap.isEmpty()) {
			// Missing offerings and missing keys both give an empty string, not null.
			return "";
		}
		OfferingUserData data = (OfferingUserData) keyToOfferingDataMap.get(key);
		if (data != null) {
			return data.getOfferingUserDataDefaultValue();
		}
		return "";
	}

	/**
	 * Get User Data Description
	 * 
	 * @param offeringOrFix
	 * @param key
	 * @return String
	 */
	public String getOfferingUserDataDescription(IOfferingOrFix offeringOrFix, String key) {
		Map keyToOfferingDataMap = (Map) offeringToDataMap.get(offeringOrFix);
		if (keyToOfferingDataMap == null || keyToOfferingDataMap.isEmpty()) {
			// Same empty-string fallback as the default value getter.
			return "";
		}
		OfferingUserData data = (OfferingUserData) keyToOfferingDataMap.get(key);
		if (data != null) {
			return data.getOfferingUserDataDes();
		}
		return "";
	}

	public IStatus getOfferingUserDataValidationStatus(IOfferingOrFix offeringOrFix,
			Map keyValuePair) {
		// With no definitions for the offering, this status is returned unchanged and is OK.
		CicMultiStatus return_status = Statuses.ST.createMultiStatus();

		Map keyToOfferingDataMap = (Map) offeringToDataMap.get(offeringOrFix);

		if (keyToOfferingDataMap == null || keyToOfferingDataMap.isEmpty()) {
			return return_status;
		}

		// Only keys the caller passes in are validated. Supplied keys with no definition are
		// ignored, and defined keys missing from keyValuePair are not checked at all. Each
		// validator gets the whole map, so it can look at other keys too.
		Set keySet = keyValuePair.keySet();
		for (Iterator it = keySet.iterator(); it.hasNext();) {
			String key = (String) it.next();
			OfferingUserData data = (OfferingUserData) keyToOfferingDataMap.get(key);
			if (data != null) {
				IStatus status = data.getValidationStatus(keyValuePair);

				if (status != null) {
					if (StatusUtil.isErrorOrCancel(status)) {
						// The first error or cancel status is returned by itself. Warnings and
						// infos gathered from earlier keys are dropped, and later keys are not
						// validated.
						return status;
					}
						
					return_status.add(status);
				}
			}
		}
		
		// A non-OK multi-status is flattened into one plain Status that carries the combined
		// failure message. Callers get a single message instead of the child statuses, at the
		// multi-status severity.
		if(!return_status.isOK()){
			IStatus new_return_status;
			new_return_status=new Status(return_status.getSeverity(),
					return_status.getPlugin(),
					MultiStatusUtil.getFailureMessage(return_status));
			return new_return_status;
		}
		return return_status;
	}

	/**
	 * Get all the offeringToDataMap information from parsing
	 * OfferingUserData extension point and installed
	 * offering/fix information.
	 */
	private void createOfferingUserDataGroup() {
		IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint(
				ComIbmCicCommonCorePlugin.getPluginId(), TAG_OFFERING_USER_DATA_EXTENSION).getExtensions();
		// With no extensions, the map stays empty and every getter returns empty values.
		if (extensions == null || extensions.length == 0) {
			return;
		}
		// With profile jobs set, only that one group is searched. Otherwise all jobs are split by
		// profile, and each extension is applied to every profile separately.
		if (profileJobs != null) { // small range search
			parseExtensions(extensions, profileJobs);
		} else { // full range search
			Collection<AgentJob[]> jobArrays = AgentUtil.groupByProfile(allJobs, false); //not reverse
			for (AgentJob[] jobsInOneProfile : jobArrays) {
				parseExtensions(extensions, jobsInOneProfile);
			}
		}
	}
	
	private void parseExtensions(IExtension[] extensions, AgentJob[] jobsInOneProfile) {
		for (IExtension extension : extensions) {
			parseDefinitions(extension, jobsInOneProfile);
		}
	}

	/**
	 * Check if the offeringVersion is within the offeringVersionRange
	 * 
	 * @param offeringVersion
	 * @param versionRange
	 * @return true: when the offeringVersion is included within the
	 *         versionRange
	 *         false: otherwise
	 */
	private boolean inRange(Version offeringVersion, String versionRange) {
		try {
			// A range string that cannot be parsed counts as not included, so the binding is
			// silently ignored apart from the debug log.
			VersionRange offeringVersionRange = new VersionRange(versionRange);
			return offeringVersionRange.isIncluded(offeringVersion);
		} catch (IllegalArgumentException iae) {
			ExceptionUtil.debugLogToReview(iae);
			return false;
		}
	}

	/**
	 * Compare the installed offering/fix list with the user data extension
	 * definition to get selected valid offering
	 * 
	 * @param offeringId
	 * @param offeringVersionRange
	 * @return the matching offering or fix, or null if none matches
	 */
	private IOfferingOrFix getSelectedOffering(String offeringId, String offeringVersionRange, AgentJob[] jobsInOneProfile) {
		IOfferingOrFix[] offerings = extractOfferingOrFixFromJob(jobsInOneProfile);

		for (IOfferingOrFix offering : offerings) {
			if (offering == null) {
				continue;
			}
			// Only the first installed offering that matches both id and range is bound. Other
			// matches in the same profile get no data from this binding.
			if (offering.getIdentity().getId().equals(offeringId) &&
					inRange(offering.getVersion(), offeringVersionRange)) {
				return offering;
			}
		}
		return null;
	}

	/**
	 * parse each definition
	 * 
	 * @param extension
	 */
	private void parseDefinitions(IExtension extension, AgentJob[] jobsInOneProfile) {
		IConfigurationElement[] elements = extension.getConfigurationElements();
		if (elements == null || elements.length <= 0) {
			return;
		}

		for (IConfigurationElement element : elements) {
			// Elements with other names are ignored.
			if (element.getName().equals(TAG_OFFERING_BINDING)) {
				final String offeringId = element.getAttribute(TAG_OFFERING_ID);
				final String offeringVersionRange = element.getAttribute(TAG_OFFERING_VERSION_RANGE);

				IOfferingOrFix selectedOffering = getSelectedOffering(offeringId, offeringVersionRange, jobsInOneProfile);

				if (selectedOffering != null) {
					IConfigurationElement[] userDataElements = element.getChildren(TAG_OFFERING_DATA);

					// A binding without offeringData children adds nothing.
					if (userDataElements == null || userDataElements.length <= 0) {
						continue;
					}

					for (IConfigurationElement userDataElement : userDataElements) {
						parseElement(selectedOffering, userDataElement, jobsInOneProfile);
					}
				} else {
					continue;
				}
			}
		}
	}

	private void parseElement(IOfferingOrFix offering, IConfigurationElement element, final AgentJob[] jobsInOneProfile) {
		String dataKey = element.getAttribute(TAG_DATA_KEY);
		String dataDes = element.getAttribute(TAG_DATA_DES);
		String dataDefaultValue = element.getAttribute(TAG_DATA_DEFAULT_VALUE);
		// Boolean.valueOf gives true only for "true" in any letter case. A missing or other
		// attribute value means not sensitive.
		boolean sensitive = Boolean.valueOf(element.getAttribute(TAG_DATA_SENSITIVE));
		String validatorClass = element.getAttribute(TAG_DATA_VALIDATION_CLASS);

		// An entry without a usable key is skipped entirely. It is not marked sensitive and gets
		// no validator.
		if (dataKey == null || dataKey.trim().length() == 0) {
			return;
		}
		// Missing description and default value become empty strings, so the getters never return
		// null for stored entries.
		if (dataDes == null) {
			dataDes = "";
		}
		if (dataDefaultValue == null) {
			dataDefaultValue = "";
		}

		// Index 0 always exists here. parseElement is reached only after getSelectedOffering found
		// a match among these jobs, so the array is non-empty. All jobs in the array are taken to
		// share one profile: groupByProfile builds the groups in the full-range path, and the
		// caller supplies the array in the small-range path.
		Profile profile = jobsInOneProfile[0].getProfile();
		
		// if this userData is sensitive, we should set it to be sensitive
		if (sensitive) {
			// Sensitivity is recorded on the profile, keyed by the data key and the offering id,
			// before the validator is created. It stays in place even if validator creation fails.
			profile.setSensitiveUserData(dataKey, offering.getIdentity().getId());
		}
		
		UserDataValidator validator = null;
		try {
			if (validatorClass != null && validatorClass.trim().length() > 0) {
				// A new validator instance is created for every offeringData element and every
				// profile group that matches.
				Object obj = element.createExecutableExtension(TAG_DATA_VALIDATION_CLASS);
				if (!(obj instanceof UserDataValidator)) {
					throw new CoreException(new Status(IStatus.ERROR, element.getNamespaceIdentifier(), 0,
							"class specified by offering user data validation must be an instance of UserDataValidator", //$NON-NLS-1$
							null));
				}
				validator = (UserDataValidator) obj;
				// The validator reaches the agent, this profile's jobs and the panel data only
				// through adapter lookup by class type. Any other type yields null.
				validator.init(new IAdaptable() { //use the class type as object key. always implicit type, so don't expose it
					public Object getAdapter(Class adapter) {
						if (IAgent.class.equals(adapter)) {
							return Agent.getInstance();
						}
						if (IAgentJob[].class.equals(adapter)) {
							return jobsInOneProfile;
						}
						if(ICustomPanelData.class.equals(adapter)) {
							return new CustomPanelData(allJobs, jobsInOneProfile);
						}
						return null;
					}
				});
			}
		} catch (CoreException e) {
			// A validator that fails to load or has the wrong type is only logged. The data is
			// still stored with a null validator, which getValidationStatus treats as OK.
			Agent.getLogger().error(e);
		}
		
		// store the validator itself so validation can run later
		OfferingUserData data = new OfferingUserData(offering, dataKey, dataDes, dataDefaultValue, validator);

		// Entries are grouped per IOfferingOrFix instance, so lookups depend on that type's
		// equals/hashCode. The getters must be passed the same offering objects that the jobs
		// held.
		Map keyToUserDataMap = (Map) offeringToDataMap.get(offering);
		if (keyToUserDataMap == null) {
			keyToUserDataMap = new HashMap();
			offeringToDataMap.put(offering, keyToUserDataMap);
		}

		// A repeated dataKey for the same offering replaces the earlier entry. This holds across
		// bindings and extensions, so the one parsed last wins.
		keyToUserDataMap.put(data.getOfferingUserDataKey(), data);
	}

	static class OfferingUserData {

		private final IOfferingOrFix offeringOrFix;
		private final String offeringDataKey;
		private String offeringDataDes = "";
		private String offeringDataDefaultValue = "";

		private UserDataValidator offeringDataValidator = null;

		OfferingUserData(IOfferingOrFix offering, String key, String des, String defaultValue,
				UserDataValidator validator) {
			this.offeringOrFix = offering;
			this.offeringDataKey = key;
			this.offeringDataDes = des;
			this.offeringDataDefaultValue = defaultValue;
			this.offeringDataValidator = validator;
		}

		public IOfferingOrFix getOfferingOrFix() {
			return offeringOrFix;
		}

		public String getOfferingUserDataKey() {
			return offeringDataKey;
		}

		public String getOfferingUserDataDes() {
			return offeringDataDes;
		}

		public String getOfferingUserDataDefaultValue() {
			return offeringDataDefaultValue;
		}
		
		public IStatus getValidationStatus(Map nameValuePair){
			 
			//if no validator, treat as OK
			if(offeringDataValidator==null){
				return Status.OK_STATUS;
			}
			// The validator may decide to skip based on the submitted values. That is also
			// reported as OK.
			if(offeringDataValidator.shouldSkipValidation(nameValuePair)) {
				return Status.OK_STATUS;
			}

			return offeringDataValidator.validateUserData(nameValuePair);
			
		}
	}

}
