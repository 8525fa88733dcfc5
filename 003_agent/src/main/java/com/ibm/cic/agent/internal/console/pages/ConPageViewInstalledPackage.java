/*
 * Builds a console page showing installed packages as a tree: profiles at the top, their offerings
 * below, and each offering's ProfileOfferingFix entries beneath those. init checks the agent's
 * normal profiles and, when there are none, shows a message and a blank line instead of the tree.
 * The content provider supplies the roots and the children by element type. Selecting any of the
 * three element types opens a details page, and OK returns to the previous page.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.core.sharedUI.ProfileOffering;
import com.ibm.cic.agent.core.sharedUI.ProfileOfferingFix;
import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.AConViewContentProvider;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.console.views.ConViewTreeList;
import com.ibm.cic.common.core.console.views.ConViewTreeListEntry;

public class ConPageViewInstalledPackage extends AConPage {
	public ConPageViewInstalledPackage(IConManager a_conManager) {
		super(a_conManager);
	}

	@Override
	public void init() {
		setHeaderView(Messages.InstalledOfferingsDlg_title);
        
        boolean hasInstalledPkgs = true;
        Profile[] installedProductProfiles = Agent.getInstance().getNormalProfiles();
        // Emptiness is judged from getNormalProfiles, while the tree's roots come from a separate
        // getSortedProductProfiles call.
        if (installedProductProfiles.length == 0) {
            hasInstalledPkgs = false;
            addView(new ConViewText(
                    com.ibm.cic.agent.internal.console.Messages.ConPageViewInstalledPackage_NoInstallPkg));
            // The blank text view spaces the message from the options list.
            addView(new ConViewText("")); //$NON-NLS-1$
        } else {
    		ConViewTreeList installedPkgTree = new ConViewTreeList(
    				com.ibm.cic.agent.internal.console.Messages.ConPageViewInstalledPkgDes,
    				1, false, true);
    		InstalledPackageContentProvider contProvider = new InstalledPackageContentProvider();
    		installedPkgTree.setContentProvider(contProvider);
    		addView(installedPkgTree);
        }
        
		ConViewList otherOptions = new ConViewList(
		        hasInstalledPkgs ? com.ibm.cic.agent.internal.console.Messages.General_OtherOptions : com.ibm.cic.agent.internal.console.Messages.General_Options,
				true);
		otherOptions.addEntry(com.ibm.cic.agent.internal.console.Messages.General_OK, ConCommonCommandKeys.keys_OK,
				ConActionReturnToPreviousPage.INSTANCE_PREVIOUS);
		addView(otherOptions);
	}

	static class InstalledPackageContentProvider extends AConViewContentProvider {
		@Override
		public String getLabel(Object element) {
			if (element instanceof Profile) {
				// Profiles are labelled by their id. Offerings and fix entries are labelled
				// through the shared getLabelOfferingOrFix, passing the underlying offering or
				// fix.
				return ((Profile) element).getProfileId();
			} else if (element instanceof ProfileOffering) {
				return getLabelOfferingOrFix(((ProfileOffering) element).getOffering());
			} else if (element instanceof ProfileOfferingFix) {
				return getLabelOfferingOrFix(((ProfileOfferingFix) element).getFix());
			}
			return super.getLabel(element);
		}

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof Profile) {
				return ProfileOffering.getOfferingsFromProfile((Profile) parentElement);
			} else if (parentElement instanceof ProfileOffering) {
				return ProfileOfferingFix.getFixesFromProfileOffering((ProfileOffering) parentElement);
			}
			// ProfileOfferingFix entries and any other element have no children, so they are
			// leaves.
			return null;
		}

		public Object[] getElements() {
			return Agent.getInstance().getSortedProductProfiles(false);
		}

		@Override
		public AConActionEntry getAction(Object element) {
			if (element instanceof Profile || element instanceof ProfileOffering
					|| element instanceof ProfileOfferingFix) {
				// A fresh details action is created per element, for all three tree levels.
				return new ConActionDisplayDetails();
			}
			return super.getAction(element);
		}
	}

	/**
	 * Shows the details page for the selected entry with OK suggested as input, and adds nothing
	 * when getDetailsPage returns null. super.run is always called afterwards.
	 */
	static class ConActionDisplayDetails extends AConActionEntry<ConViewTreeListEntry> {
		@Override
		public void run(IConManager a_conManager) {
			ConViewTreeListEntry entry = getEntry();
			Object element = entry.getElement();
			ConPageElementDetails detailPage = ConPageElementDetails.getDetailsPage(a_conManager, element);
			if (detailPage != null) {
				detailPage.setSuggestedInput(ConCommonCommandKeys.keys_OK[0]);
				a_conManager.addPage(detailPage);
			}
			super.run(a_conManager);
		}
	}
}
