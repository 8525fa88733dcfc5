/*
 * Builds the console license agreement page. It lists every license from the shared
 * LicensePageData, lets the user open each one, and offers an accept or decline radio choice whose
 * state is stored back into that data. skipPage fetches the LicensePageDataContext from the
 * manager and hides the page when there is no context or no license. createContents fetches it
 * again on every present, because the page is cleared and rebuilt each time it is shown. Choosing
 * a license pushes a ConLicenseViewPage, and declining pushes a ConLicenseNotAcceptedPage when
 * decline consequences were given; both pages receive the cancel action from Parameters.
 */
package com.ibm.cic.common.core.console.shared.pages.licensePanel;

import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionAddPage;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.shared.manager.licensePanel.LicensePageData;
import com.ibm.cic.common.core.console.shared.manager.licensePanel.LicensePageData.IGroupingNode;
import com.ibm.cic.common.core.console.shared.manager.licensePanel.LicensePageData.ILicenseNode;
import com.ibm.cic.common.core.console.shared.manager.licensePanel.LicensePageDataContext;
import com.ibm.cic.common.core.console.views.AConViewRadioList;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ConLicensePage extends AConPage {
	/**
	 * Set by skipPage and createContents and read by isPageComplete and the radio list's
	 * callbacks, so it stays null until one of those two has run.
	 */
	LicensePageDataContext context;
	
	/**
	 * Caller options: the action the Cancel entries run on the pages this page opens, and the text
	 * explaining a decline. A null text makes the Decline entry carry no action of its own instead
	 * of opening an explanation page.
	 */
	public static class Parameters {
		private String declineConsequences;
		private final AConActionEntry cancelAction;

		public Parameters(AConActionEntry cancelAction, String declineConsequences) {
			this.cancelAction = cancelAction;
			this.declineConsequences = declineConsequences;
		}

		/**
		 * Without a cancel action, Cancel returns to the first page.
		 */
		public Parameters(String declineConsequences) {
			this(ConActionReturnToPreviousPage.INSTANCE_FIRST, declineConsequences);
		}
		
		public String getDeclineConsequences() {
			return this.declineConsequences;
		}
		public void setDeclineConsequences(String declineConsequences) {
			this.declineConsequences = declineConsequences;
		}

		public AConActionEntry getCancelAction() {
			return this.cancelAction;
		}
		
	}
	
	private final Parameters p;

	public ConLicensePage(IConManager manager, Parameters params) {
		super(manager);
		this.p = params;
	}
	
	@Override
	public void init() {
		super.init();
		setHeaderView(Messages.ConLicensePage_licensePageBanner);
	}
	

	@Override
	public void present(OutputFormatter a_output) {
		// Drops the previous views and rebuilds them from the current data, so the list and the
		// radio selection reflect changes made while other pages were shown.
		clear();
		createContents(this);
		super.present(a_output);
	}
	
	@Override
	public boolean isPageComplete() {
		// Complete only after an explicit accept; an unset choice (null) or a decline both keep
		// the page incomplete.
		if (context != null) {
			Boolean b = context.getLicenseData().isAccepted();
			if (b != null) {
				return b.booleanValue();
			}
		}
		return  false;
	}

	@Override
	public boolean skipPage() {
		// Also caches the context, so isPageComplete can answer even if the page has not been
		// presented yet.
		context = conManager().getDataContext(LicensePageDataContext.class);
		if (context != null && context.getLicenseData().hasLicenses()) {
			return false;
		} 
		return true;
	}
	
	protected void createContents(ConViewGroup contents) {
		context = conManager().getDataContext(LicensePageDataContext.class);
		// Without a data context the page is left with no views at all.
		if (context == null) {
			return;
		}
		ConViewText view2 = new ConViewText(
				CommonSharedUIUtils.removeAmpersand(LicensePageData.getReadCarefullyStatement()));
		contents.addView(view2);

		ConViewListNumbered mainList = new ConViewListNumbered(Messages.ConLicensePage_viewLicenseListHeader);

		List<ILicenseNode> entries = getEntries(context.getLicenseData());
		for (ILicenseNode licenseNode : entries) {
			addLicenseEntry(mainList, licenseNode);
		}
		contents.addView(mainList);

		AConViewRadioList radioList = new AConViewRadioList(Messages.ConLicensePage_options, true) {

			@Override
			protected int getSelectedIndex() {
				Boolean accepted = context.getLicenseData().isAccepted();
				int index = -1;
				if (accepted != null) {
					index = accepted.booleanValue() ? 0 : 1;
				}
				return index;
			}

			@Override
			protected void onSelectedIndex(int index) {
				// Any index other than 0 is recorded as a decline.
				context.getLicenseData().setAccepted(index == 0);
			}

		};
		// The flag tells LicensePageData whether more than one license is listed, for both the
		// accept and the decline wording.
		radioList.addEntry(
				CommonSharedUIUtils.removeAmpersand(LicensePageData.getAcceptanceStatement(entries.size() > 1)),
				ConCommonCommandKeys.keys_Accept, AConActionEntry.NO_ACTION);
		// Decline opens the consequences page only when a consequences text was supplied;
		// otherwise its entry has no action of its own.
		if (p.declineConsequences != null) {
			radioList.addEntry(
					CommonSharedUIUtils.removeAmpersand(LicensePageData.getDeclinedStatement(entries.size() > 1)),
					ConCommonCommandKeys.keys_Decline, new ConActionDoesNotAcceptLicense());
		} else {
			radioList.addEntry(
					CommonSharedUIUtils.removeAmpersand(LicensePageData.getDeclinedStatement(entries.size() > 1)),
					ConCommonCommandKeys.keys_Decline, AConActionEntry.NO_ACTION);
		}

		contents.addView(radioList);

	}

	private void addLicenseEntry(ConViewListNumbered list, ILicenseNode licenseNode) {
		list.addEntry(licenseConsoleName(licenseNode), new ConActViewLicense(licenseNode));
	}
	
	/**
	 * Drops only consecutive duplicate names, so a group labelled the same as its license appears
	 * once. For example, [Product, Product, License A] becomes "Product - License A", while
	 * non-adjacent repeats are kept.
	 */
	private static String consoleName(List<String> names) {
		String prev = null;
		ArrayList<String> keepers = new ArrayList<String>(names.size());
		for (int i = 0; i < names.size(); ++i) {
			String name = names.get(i);
			if (prev == null || !name.equals(prev)) {
				keepers.add(name);
				prev = name;
			}
		}

		return format(keepers);
	}

	private static String format(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) {
				sb.append(" - "); //$NON-NLS-1$
			}
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * Prefixes the license label with the labels of its enclosing groups, outermost first; a
	 * license with no parent group shows only its own label.
	 */
	private String licenseConsoleName(ILicenseNode licenseNode) {
		List<IGroupingNode> contextList = new ArrayList<IGroupingNode>();
		getGroups(contextList, licenseNode.getParentNode());
		if (contextList.isEmpty()) {
			return licenseNode.getLicense().getLicenseLabel();
		}
		ArrayList<String> list = new ArrayList<String>(contextList.size() + 1);
		for (IGroupingNode gn : contextList) {
			list.add(gn.toString());
		}
		list.add(licenseNode.getLicense().getLicenseLabel());

		return consoleName(list);
	}

	/**
	 * Walks up the parent chain and inserts each group at the front, so the list ends up ordered
	 * from the root down to the nearest parent.
	 */
	private void getGroups(List<IGroupingNode> contextList, IGroupingNode node) {
		if (node != null) {
			contextList.add(0, node);
			getGroups(contextList, node.getParentNode());
		}

	}

	/**
	 * List action that opens a ConLicenseViewPage for one license and passes on the cancel action
	 * from Parameters.
	 */
	private class ConActViewLicense extends ConActionAddPage {
		private final ILicenseNode licenseNode;

		public ConActViewLicense(ILicenseNode licenseNode) {
			this.licenseNode = licenseNode;
		}

		@Override
		public void run(IConManager a_conManager) {
			super.run(a_conManager);
		}

		@Override
		protected AConPage createNewPage(IConManager a_manager) {
			ConLicenseViewPage newPage = new ConLicenseViewPage(a_manager, p.cancelAction, licenseNode);
			return newPage;
		}

	}

	/**
	 * Flattens the group tree depth-first: each group's own licenses come before those of its
	 * subgroups, and root groups keep the order in which getRootNodes returns them.
	 */
	private static List<ILicenseNode> getEntries(LicensePageData licenseData) {
		List<ILicenseNode> entries = new LinkedList<ILicenseNode>();

		Collection<IGroupingNode> rootNodes = licenseData.getRootNodes();
		for (IGroupingNode gn : rootNodes) {
			addEntry(entries, gn);
		}

		return entries;
	}

	private static void addEntry(List<ILicenseNode> entries, IGroupingNode gn) {
		ILicenseNode[] ln = gn.getLicenses();
		// Copies into a new list, so sorting never reorders the array that getLicenses returned.
		ArrayList<ILicenseNode> list = new ArrayList<ILicenseNode>(Arrays.asList((ln)));
		Collections.sort(list, new Comparator<ILicenseNode>() {
			@Override
			public int compare(ILicenseNode o1, ILicenseNode o2) {
				// Orders by LicensePageData's ranking, lowest first, and breaks ties by
				// case-sensitive String comparison of the labels.
				int r1 = LicensePageData.sortRanking(o1);
				int r2 = LicensePageData.sortRanking(o2);
				if (r1 != r2) {
					return r1 - r2;
				} else {
					return o1.getLicense().getLicenseLabel().compareTo(o2.getLicense().getLicenseLabel());
				}
			}
		});
		entries.addAll(list);

		for (IGroupingNode gn2 : gn.getSubGroups()) {
			addEntry(entries, gn2);
		}
	}


	/**
	 * Pushes the decline explanation page; it is created only when declineConsequences is
	 * non-null.
	 */
	private class ConActionDoesNotAcceptLicense extends ConActionAddPage {

		public ConActionDoesNotAcceptLicense() { 
		}
		
		@Override
		protected AConPage createNewPage(IConManager a_manager) {
			return new ConLicenseNotAcceptedPage(a_manager, p.cancelAction, p.declineConsequences);
		}
		
		
	}
}
