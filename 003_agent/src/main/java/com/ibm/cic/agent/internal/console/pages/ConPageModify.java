/*
 * Lets the console user pick which installed product profiles to modify. Each present call
 * rebuilds the page from scratch: a numbered list with one toggle entry per profile, or a notice
 * when there are no profiles, followed by a status view that is kept across redraws. Selection
 * state lives in the shared modify data context, which init looks up, so init must run before
 * present or the navigation checks.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtModify;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.utils.OutputFormatter;

import org.eclipse.core.runtime.IStatus;

public class ConPageModify extends AConPage {

    /**
     * Modify data context shared with the rest of the flow; assigned in init and read by present,
     * the navigation checks and the toggle action.
     */
    ConDataCtxtModify context;

    /**
     * Held as a field rather than rebuilt in present, so the status stored by canFlipToNext is
     * still shown when the page is redrawn.
     */
    private ConViewStatus m_statusView = new ConViewStatus();

    public ConPageModify(IConManager conManager) {
        super(conManager);
    }

    @Override
    public void init() {
        setHeaderView(Messages.PageModify_Header);
        context = conManager().getDataContext(
                                                                  ConDataCtxtModify.class);
        super.init();
    }

    public void present(OutputFormatter outputFmt) {
        clear();
        
        Profile[] profiles = context.getAllProductProfiles();
        if (profiles.length > 0) {
            // actual modify packages
            ConViewListNumbered mainList = new ConViewListNumbered(
                    Messages.PageModify_SelectPG, true, 1);
            for (Profile profile : profiles) {
                // Each entry carries its Profile as context, which ConActionFlipSelectProfile
                // casts back to know what to toggle; the checked state comes from the context's
                // current selection.
                mainList.addEntry(profile.getProfileId(),
                                  new ConActionFlipSelectProfile(),
                                  context.isProfileSelected(profile))
                        .setContext(profile);
            }
            addView(mainList);
        } else {
            // noop modify packages
            addView(new ConViewText(Messages.PageModify_NoPkgToModify, true));
        }

        addView(m_statusView);

        super.present(outputFmt);
    }

    public boolean isPageComplete() {
        // Next is allowed as soon as at least one profile is selected; an empty selection keeps
        // the page incomplete.
        return context.isAnyProfileSelected();
    }

    public IStatus canFlipToNext() {
        // Runs the context's next step and stores its status in the status view, so a non-OK
        // result is both returned to the caller and displayed on the next present.
        m_statusView.setStatus(context.performNext());
        return m_statusView.getStatus();
    }

    /**
     * Toggles the selection of the profile attached to the chosen list entry.
     */
    class ConActionFlipSelectProfile extends
            AConActionEntry<ConViewListEntry> {
        public void run(IConManager a_conManager) {
            Profile profile = (Profile) getEntry().getContext();
            context.flipProfileSelection(profile);
            
            super.run(a_conManager);
        }
    }
}
