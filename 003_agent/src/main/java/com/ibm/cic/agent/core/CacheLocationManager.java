package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.PlatformUtils;

import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Singleton class to manage all activities related to eclipseCache location
 *
 */
public class CacheLocationManager {
	/**
	 * key for pulling eclipse cache location from properties file 
	 */
	public static final String COMMON_CACHE_LOCATION = "com.ibm.cic.common.core.preferences.eclipseCache"; //$NON-NLS-1$
	private String portableCacheLocation = "";//$NON-NLS-1$
	private static CacheLocationManager m_instance;
	
	/**
	 * @return instance
	 */
	public static CacheLocationManager getInstance(){
		// Lazy creation is not synchronized.
		if(m_instance == null){
			m_instance = new CacheLocationManager();
		}
		return m_instance;
	}
	
	private boolean m_settingCacheLocationByPreference = false;

	/**
	 * @param a_cacheLocation
	 */
	public void setCacheLocation(String a_cacheLocation) {
		// Clean and temporary modes may change the location even when profiles are installed.
		if (!(Agent.getInstance().isCleanMode() || Agent.getInstance().isTemporaryMode()) && !isCacheLocationChangeable()) {
			throw new IllegalArgumentException(NLS.bind(Messages.Agent_Cache_Location_Not_Changeable, getCacheLocation(), a_cacheLocation));
		}
		// In portable mode the location is kept only in memory and is never written to the install
		// registry.
		if (CicCommonSettings.isPortable()) {
			portableCacheLocation = a_cacheLocation;
		} else if (isCacheLocationChangeable()) {
			InstallRegistry.getInstance().setCacheLocation(a_cacheLocation);
		}
	}

	/**
	 * @return cache location
	 */
	public String getCacheLocation() {
		if(CicCommonSettings.isPortable()){
			return portableCacheLocation;
		}
		String return_value = InstallRegistry.getInstance().getCacheLocation();
		if (return_value == null)
			return_value = ""; //$NON-NLS-1$
		return return_value;
	}
	
	/**
	 * @return true, false
	 */
	public boolean isSettingCacheLocationByPreference() {
		return m_settingCacheLocationByPreference;
	}

	/**
	 * @param a_settingCacheLocationByPreference
	 */
	public void setSettingCacheLocationByPreference(boolean a_settingCacheLocationByPreference) {
		this.m_settingCacheLocationByPreference = a_settingCacheLocationByPreference;
	}

	/**
	 * @return false if any registered profile that is not empty, not the agent, license or portable profile
	 * exists while not running portable; otherwise true.
	 */
	public boolean isCacheLocationChangeable() {
		InstallRegistry ir = InstallRegistry.getInstance();
		for (Iterator iter = ir.getProfileInstallRegistries().iterator(); iter.hasNext();) {
			InstallRegistry.ProfileInstallRegistry registry = (InstallRegistry.ProfileInstallRegistry) iter.next();
			// The portable check does not depend on the registry, so in portable mode this method
			// always returns true.
			if (!registry.isEmpty() && !registry.isAgentProfile() && !registry.isLicenseProfile() && !registry.isPortableProfile() && !CicCommonSettings.isPortable()) {
				return false;
			}
		}
		return true;
	}
			
	/**
	 * Calculates the default cache location for the given jobs.  No search is peformed to find a cache location that all 
	 * offerings can use.  Instead, the default shared location of the offering with the smallest allowed cache
	 * location length is selected, with variables substituted.
	 * 
	 * @param jobs
	 * @return null if no default location can be determined, otherwise a cache location taken from the offering
	 * with the smallest allowed cache length.
	 * @throws AbstractVariableSubstitution.VariableSubstitutionException
	 */
	public String calculateDefaultCacheLocation(List jobs) throws AbstractVariableSubstitution.VariableSubstitutionException {
		String return_value = null;
		// Starting value chosen above any real limit so the first offering always sets the
		// location.
		int smallestAllowedCacheLocationLen = 100000; // paranoid length
		for(Iterator I = jobs.iterator();I.hasNext();){
			AgentJob job = (AgentJob)I.next();
			IOffering offering = job.getOffering();
			if(offering!=null && !Agent.isExtensionOffering(offering)){
				int maxAllowed = PlatformUtils.getMaxCacheLocationLengthForOffering(offering);
				// Strict comparison: on a tie, the earlier job's location is kept.
				if (smallestAllowedCacheLocationLen > maxAllowed) {
					smallestAllowedCacheLocationLen = maxAllowed;
					return_value = PlatformUtils.getDefaultSharedLocation(offering);
				}
			}
			// Substitution is redone for every later job, each time using that job's profile, so
			// the result can be substituted more than once.
			if (return_value != null) {
				boolean for64bit = BitModeUtils.jobsSupport64bits(jobs) && !BitModeUtils.jobsDefaultProfileIs32bit(jobs);
				SubstitutionOperation sub=new SubstitutionOperation(job.getProfile().getRootContext(),for64bit);
	            return_value = sub.performVariableSubstitutions(return_value, AbstractVariableSubstitution.AllowAbsolutePath.TRUE);
	        }
		}
		return return_value;	
	}	
	
	/**
	 * compute the proper cache location for the current list of jobs
	 * 
	 * Rule 1:
	 * If the location was set by preference, that location is used; otherwise a default
	 * location is calculated from the jobs.
	 * 
	 * Rule 2:
	 * When the cache location cannot be changed (due to some packages being installed),
	 * the persisted cache location is used.
	 *    
	 */
	public String getEclipseCacheLocation(List jobs) throws AbstractVariableSubstitution.VariableSubstitutionException {		
		String eclipseCacheLocation = null;
		if (isCacheLocationChangeable() ) { //Rule 2
			if (isSettingCacheLocationByPreference()) { //Rule 1 
				eclipseCacheLocation = getCacheLocation();
			} else {
				eclipseCacheLocation = calculateDefaultCacheLocation(jobs);
			}
		}
		// Also reached when no job supplies a default, so a non-changeable location always comes
		// from the registry.
		if (eclipseCacheLocation == null) {
			// Fall back to the persisted cache location.
			eclipseCacheLocation = getCacheLocation();			
		} 
		return eclipseCacheLocation;		
	}
}
