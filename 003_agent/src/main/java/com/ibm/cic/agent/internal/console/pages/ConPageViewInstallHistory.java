/*
 * Builds a console page that lists every recorded install activity across all profiles in the
 * agent's history store. Each activity gets one label with its start time, activity type,
 * localized status and the offerings it touched. init decides from the store whether any history
 * exists, and only then adds the tree. The content provider re-reads the store whenever elements
 * are requested. Choosing an activity runs ConActionDisplayDetails, which pushes a details page
 * for that element.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.core.history.HistoryStore;
import com.ibm.cic.agent.internal.core.history.IActivity;
import com.ibm.cic.agent.internal.core.history.IOfferingInfo;
import com.ibm.cic.agent.internal.core.history.IProfileInfo;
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
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.osgi.framework.Version;

public class ConPageViewInstallHistory extends AConPage {


	/**
	 * Start time is left-justified in 26 columns, and type and status in 15 each. Then %n breaks
	 * the line, an 8-wide column (filled with a single space) indents the second line, and the
	 * offering list follows.
	 */
	private static final String FORMAT_STRING = "%-26s:  %-15s: %-15s %n %-8s %-30s";

	public ConPageViewInstallHistory(IConManager a_conManager) {
		super(a_conManager);
	}

	@Override
	public void init() {
		setHeaderView(Messages.InstallHistoryView_title);
		// History counts as present as soon as the store yields one profile info, even if that
		// profile has no activities. A null iterator is treated the same as an empty one.
		boolean hasInstallHistory = true;

		HistoryStore historyStore = Agent.getInstance().getHistoryStore();
		Iterator it = historyStore.getAllProfileInfos();
		if (it == null || !it.hasNext())
			hasInstallHistory = false;

		ConViewText desView = new ConViewText(
				hasInstallHistory ? com.ibm.cic.agent.internal.console.Messages.ConPageViewInstallHistoryDes
						: com.ibm.cic.agent.internal.console.Messages.ConPageViewInstallHistory_NoHistory);
		addView(desView);

		if (hasInstallHistory) {
			// The title is empty because the description view added just above already explains
			// the list.
			ConViewTreeList installHistoryTree = new ConViewTreeList("", //$NON-NLS-1$
					1, false, true, 0, false);
			InstallHistoryContentProvider contProvider = new InstallHistoryContentProvider();
			installHistoryTree.setContentProvider(contProvider);
			addView(installHistoryTree);
		}

		ConViewList otherOptions = new ConViewList(
				hasInstallHistory ? com.ibm.cic.agent.internal.console.Messages.General_OtherOptions
						: com.ibm.cic.agent.internal.console.Messages.General_Options,
				true); 

		// The OK entry is added in both branches, so the page can always be left by returning to
		// the previous page.
		otherOptions.addEntry(com.ibm.cic.agent.internal.console.Messages.General_OK, ConCommonCommandKeys.keys_OK,
				ConActionReturnToPreviousPage.INSTANCE_PREVIOUS);
		addView(otherOptions);
	}

	/**
	 * Joins the activity's offerings as "name  localizedVersion[  internalVersion]" separated by
	 * ", ". For example, two offerings A 1.0 and B 2.0 give "A  1.0, B  2.0". No offerings give
	 * "".
	 */
	private String getInstallPackageList(IActivity activity) {
		StringBuffer result = new StringBuffer();
		for (Iterator it = activity.getAllOfferings(); it.hasNext();) {
			IOfferingInfo offeringInfo = (IOfferingInfo) it.next();
			result.append(offeringInfo.getOfferingName());
            result.append("  "); //$NON-NLS-1$
            result.append(offeringInfo.getLocalizedVersion());
            Version offeringVersion = offeringInfo.getOfferingVersion();
			if (offeringVersion != null) {
				String offeringVersionStr = offeringVersion.toString();


                // The preference is read again for every offering that has a version.
                boolean showInternalVersion = CicPreferenceManager.getInstance().getBoolean(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key());

                // The internal version is shown only when it differs from the localized text and
                // the preference is on. For example, localized "1.2" and version "1.2.0" append "
                // 1.2.0".
                if (!offeringVersionStr
                        .equals(offeringInfo.getLocalizedVersion())
                        && showInternalVersion) {
                    result.append("  "); //$NON-NLS-1$
                    result.append(offeringInfo.getOfferingVersion());
                }
			}
			result.append(", "); //$NON-NLS-1$
		}

		String return_result = result.toString();
		if (return_result.endsWith(", ")) //$NON-NLS-1$
		{

			// result.length() equals return_result's length here, so this strips exactly the
			// trailing ", ".
			return_result = return_result.substring(0, result.length() - 2);
		}

		return return_result;
	}

	/**
	 * An inner, non-static class, so getLabel can call the page's getInstallPackageList.
	 */
	class InstallHistoryContentProvider extends AConViewContentProvider {
		@Override
		public String getLabel(Object element) {
			if (element instanceof IActivity) {
				IActivity activity = (IActivity) element;
				// The activity type number is used directly as an index into ACTIVITY_TYPE. The "
				// " argument fills the 8-wide indent column of the format.
				return String.format(FORMAT_STRING,
						activity.getStartTime(),
						SharedUIUtils.ACTIVITY_TYPE[activity.getActivityType()],
						SharedUIUtils.getLocalizedStatus(activity), " ", //$NON-NLS-1$
						getInstallPackageList(activity));
			}
			return super.getLabel(element);
		}

		public Object[] getChildren(Object parentElement) {
			// Activities are leaves, so the tree stays a flat list.
			return null;
		}

		/**
		 * Flattens the activities of all profiles in iteration order, profile by profile. Unlike
		 * init, this does not check the iterator for null.
		 */
		public Object[] getElements() {
			List elements = new ArrayList();

			HistoryStore historyStore = Agent.getInstance().getHistoryStore();
			for (Iterator it = historyStore.getAllProfileInfos(); it.hasNext();) {
				IProfileInfo profileInfo = (IProfileInfo) it.next();
				for (Iterator activityIt = profileInfo.getHistory()
						.getActivities(); activityIt.hasNext();) {
					elements.add(activityIt.next());
				}
			}

			return elements.toArray();
		}

		@Override
		public AConActionEntry getAction(Object element) {
			if (element instanceof IActivity) {
				// A fresh action is created for each activity element; other elements get the base
				// class's action.
				return new ConActionDisplayDetails();
			}
			return super.getAction(element);
		}
	}

	/**
	 * Opens the details page for the selected tree element with the OK key suggested as input.
	 * When getDetailsPage returns null, no page is added, but super.run still runs in either case.
	 */
	static class ConActionDisplayDetails extends
			AConActionEntry<ConViewTreeListEntry> {
		@Override
		public void run(IConManager a_conManager) {
			ConViewTreeListEntry entry = getEntry();
			Object element = entry.getElement();
			ConPageElementDetails detailPage = ConPageElementDetails
					.getDetailsPage(a_conManager, element);
			if (detailPage != null) {
				detailPage.setSuggestedInput(ConCommonCommandKeys.keys_OK[0]);
				a_conManager.addPage(detailPage);
			}
			super.run(a_conManager);
		}
	}

}
