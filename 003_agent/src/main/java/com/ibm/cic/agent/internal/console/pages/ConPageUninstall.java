/*
 * Console page for choosing the profiles to uninstall from. Each time it is presented, it lists
 * all product profiles as numbered entries marked by their current selection, and each entry
 * toggles that profile in the uninstall context. If there are no profiles, it shows a message
 * instead. The page is complete once any profile is selected.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtUninstall;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.utils.OutputFormatter;

public class ConPageUninstall extends AConPage 
{
	/**
	 * Fetched in init; present, the toggle action and isPageComplete all read it.
	 */
	ConDataCtxtUninstall context;

	private ConViewListNumbered mainList;
	
	class ConActionFlipSelectUninstallProfile extends AConActionEntry<ConViewListEntry>
	{
		public void run(IConManager a_conManager)
		{
			// The profile comes from the entry context attached in present.
			Profile profile = (Profile)getEntry().getContext();
			context.getSelectedProfiles().flipProfileSelection(profile);
			super.run(a_conManager);
		}
	}

	
	/**
	 * Constructor
	 * 
	 * @param controller
	 */
	public ConPageUninstall(IConManager controller) 
	{
		super(controller);
	}
	
	public void init() 
	{
		setHeaderView(Messages.PageUninstall_Header);

		context = conManager().getDataContext(ConDataCtxtUninstall.class);

		super.init();
	}

	public void present(OutputFormatter outputFmt) {
		// The views are cleared and rebuilt on every present, so a toggle is reflected on the next
		// display.
		clear();
		Profile[] profiles = context.getAllProductProfiles();
		if (profiles.length > 0) {
			mainList = new ConViewListNumbered(Messages.PageUninstall_SelectPG, true, 1);
			for (Profile profile : profiles) {
				// The third argument marks the entry as selected when the context already holds
				// the profile.
				mainList.addEntry(profile.getProfileId(), new ConActionFlipSelectUninstallProfile(), context.getSelectedProfiles().contains(profile)).setContext(profile);
			}
			addView(mainList);
		} else {
			addView(new ConViewText(Messages.PageUninstall_NoPkgToUninstall, true));
		}
		
		super.present(outputFmt);
	}
	
	public boolean isPageComplete()
	{
		return context.getSelectedProfiles().containsProfiles();
	}
}
