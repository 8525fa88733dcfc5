package com.ibm.cic.dev.core.metadata.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IDOMReader;
import com.ibm.cic.dev.core.model.IDOMSerializable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Handles persisting and loading of an eclipse location
 */
public class EclipseLocationPersistence implements IDOMSerializable, IDOMReader {
	private static final String TRUE = "true"; //$NON-NLS-1$
	
	private static final String TAG = "EclipseInstall"; //$NON-NLS-1$
	
	private static final String ATTR_ATRIFACTS = "artifacts"; //$NON-NLS-1$
	private static final String ATTR_PATH = "path";
	private static final String ATTR_APP_ID = "rcpId";
	private static final String ATTR_APP_VER = "rcpVer";
	private static final String ATTR_LAUNCHER = "launcher";
	
	private static final String TAG_ICON = "launcherIcon";
	private static final String ATTR_OS = "os";
	
	/**
	 * Defaults to a self-contained installation unless a constructor or read() says otherwise.
	 */
	private boolean fArtifacts = true;
	
	private String fPath;
	private String fAppId;
	private String fAppVer;
	private String fLauncher;
	private Map fIcons = new HashMap();
	
	/**
	 * Default persistence for eclipse location
	 */
	public EclipseLocationPersistence() {
		fArtifacts = true; 
	}
	
	/**
	 * @param file unqualified path to the folder
	 */
	public EclipseLocationPersistence(String file) {
		fArtifacts = true; //default to a self-contained installation
		fPath = file;
	}
	
	/**
	 * @param file unqualified path to the folder
	 * @param doArtifacts true if you want to create a self contained metadata location
	 */
	public EclipseLocationPersistence(String file, boolean doArtifacts) {
		fPath = file;
		fArtifacts = doArtifacts;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IDOMSerializable#toElement(org.w3c.dom.Document)
	 */
	public Element toElement(Document document) {
		Element el = document.createElement(TAG);
		el.setAttribute(ATTR_PATH, fPath);
		el.setAttribute(ATTR_ATRIFACTS, String.valueOf(fArtifacts));
		if(fAppId != null) {
			el.setAttribute(ATTR_APP_ID, fAppId);
		}
		if (fAppVer != null) {
			el.setAttribute(ATTR_APP_VER, fAppVer);
		}
		if(fLauncher != null) {
			el.setAttribute(ATTR_LAUNCHER, fLauncher);
		}
		
		if(fIcons != null) {
			for(Iterator iter = fIcons.keySet().iterator(); iter.hasNext();) {
				String os = (String)iter.next();
				String val = (String)fIcons.get(os); 
				// Icons with null or empty paths are not written, so they are lost after a save
				// and reload.
				if(val != null && val.length() > 0) {
					Element ico	= document.createElement(TAG_ICON);
					ico.setAttribute(ATTR_OS, os);
					ico.setAttribute(ATTR_PATH, val);
					el.appendChild(ico);
				}
			}
		}
		
		return el;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IDOMReader#read(org.w3c.dom.Element)
	 */
	public IStatus[] read(Element element) {
		// Returns no statuses when the element is valid, and one error when its tag is not
		// EclipseInstall.
		MultiStatus status = new MultiStatus(
				"com.ibm.cic.dev.core", IStatus.OK, null, null); //$NON-NLS-1$
		if (TAG.equals(element.getNodeName())) {
			fPath = element.getAttribute(ATTR_PATH);
			String bVal = element.getAttribute(ATTR_ATRIFACTS);
			// Only "true" or "false" change the flag; a missing or other value keeps the current
			// setting.
			if(TRUE.equals(bVal)) {
				this.fArtifacts = true;
			} else if(String.valueOf(false).equals(bVal)) {
				this.fArtifacts = false;
			}
			
			// Missing attributes read back as empty strings rather than null, unlike the unset
			// fields that toElement skips.
			fAppId = element.getAttribute(ATTR_APP_ID);
			fAppVer = element.getAttribute(ATTR_APP_VER);
			fLauncher = element.getAttribute(ATTR_LAUNCHER);
			if(fLauncher == null || fLauncher.length() == 0) {
				// An absent launcher falls back to "eclipse".
				fLauncher = "eclipse"; //$NON-NLS-1$
			}
			//cycle the icons
			NodeList icos = element.getElementsByTagName(TAG_ICON);
			for (int i = 0; i < icos.getLength(); i++) {
				Element ico = (Element)icos.item(i);
				String os = ico.getAttribute(ATTR_OS);
				String value = ico.getAttribute(ATTR_PATH);
				if(os != null && os.length() > 0 && value != null && value.length() > 0) {
					// Icons are added to the existing map, so reading twice keeps earlier entries
					// unless an OS key repeats.
					fIcons.put(os, value);
				}
			}
		} else {
			IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.EclipseLocationPersistence_errInvalidProjectFile, null);
			status.add(err);
		}
		return status.getChildren();
	}
	
	/**
	 * @return true if this is configured to pull down eclipse artifacts
	 */
	public boolean getDoArtifacts() {
		return fArtifacts;
	}
	
	/**
	 * @param isArtifacts set this to true if you wish to create a self-contained metadata location 
	 */
	public void setDoArtifacts(boolean isArtifacts) {
		fArtifacts = isArtifacts;
	}
	
	/**
	 * @return un-qualified location of eclipse installation
	 */
	public String getLocation() {
		return fPath;
	}
	
	/**
	 * @param loc Set the location of the built eclipse installation
	 */
	public void setLocation(String loc) {
		fPath = loc;
	}
	
	public void setRCPAppId(String id) {
		fAppId = id;
	}
	
	public void setRCPVer(String ver) {
		fAppVer = ver;
	}
	
	public String getRCPAppId() {
		return fAppId;
	}
	
	public String getRCPAppVer() {
		return fAppVer;
	}
	
	/**
	 * @param name name of launcher executable eg. eclipse / eclipsec
	 */
	public void setLauncherName(String name) {
		fLauncher = name;
	}
	
	/**
	 *  @return name of launcher executable eg. eclipse / eclipsec
	 */
	public String getLauncherName() {
		return fLauncher;
	}
	
	public Map getIcons() {
		return fIcons;
	}
	
	public void setIconMap(Map iconsMap) {
		// The given map is kept as-is, so later addIcon calls and the caller share it; a null map
		// makes addIcon throw.
		fIcons = iconsMap;
	}
	
	public void addIcon(String os, String relativePath) {
		fIcons.put(os, relativePath);
	}

}
