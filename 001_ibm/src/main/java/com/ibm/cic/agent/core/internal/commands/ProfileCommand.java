/*
 * Models a profile element and, when executed at point 2, creates or updates a profile in the
 * agent. For a new id, it builds the profile from the kind and install location attributes and the
 * data children. It qualifies and initializes the profile, adds it to the agent, and then runs the
 * install context children. It also turns configuration children of type native or eclipse into
 * install context commands. For an existing id, only data children are merged, and location keys
 * are excluded. Builder methods add data and install context children, with data keys kept unique.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.internal.headless.IInstallContextCommand;
import com.ibm.cic.agent.core.internal.headless.IProfileCommand;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.utils.MultiStatus;

import java.io.File;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Profile configurator.
 * 
 */
public class ProfileCommand extends AbstractCommand implements IProfileCommand {

	private boolean modify = false;

	public ProfileCommand() {
		super(InputModel.ELEMENT_PROFILE);
	}

	public ProfileCommand(String id) {
		super(InputModel.ELEMENT_PROFILE);
		addAttribute(InputModel.ATTRIBUTE_ID, id);
	}

	/*(non-Javadoc)
	 * @see com.ibm.cic.agent.core.internal.headless.ICommand#getExecutionPoint()
	 */
	public int getExecutionPoint() {
		return 2;
	}

	/*(non-Javadoc)
	 * @see com.ibm.cic.agent.core.internal.headless.ICommand#execute(com.ibm.cic.agent.core.Agent)
	 */
	public IStatus execute(Agent agent, IProgressMonitor monitor) {

		// If the profile already exists, only its data is merged in.
		
		// Create profile object.
		String id = getAttribute(InputModel.ATTRIBUTE_ID);
		// An invalid id returns an error before anything is created or changed.
		IStatus status = Profile.isValidId(id);
		if ( !status.isOK() ) {
		    return new Status(IStatus.ERROR, Agent.PI_AGENT, 0, NLS.bind(Messages.Profile_Invalid_Profile_Id, id), null);
		}

		MultiStatus result = new MultiStatus();
		Profile existingProfile = agent.getProfile(id);
		if (existingProfile == null) {
			String kind = getAttribute(InputModel.ATTRIBUTE_KIND);
			// A profile with no kind attribute gets the kind "product".
			Profile profile = new Profile(id, kind != null ? kind : "product"); //$NON-NLS-1$

			String installLocation = getAttribute(InputModel.ATTRIBUTE_INSTALLLOCATION);
			if (installLocation != null) {
			    // remove any ending file separators
			    installLocation = new File(installLocation).getAbsolutePath();
				// File.getAbsolutePath resolves a relative location against the current working
				// directory, so the profile always receives an absolute path.
				result.add(setInstallLocation(agent, profile, installLocation));
			}

			Iterator iterator = children().iterator();
			while (iterator.hasNext()) {
				XMLElement child = (XMLElement) iterator.next();
				String childName = child.getName();
				if (InputModel.ELEMENT_DATA.equals(childName)) {
					String key = child.getAttribute(InputModel.ATTRIBUTE_KEY);
					String value = child.getAttribute(InputModel.ATTRIBUTE_VALUE);
					// A data child whose key is "installLocation" sets the install location
					// instead of adding data. Because it runs after the attribute is applied, it
					// replaces that value, and its status is not collected.
					if (key.equals(InputModel.ATTRIBUTE_INSTALLLOCATION)) {
						profile.setInstallLocation(value);
					} else {
						profile.setData(key, value);
					}
				}
			}
			
			// Both the qualify status and the initialize status are collected. The profile is
			// added to the agent even if either one reports an error.
			IStatus status2 = agent.qualifyNewProfile(profile);
			result.add(status2);
			result.add(agent.initializeNewProfile(profile));
			
			// The profile must be registered before the sub-commands run, because
			// InstallContextCommand.execute looks it up through agent.getProfile and returns an
			// error when it is missing.
			agent.addProfile(profile);

			// Now do the sub-commands.
			iterator = children().iterator();
			while (iterator.hasNext()) {
				XMLElement child = (XMLElement) iterator.next();
				String childName = child.getName();
				if (InputModel.ELEMENT_INSTALLCONTEXT.equals(childName)) {
					// installcontext children are run as commands of their own, and each one's
					// status is added to the result.
					IInstallContextCommand contextCmd = (IInstallContextCommand) child;
					result.add(contextCmd.execute(agent, monitor));
				} 
				else if (InputModel.ELEMENT_CONFIGURATION.equals(childName)) {
					String type = child.getAttribute(InputModel.ATTRIBUTE_TYPE);
					String confId = child.getAttribute(InputModel.ATTRIBUTE_ID);
					IInstallContextCommand compatCmd = null;
					// For profile "p", a native configuration creates context "p.root" with the
					// configuration id as its installLocation data. An eclipse configuration
					// creates "p.eclipse" under "p.root" with the id as configLocation data.
					if ("native".equals(type)) { //$NON-NLS-1$
						// create the root install context, if needed                    
						compatCmd = new InstallContextCommand(profile.getProfileId(), profile.getProfileId() + '.' + "root"); //$NON-NLS-1$
						compatCmd.addData(InputModel.ATTRIBUTE_INSTALLLOCATION, confId);
					} else if ("eclipse".equals(type)) { //$NON-NLS-1$
						// create the eclipse install context under the root context, if needed					
						compatCmd = new InstallContextCommand(profile.getProfileId(), profile.getProfileId() + '.' + "root", profile.getProfileId() + '.' + "eclipse"); //$NON-NLS-1$ //$NON-NLS-2$
						compatCmd.addData("configLocation", confId); //$NON-NLS-1$
					} 
					
					// A configuration of any other type creates no command and is ignored.
					if(compatCmd != null)
						result.add(compatCmd.execute(agent, monitor));
				}
			}		
		} else {
			// For an existing profile, only data children are applied. Keys installLocation and
			// eclipseLocation are skipped, so the locations of the profile stay unchanged.
			// Attributes and installcontext children are not used on this path.
			Iterator iterator = children().iterator();
			while (iterator.hasNext()) {
				XMLElement child = (XMLElement) iterator.next();
				String childName = child.getName();

				if (InputModel.ELEMENT_DATA.equals(childName)) {
					String key = child.getAttribute(InputModel.ATTRIBUTE_KEY);
					String value = child.getAttribute(InputModel.ATTRIBUTE_VALUE);
					if (!key.equals(InputModel.ATTRIBUTE_INSTALLLOCATION) && !key.equals("eclipseLocation")) //$NON-NLS-1$
						existingProfile.setData(key, value);
				}
			}
			
		}
		
		return result;
	}

	/**
	 * Returns the status of the profile's own setInstallLocation, which execute adds to its
	 * result.
	 */
	private IStatus setInstallLocation(Agent agent, Profile profile, String installLocation) {
		return profile.setInstallLocation(installLocation);
	}

	/*(non-Javadoc)
	 * @see com.ibm.cic.agent.core.internal.headless.IProfileCommand#addInstallContext(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public void addInstallContext(String id, String name, String description, String adaptors) {

		if (id == null || adaptors == null) {
			throw new IllegalArgumentException();
		}

		// create install context child
		XMLElement installContext = new XMLElement(InputModel.ELEMENT_INSTALLCONTEXT);
		installContext.addAttribute(InputModel.ATTRIBUTE_ID, id);
		installContext.addAttribute(InputModel.ATTRIBUTE_NAME, name);
		installContext.addAttribute(InputModel.ATTRIBUTE_DESCRIPTION, description);
		installContext.addAttribute(InputModel.ATTRIBUTE_ADAPTORS, adaptors);
		// The new child records this profile's id as its profileId, which
		// InstallContextCommand.getProfileId reads when the profile id was not given to its
		// constructor.
		installContext.addAttribute(InputModel.ATTRIBUTE_PROFILEID, getAttribute(InputModel.ATTRIBUTE_ID));

		// add as child to self
		addChild(installContext);

	}

	/*(non-Javadoc)
	 * @see com.ibm.cic.agent.core.internal.headless.IProfileCommand#addData(java.lang.String, java.lang.String)
	 */
	public void addData(String key, String value) {

		// Rejects only the case where both are null.
		if (key == null && value == null) {
			throw new IllegalArgumentException();
		}

		XMLElement data = null;
		Iterator iter = children().iterator();
		while (iter.hasNext()) {
			XMLElement element = (XMLElement)iter.next();
			// Only data children are scanned. A matching key reuses the existing entry, so
			// keys stay unique.
			if (InputModel.ELEMENT_DATA.equals(element.getName()) && element.getAttribute(InputModel.ATTRIBUTE_KEY).equals(key)) {
				data = element;
				break;
			}
		}
		// With no existing entry for the key, a new data child is appended. Otherwise the found
		// entry's key and value are overwritten below.
		if (data == null) {
			data = new XMLElement(InputModel.ELEMENT_DATA);
			addChild(data);
		}
		data.addAttribute(InputModel.ATTRIBUTE_KEY, key);
		data.addAttribute(InputModel.ATTRIBUTE_VALUE, value);

	}
	
	/*(non-Javadoc)
	 * @see com.ibm.cic.agent.core.internal.headless.IProfileCommand#setInstallLocation(java.lang.String)
	 */
	public void setInstallLocation(String installLocation) {
		addAttribute(InputModel.ATTRIBUTE_INSTALLLOCATION, installLocation);
	}

	/*(non-Javadoc)
	 * @see com.ibm.cic.agent.core.internal.headless.IProfileCommand#getProfileId()
	 */
	public String getProfileId() {
		return getAttribute(InputModel.ATTRIBUTE_ID);
	}

	public void setProfileKind(String profileKind) {
		addAttribute(InputModel.ATTRIBUTE_KIND, profileKind);
	}

	public void setModify(boolean modify) {
		this.modify = modify;
	}

	/**
	 * @return true if a data child of this command holds user data
	 */
	public boolean hasUserDataSpecified() {
		for (Iterator iter = children().iterator(); iter.hasNext();) {
			XMLElement child = (XMLElement) iter.next();
			// Returns true on the first data child whose key Profile.isUserData accepts. Children
			// of other types are ignored.
			if (InputModel.ELEMENT_DATA.equals(child.getName()) && Profile.isUserData(child.getAttribute(InputModel.ATTRIBUTE_KEY)))
				return true;
		}
		return false;
	}
}
