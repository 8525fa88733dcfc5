/*
 * Lets the console user pick installed product profiles to roll back. Each present rebuilds a
 * numbered toggle list of profiles, checked from the rollback context's selection, plus a status
 * view built from m_selectAllStatus, or shows a notice when there are no profiles. The page counts
 * as complete only with at least one selected profile and an OK status.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtRollBack;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.utils.OutputFormatter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConPageRollBack extends AConPage {

    ConDataCtxtRollBack context;
    /**
     * Starts as OK; toggling any profile resets it to OK, and isPageComplete refuses completion
     * while it holds anything other than OK.
     */
    private IStatus m_selectAllStatus = Status.OK_STATUS;

    public ConPageRollBack(IConManager conManager) {
        super(conManager);
    }

    @Override
    public void init() {
        setHeaderView(Messages.PageRollBack_Header);
        context = conManager().getDataContext(
                ConDataCtxtRollBack.class);
        super.init();
    }

    public void present(OutputFormatter outputFmt) {
        clear();

        Profile[] profiles = context.getAllProductProfiles();
        if (profiles.length > 0) {
            // actual rollback packages
            ConViewListNumbered mainList = new ConViewListNumbered(
                    Messages.PageRollBack_SelectPG, true, 1);
            for (Profile profile : profiles) {
                // Each entry carries its Profile, which the toggle action casts back; an entry is
                // checked when the context's selection contains that profile.
                mainList.addEntry(profile.getProfileId(),
                                  new ConActionFlipSelectProfile(),
                                  context.getSelectedProfiles().contains(profile))
                        .setContext(profile);
            }
            addView(mainList);

            // A new status view is built on each present from the current m_selectAllStatus, and
            // only when profiles are listed.
            ConViewStatus statusView = new ConViewStatus(m_selectAllStatus);
            addView(statusView);
        } else {
            // noop rollback packages
            addView(new ConViewText(Messages.PageRollBack_NoPkgToRollBack, true));
        }

        super.present(outputFmt);
    }

    public boolean isPageComplete() {
        if (context.getSelectedProfiles().containsProfiles() && m_selectAllStatus.isOK()) {
            return true;
        }
        return false;
    }

    /**
     * Toggles the selection of the profile attached to the chosen list entry.
     */
    class ConActionFlipSelectProfile extends
            AConActionEntry<ConViewListEntry> {
        public void run(IConManager a_conManager) {
            Profile profile = (Profile) getEntry().getContext();
            context.flipProfileSelection(profile);
            // Changing the selection resets any earlier status to OK before the inherited action
            // runs.
            m_selectAllStatus = Status.OK_STATUS;
            super.run(a_conManager);
        }
    }

}
