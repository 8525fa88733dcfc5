/*
 * Console page for choosing which installed packages or fixes to remove from the single profile
 * selected on the previous uninstall page. init loads the installed package and fix information
 * once and builds views that regenerate on every present. These views are the profile id, a
 * numbered list of the available uninstall jobs marked by selection, and select-all or
 * unselect-all options that depend on the list's current state. When the page becomes visible for
 * a different profile, setVisible clears the job selection. The page is complete when any job is
 * selected.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.UninstallJob;
import com.ibm.cic.agent.internal.console.ConCommandKeys;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtUninstall;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtUninstallPackageSelector;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.AConViewContentProvider;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewProperties;
import com.ibm.cic.common.core.utils.OutputFormatter;

public class ConPageUninstallPkgs extends AConPage 
{
	ConDataCtxtUninstallPackageSelector m_context;
	/**
	 * Profile whose jobs are listed; set in setVisible and compared by reference there.
	 */
	Profile m_selectedProfile;
	
	ConViewListNumbered mainList;
	
	class ConActUninstallPkgsSelect extends AConActionEntry<ConViewListEntry>
	{
		public void run(IConManager a_conManager)
		{
			ConViewListEntry entry = getEntry();
			// Toggles the job attached as the entry's context when the list was built.
			m_context.flipUninstallJobSelection((UninstallJob)entry.getContext());
			super.run(a_conManager);
		}
	}

	class ConActUninstallPkgsSelectAll extends AConActionEntry<ConViewListEntry>
	{
		public void run(IConManager a_conManager)
		{
			// Selects every job available for the current profile.
			m_context.selectAllJobs(m_selectedProfile);
			super.run(a_conManager);
		}
	}

	class ConActUninstallPkgsSelectNone extends AConActionEntry<ConViewListEntry>
	{
		public void run(IConManager a_conManager)
		{
			// Empties the selected-job set.
			m_context.getSelectedJobs().removeAllJobs();
			super.run(a_conManager);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param controller
	 */
	public ConPageUninstallPkgs(IConManager controller) 
	{
		super(controller);
	}
	
	public void init() 
	{
		m_context = conManager().getDataContext(ConDataCtxtUninstallPackageSelector.class);
		
		setHeaderView(Messages.PageUninstall_Pkg_Header);
		
		// Loaded before any view is built, since the list reads uninstall jobs from this
		// information.
		m_context.loadInstalledPackageFixInformation();

		ConViewProperties groupName = new ConViewProperties() {
			@Override
			public void present(OutputFormatter a_output) {
				clear();
				addProperty(Messages.PageUpdate_Pkg_PgGroup, m_selectedProfile.getProfileId());
				super.present(a_output);
			}
		};
		groupName.setFormatString("%s:  %s"); //$NON-NLS-1$
		addView(groupName);
		
		mainList = new ConViewListNumbered(Messages.PageUninstall_Pkg_InstalledPkg, true, 1) {
			public void present(OutputFormatter a_output) {
				clearList();
				
				// The list is rebuilt from the context on each present, so select-all and
				// select-none show up on the next display.
				for (UninstallJob job : m_context.getAvailableUninstallJobs(m_selectedProfile)) {
					String pkgName = AConViewContentProvider.getLabelOfferingOrFix(job.getOfferingOrFix());
					mainList.addEntry(pkgName, new ConActUninstallPkgsSelect(), m_context.getSelectedJobs().contains(job))
						.setContext(job);
				}
				super.present(a_output);
			}
		};
		addView(mainList);
		
		ConViewList otherOptions = new ConViewList(Messages.General_Options, true) {
			public void present(OutputFormatter a_output) {
				clearList();
				// Unselect all is offered only when some entry is set, and select all only when
				// not every entry is set; with a partial selection both appear.
				if (!mainList.areNoneSet()) {
					addEntry(Messages.PageUninstall_Pkg_UnselectAll, 
							ConCommandKeys.keys_None,
							new ConActUninstallPkgsSelectNone());
				}
				if (!mainList.areAllSet()) {
					addEntry(Messages.PageUninstall_Pkg_SelectAll, 
							ConCommandKeys.keys_All,
							new ConActUninstallPkgsSelectAll());
				}
				super.present(a_output);
			}
		};
		addView(otherOptions);

		super.init();
	}
	
	public boolean isPageComplete() 
	{
		return m_context.getSelectedJobs().containsJobs();
	}
		
	public void setVisible(boolean a_visible)
	{
		if (a_visible) {
			ConDataCtxtUninstall ctxt = conManager().getDataContext(ConDataCtxtUninstall.class);
			Profile newlySelectedProfile = ctxt.getSelectedProfiles().getSingleSelectedProfile();
			// A different profile means a new set of jobs, so old selections are dropped;
			// returning with the same profile keeps them.
			if (m_selectedProfile != newlySelectedProfile) {
				m_selectedProfile = newlySelectedProfile;
				// Clear selected jobs when re-enter this page from profile selection page.
				m_context.getSelectedJobs().clear();
			}
		}
		super.setVisible(a_visible);
	}
}
