/*
 * Builds the console page for the IM install location and the shared resource location, offering a
 * path-entry option for each. The IM part appears when an install-IM job targets a shadow IM
 * profile. The shared part appears when more than agent jobs are selected and the location is
 * editable. The data context is assigned only in skipPage, so skipPage must run before present and
 * isPageComplete. present stores the IM location validation, which isPageComplete then checks.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtInst;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtInstSharedResourceLocation;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.ConPageEnterPath;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConPageInstSharedResourceLocation extends AConPage {

	private ConDataCtxtInstSharedResourceLocation m_context;
	/**
	 * Validation result for the IM location, refreshed on each present that shows that location.
	 * It starts as OK, so nothing blocks completion before validation.
	 */
	private IStatus m_imInstallLocationStatus = Status.OK_STATUS;
	
	public ConPageInstSharedResourceLocation(IConManager controller) {
		super(controller);
	}
	
	public void present(OutputFormatter a_output) {
		clear();
		
		// The header switches to the install-location title when onlyInstallAgent holds for the
		// selected jobs.
		if (AgentUtil.onlyInstallAgent(conManager().getDataContext(ConDataCtxtInst.class).getSelectedJobs().toList())) {
			setHeaderView(Messages.PageInstall_Install_Location_Header);
		} else {
			setHeaderView(Messages.PageInstall_Shared_Location_Header);
		}
		
		// The IM location part appears only when there is an install-IM job and its IM profile is
		// a shadow.
		boolean isIMinstall = m_context.hasInstallIMJob() && m_context.getIMProfile().isShadow();
		
		if (isIMinstall) {
			ConViewList imInstallLocation = new ConViewList(Messages.PageInstall_Shared_Location_List1_Header);
			imInstallLocation.addEntry(m_context.getIMProfile().getInstallLocation());
			addView(imInstallLocation);
			// Revalidated on every present, so edits made through the L option are reflected in
			// the status view and in isPageComplete.
			m_imInstallLocationStatus = m_context.validateIMInstallLocation();
		}
		// Equivalent to "not onlyInstallAgent and editable". For example, jobs beyond the agent
		// with an editable location give true, while an agent-only selection gives false even if
		// the location is editable.
		boolean notOnlyIMandEditable = !(AgentUtil.onlyInstallAgent(conManager().getDataContext(ConDataCtxtInst.class).getSelectedJobs().toList()) || !m_context.isSharedResourceLocationEditable());
		if (notOnlyIMandEditable) {
			ConViewList sharedInstallLocation = new ConViewList(Messages.PageInstall_Shared_Location_List2_Header);
			sharedInstallLocation.addEntry(m_context.getSharedResourceLocationNoExceptions());
			addView(sharedInstallLocation);
		}

		ConViewList changeLocations = new ConViewList(Messages.General_Options, true);
		if (isIMinstall) {
			changeLocations.addEntry(Messages.PageInstall_Shared_Location_IM_Install_Loc, "L", //$NON-NLS-1$ 
					ConPageEnterPath.getEnterPathPageAction(Messages.PageInstall_Shared_Location_IM_Install_Loc_Header, Messages.PageInstall_Shared_Location_IM_Install_Loc_Text,
							new ConPageEnterPath.ConActionEnterPath() {

								protected IStatus processInput() {

									IStatus return_value;

									String oldIMLocation = m_context.getIMProfile().getInstallLocation();
									
									// set the new install location and validate it;
									// restore the old location on error
									return_value = m_context.setIMInstallLocation(getInput());
									// Validation runs only after a successful set. A warning from
									// either step keeps the new location, while an error or cancel
									// restores the old one.
									if ( return_value.isOK() )
										return_value = m_context.validateIMInstallLocation();									
									if ( StatusUtil.isErrorOrCancel(return_value))
										m_context.setIMInstallLocation(oldIMLocation);

									return return_value;
								}
							}));
		}
		if (notOnlyIMandEditable) {
			changeLocations
				.addEntry(Messages.PageInstall_Shared_Location_Shared_Resource_Loc, "M", //$NON-NLS-1$
					ConPageEnterPath.getEnterPathPageAction(Messages.PageInstall_Shared_Location_Shared_Resource_Loc_Header, Messages.PageInstall_Shared_Location_Shared_Resource_Loc_Text,
							new ConPageEnterPath.ConActionEnterPath() {

								protected IStatus processInput() {

									ICicStatus return_value;

									// first try to validate the shared install location, and if that works,
									// set the shared location
									return_value = m_context.validateSharedResourceLocation(getInput());
									// Validation precedes setting, so a rejected path never
									// reaches the context; a path that draws only a warning is
									// still set.
									if (!return_value.isErrorOrCancel())
										m_context.setSharedResourceLocation(getInput());

									// return the status of the validation
									return return_value;
								}
							}));
		}
		
		addView(changeLocations);
		if(isIMinstall){
			// Shows the stored IM location status using the WARNING | ERROR severity mask.
			ConViewStatus statusView = new ConViewStatus(null, true, m_imInstallLocationStatus, IStatus.WARNING | IStatus.ERROR);
			addView(statusView);
		}
		super.present(a_output);
	}
	
	public boolean isPageComplete() {
		
		// Only the IM location can block completion; the shared location is validated when it is
		// entered.
		if(m_context.hasInstallIMJob() && m_context.getIMProfile().isShadow()){
			return !StatusUtil.isErrorOrCancel(m_imInstallLocationStatus);
		}
		return true;
	}

	public boolean skipPage() {
		m_context = conManager()
				.getDataContext(ConDataCtxtInstSharedResourceLocation.class);
		if (m_context != null) {
			if (AgentUtil.onlyInstallAgent(conManager().getDataContext(ConDataCtxtInst.class).getSelectedJobs().toList())) {
				// For an agent-only selection, the page is shown only when the IM profile is a
				// shadow, because the IM location is then the only thing offered.
				if (m_context.getIMProfile().isShadow()) {
					return false;
				}
				return true;
			}
			// Otherwise, the page is shown only when the shared resource location can be edited.
			if (m_context.isSharedResourceLocationEditable()) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	

}
