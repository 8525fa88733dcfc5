/*
 * Builds the console page on which the user picks the profile for the install: a new profile,
 * recommended existing profiles and incompatible existing profiles are shown as lists, followed by
 * details and change options for the selected profile. The location data context is assigned only
 * in skipPage, so skipPage must run before present and isPageComplete. When skipPage hands over a
 * different context, the next present selects that context's default profile. The selection and
 * bit-mode actions update the shared m_viewProfile and m_status fields, which present displays and
 * isPageComplete checks.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtInst;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtInstLocation;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.ConPageEnterPath;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;

import org.eclipse.core.runtime.IStatus;

/**
 * Page to choose profile and installation location.  
 */
public class ConPageInstInstallLocation extends AConPage {

	/**
	 * Entry action for any listed profile. The profile travels as the entry's context and becomes
	 * the displayed profile. The status returned by the context's selection replaces m_status, so
	 * the next present and isPageComplete see it.
	 */
	class ConActSelectProfile extends AConActionEntry<ConViewListEntry> {
		public void run(IConManager a_conManager) {
			Profile newProfile = (Profile) getEntry().getContext();
			m_viewProfile = newProfile;
			m_status = m_context.selectProfile(m_viewProfile);
			
			super.run(a_conManager);
		}
	}
	
	/**
	 * Flips the displayed profile's platform properties between the 32-bit and 64-bit
	 * architecture. It then moves the install location to the one for the new bit mode and pushes
	 * the changed profile into the jobs; the update status replaces m_status.
	 */
	class ConActToggleBitMode extends AConActionEntry<ConViewListEntry> {
		public void run(IConManager a_conManager) {
			
			if (m_viewProfile.is64bit()) {
				BitModeUtils.setProfilePlatformProperties(m_viewProfile, BitModeUtils.get32bitArch());
			} else {
				BitModeUtils.setProfilePlatformProperties(m_viewProfile, BitModeUtils.get64bitArch());
			}
			
			m_context.setInstallLocation(BitModeUtils.getProfileInstallLocationForBitMode(m_viewProfile));
			m_status = m_context.updateJobsProfile(m_viewProfile);
			
			super.run(a_conManager);
		}
	}
	
	/**
	 * Profile whose details and options are shown. It is set by the default selection in present
	 * and by both actions, and it is compared by identity against the profile lists.
	 */
	Profile m_viewProfile;
	
	private ConDataCtxtInstLocation m_context;

	/**
	 * True until present has applied the default selection for the current context; skipPage sets
	 * it again whenever the context object changes.
	 */
	private boolean m_newContext = true;

	// stores validation status between calls to present() and
	// isPageComplete()
	private IStatus m_status = Statuses.ST.createMultiStatus();

	public ConPageInstInstallLocation(IConManager controller) {
		super(controller);
	}

	public void init() {
		setHeaderView(Messages.PageInstall_Install_Location_Header);
		super.init();
	}

	public void present(OutputFormatter a_output) {
		clear();

		// use a variable to keep track of the page section #.
		// sections are skipped if there are no associated values.
		int startIndex = 1;

		Profile newProfile = m_context.getNewProfile();
		Profile[] recomendedExistingProfiles = m_context
				.getRecommendedExistingProfiles();
		Profile[] invalidExistingProfiles = m_context
				.getInvalidExistingProfiles();

		// if new context, get initial selection
		if (m_newContext) {
			Profile defaultSelectedProfile = m_context.getDefaultSelectedProfile();
			m_status = m_context.selectProfile(defaultSelectedProfile);
			m_viewProfile = defaultSelectedProfile;
			m_newContext = false;
		}

		// New Location
		if ( newProfile != null ) {
			// When recommended existing profiles exist, the new profile gets a numbered,
			// selectable entry (number 1) so the user can switch back to it. Otherwise it is
			// listed without a number or an action.
			if(recomendedExistingProfiles.length > 0){
				ConViewListNumbered newProfileInfo = new ConViewListNumbered(
						Messages.PageInstall_Install_Location_ListNew_Header,
						true, startIndex++);
				newProfileInfo.addEntry(newProfile.getProfileId(),
								new ConActSelectProfile(),
							m_context.isProfileSelected(newProfile)).setContext(newProfile);
				addView(newProfileInfo);
			}else{
				ConViewList newProfileInfo = new ConViewList(Messages.PageInstall_Install_Location_ListNew_Header);
				newProfileInfo.addEntry(newProfile.getProfileId());
				addView(newProfileInfo);
			}
		}
		
		// Existing Profiles
		if (recomendedExistingProfiles.length > 0) {
			// Numbering continues after the new-profile entry without advancing startIndex. For
			// example, the new profile is 1 and three recommended profiles are 2 to 4; the
			// incompatible list adds their count below.
			ConViewListNumbered existingProfileInfo = new ConViewListNumbered(
					Messages.PageInstall_Install_Location_ListExisting_Header,
					true, startIndex);
			for (Profile prof : recomendedExistingProfiles)
				existingProfileInfo.addEntry(prof.getProfileId(),
						new ConActSelectProfile(), m_context
								.isProfileSelected(prof)).setContext(prof);
			addView(existingProfileInfo);
		}

		// Invalid Profiles
		if (invalidExistingProfiles.length > 0) {
			// Skips past the recommended entries: with a numbered new profile and three
			// recommended ones, startIndex goes from 2 to 5. With neither, incompatible profiles
			// start at 1.
			startIndex += recomendedExistingProfiles.length;
			ConViewListNumbered existingProfileInfo = new ConViewListNumbered(
					Messages.PageInstall_Install_Location_ListIncompatibleExisting_Header,
					false, startIndex);
			// Incompatible profiles get the selection action but no selected-state flag; choosing
			// one still goes through selectProfile, whose status is then shown.
			for (Profile prof : invalidExistingProfiles)
				existingProfileInfo.addEntry(prof.getProfileId(),
						new ConActSelectProfile()).setContext(prof);
			addView(existingProfileInfo);
		}

		// validation results
		ConViewStatus statusView = new ConViewStatus(null, true, m_status,
				IStatus.ERROR);
		addView(statusView);

		// display information about the selected profile, if any
		if (m_viewProfile != null) {
			ConViewText profileId = new ConViewText(NLS.bind(Messages.PageInstall_Install_Location_Profile_Id,
							m_viewProfile.getProfileId()));
			addView(profileId);
			ConViewText profileLocation = new ConViewText(NLS.bind(Messages.PageInstall_Install_Location_Profile_Location,
							m_viewProfile.getInstallLocation()));
			addView(profileLocation);
			IOffering[] selectedProductOfferings = m_context.getSelectedProductOfferings();
			
			// The bit mode line appears only when BitModeUtils reports a multi-bit-mode platform
			// and bit mode applies to this profile with the selected offerings.
			if (BitModeUtils.isMultiBitModePlatform() && BitModeUtils.isBitModeApplicable(m_viewProfile, selectedProductOfferings)) {
				ConViewText profileBitMode = new ConViewText(NLS.bind(Messages.PageInstall_Install_Location_Profile_BitMode,
						BitModeUtils.getBitModeText(m_viewProfile)));
				addView(profileBitMode);
			}
			
			// add an extra empty line to separate this info from the next view
			addView(ConViewText.NEW_LINE);

			// setup the options to change the selected profile;
			// they are only offered when the selected profile is not
			// one of the listed existing profiles.
			if(!isContainedProfile(m_viewProfile, recomendedExistingProfiles) && !isContainedProfile(m_viewProfile, invalidExistingProfiles)){
				
				// The change options are built only for a selected profile object that is in
				// neither existing-profile list; the location entry is keyed M.
				ConViewList changeLocation = new ConViewList(
						Messages.General_Options, true);
				changeLocation
						.addEntry( 
								Messages.PageInstall_Install_Location_Profile_Location_Change, 
								"M", //$NON-NLS-1$
								ConPageEnterPath.getEnterPathPageAction(
										Messages.PageInstall_Install_Location_Profile_Location_Enter_Header,
										Messages.PageInstall_Install_Location_Profile_Location_Enter_Text,
										new ConPageEnterPath.ConActionEnterPath() {
											protected IStatus processInput() {
												IStatus return_value;
												// The entered path goes straight to the context, and
												// its status is returned to the enter-path page
												// rather than stored in m_status.
												return_value = m_context.setInstallLocation(getInput());
												return return_value;
											}
										})).setContext(m_viewProfile);
				
				if (BitModeUtils.isMultiBitModePlatform() && BitModeUtils.isBitModeApplicable(m_viewProfile, selectedProductOfferings) && BitModeUtils.hasBitModeChoice(selectedProductOfferings)) {
					// The entry offers the opposite mode: a 32-bit profile yields 64, and anything
					// else yields 32. It appears only when the offerings also allow a bit-mode
					// choice.
					int bits = m_viewProfile.is32bit() ? 64 : 32;
					changeLocation
					   .addEntry(
							   NLS.bind(Messages.PageInstall_Install_Location_Profile_BitMode_Change, Integer.valueOf(bits)),
							   "T", 
							   new ConActToggleBitMode()
						);
				}
				
				
				addView(changeLocation);
				
			}
		}

		super.present(a_output);
	}
	
	/**
	 * Uses reference equality, so an equal but distinct Profile object does not count as
	 * contained.
	 */
	private boolean isContainedProfile(Profile p, Profile[] profiles){
		for(Profile prof: profiles){
			if(prof == p)
				return true;
		}
		return false;
	}

	public boolean isPageComplete() {
		// page is not completed until a valid profile is selected
		if (m_context.getSelectedProfile() == null) {
			return false;
		}
		// errors also will prevent page completion
		if (StatusUtil.isErrorOrCancel(m_status)) {
			return false;
		}
		return true;
	}

	public boolean skipPage() {
		// When AgentUtil.onlyInstallAgent holds for the selected jobs, the page is skipped without
		// refreshing the context.
		if (AgentUtil.onlyInstallAgent(conManager().getDataContext(ConDataCtxtInst.class).getSelectedJobs().toList())) {
			return true;
		}
		ConDataCtxtInstLocation newContext = conManager().getDataContext(
				ConDataCtxtInstLocation.class);
		// A change of object identity, not equality, triggers a fresh default selection on the
		// next present.
		if (m_context != newContext) {
			m_context = newContext;
			m_newContext = true; // indicate the context has changed
		}
		if (m_context != null) {
			return false;
		}
		// With no location context there is nothing to choose, so the page is skipped.
		return true;
	}

}
