package com.ibm.cic.ant.response;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;
import org.osgi.framework.Version;

/**
 * Mirrors the install response file element.
 * <install mode="custom" 
 *  uninstallModifyOnly="false" 
 *  offeringId="com.ibm.eclipse.sdk" 
 *  version="3.0.2v20050926_04rc5132" 
 *  >
 *  ...
 *  </install>
 */
public class Install extends DataType {
	
	private String fMode;
	private String fId;
	private String fVersion;
	private String fProfileId;
	private ArrayList fProfileData;
	private File fInstallLocation;
	
	/**
	 * Licenses are accepted unless the build file sets acceptLicenses to false.
	 */
	private boolean fAcceptLic = true;
	
	private ArrayList /*<Exclude>*/ fExcludes;

	public static final String MODE_FULL = "full"; //$NON-NLS-1$
	public static final String MODE_DEFAULT = "default"; //$NON-NLS-1$
	public static final String MODE_CUSTOM = "custom"; //$NON-NLS-1$
	
	/**
	 * Create a new Install element.
	 * <p>
	 *  Usage:
	 *  <pre>
	 * &lt;install 
	 *  mode="" 
	 *  version=""
	 *  packageId=""
	 * /&gt;
	 * </pre>
	 * </p>
	 */
	public Install() {
		fProfileData = new ArrayList();
		fExcludes = new ArrayList();
	}

	/**
	 * @param mode The fMode to set.
	 */
	public void setMode(String mode) {
		fMode = mode;
	}
	
	public void setPackageId(String id) {
		fId = id;
	}
	
	public void setVersion(String version) {
		fVersion = version;
	}
	
	/**
	 * Validate the input.
	 * @return
	 */
	public boolean validate() {
		// Mode must be full, default or custom; a missing mode is set to default here as a side
		// effect.
		if (fMode != null) {
			if (fMode.equals(MODE_FULL)) {
			} else if (fMode.equals(MODE_DEFAULT)) {
			} else if (fMode.equals(MODE_CUSTOM)) {
			} else {
				getProject().log("The mode parameter must be one of custom, default, full", Project.MSG_ERR); //$NON-NLS-1$
				return false;
			}
		} else {
			getProject().log("No mode specified.  Using default.", Project.MSG_INFO); //$NON-NLS-1$
			fMode = MODE_DEFAULT;
		}
		
		if (fId == null) {
			getProject().log("No package Id was specified for the install element.", Project.MSG_ERR); //$NON-NLS-1$
			return false;
		} 
		
		if (fVersion == null) {
			getProject().log("No version was specified.  The latest version will be used.", Project.MSG_INFO); //$NON-NLS-1$
		} else {
			try {
				// The version is parsed only to check it; it is stored as the original string.
				new Version(fVersion);
			} catch (IllegalArgumentException e) {
				getProject().log("The version parameter was malformed.", Project.MSG_ERR); //$NON-NLS-1$
				return false;
			}
		}
		
		// Profile data requires both a profileId and an install location, and every pair must have
		// a name and a value.
		if (hasProfileData()) {
			if (fProfileId == null) {
				log("You must provide a profileId if you set profileData.", Project.MSG_ERR); //$NON-NLS-1$
				return false;
			}
			if (fInstallLocation == null) {
				log("You must provide an install if you set profileData.", Project.MSG_ERR); //$NON-NLS-1$
				return false;
			}
			
			Iterator iter = fProfileData.iterator();
			while (iter.hasNext()) {
				NVPair pair = (NVPair) iter.next();
				if (pair.getName() == null) {
					log("ProfileData element is missing the name parameter."); //$NON-NLS-1$
					return false;
				}
				
				if (pair.getValue() == null) {
					log("ProfileData element is missing the value parameter."); //$NON-NLS-1$
					return false;
				}
			}
		}
		
		// The Exclude objects are swapped for their id strings, so fExcludes holds ids after
		// validate.
		ArrayList /*<String>*/ ids = new ArrayList(fExcludes.size());
		Iterator iter = fExcludes.iterator();
		while (iter.hasNext()) {
			Exclude e = (Exclude)iter.next();
			ids.add(e.getId());
		}
		fExcludes.clear();
		fExcludes = ids;
		
		
		return true;
	}
	
	/**
	 * @return Returns the fMode.
	 */
	public String getMode() {
		return fMode;
	}
	
	/**
	 * @return Returns the fId.
	 */
	public String getId() {
		return fId;
	}
	
	/**
	 * @return Returns the fVersion.
	 */
	public String getVersion() {
		return fVersion;
	}
	
	
	/**
	 * Should the licenses be accepted?
	 * @param value
	 */
	public void setAcceptLicenses(boolean value) {
		fAcceptLic = value;
	}
	
	/**
	 * Should the install accept the licenses.
	 * 
	 * @return
	 */
	public boolean getAcceptLicenses() {
		return fAcceptLic;
	}
	
	/**
	 * Set the id for the profile that will be created.
	 * @param value
	 */
	public void setProfileId(String value) {
		fProfileId = value;
	}
	
	/**
	 * Get the id that will be used for the profile that will be created.
	 * @return
	 */
	public String getProfileId() {
		return fProfileId;
	}
	
	/**
	 * Where to install to
	 * @param f
	 */
	public void setInstallLocation(File f) {
		fInstallLocation = f;
	}
	
	public void addProfileData(NVPair data) {
		fProfileData.add(data);
	}
	
	public File getInstallLocation() {
		return fInstallLocation;
	}
	
	/**
	 * Returns a new array each time; changing it does not change the stored profile data.
	 */
	public NVPair[] getProfileData() {
		NVPair[] ret = new NVPair[fProfileData.size()];
		ret= (NVPair[]) fProfileData.toArray(ret);
		return ret;
	}
	
	public boolean hasProfileData() {
		if (fProfileData.size() > 0) {
			return true;
		}
		return false;
	}
	
	
	public void addExclude(Exclude ex) {
		fExcludes.add(ex);
	}
	
	/**
	 * The check matches id strings, so it works only after validate has converted the excludes;
	 * before that it returns false.
	 */
	public boolean isExcluded(String featureId){
		return fExcludes.contains(featureId);
	}
	
}
