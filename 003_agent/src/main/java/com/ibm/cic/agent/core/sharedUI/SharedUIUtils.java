/*
 * Static helpers shared by the agent's wizards and views. They read state through the Agent,
 * CicPreferenceManager and AgentInput singletons and hold no mutable state of their own. One group
 * prepares and resolves offerings and fixes under a progress monitor; getProgressWeightages
 * weights each item's share of that monitor by its feature count, and both prepare paths use it.
 * Others turn jobs and activities into statuses, labels and a wizard flow type, format parsed log
 * records for display, and build error statuses for custom panel failures. The last group checks a
 * proposed data location before it is handed to AgentUtil.validateAndSetDataLocation.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.RollbackJob;
import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel;
import com.ibm.cic.agent.core.custompanel.api.TemplateRadioGroup;
import com.ibm.cic.agent.core.custompanel.api.TemplateSelectableWidget;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.internal.core.history.IActivity;
import com.ibm.cic.common.core.model.ExtensionCategory;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.SliceUtils;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.eclipseAdapterData.EclipseAdapterData;
import com.ibm.cic.common.eclipseAdapterData.EclipseAgentBundleData;
import com.ibm.cic.common.eclipseAdapterData.IEclipseData;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.LogUtil;
import com.ibm.cic.common.logging.parser.EntryRecord;
import com.ibm.cic.common.logging.parser.MessageRecord;
import com.ibm.cic.common.logging.parser.StackRecord;
import com.ibm.cic.common.logging.parser.ThrownRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class SharedUIUtils {

	/**
	 * Localized activity type labels, in the order install, uninstall, rollback, update.
	 */
	public static final String[] ACTIVITY_TYPE = new String[] { Messages.InstallHistory_ActivityType_Install,
			Messages.InstallHistory_ActivityType_Uninstall, Messages.InstallHistory_ActivityType_Rollback,
			Messages.InstallHistory_ActivityType_Update };

	/**
	 * getLocalizedStatus picks one of these three labels for each activity.
	 */
	public static final String ACTIVITY_STATUS_INCOMPLETE = Messages.InstallHistory_ActivityStatus_Incomplete;
	public static final String ACTIVITY_STATUS_SUCCESS = Messages.InstallHistory_ActivityStatus_Success;
	public static final String ACTIVITY_STATUS_FAILED = Messages.InstallHistory_ActivityStatus_Failed;

	/**
	 * This method is used to determine if the given IOfferingOrFix is a hidden
	 * agent offering to be filtered out from the Agent GUI. It filters
	 * the privately handled agent Offering from the list of AgentJobs for Script
	 * processing
	 * 
	 * Second parameter is used to indicate whether the Offering/Fix is being
	 * processed in Update Wizard or Rollback Wizard. The Rewritten Agent may be
	 * installed/Updated during the scenario when the Rewritten Agent is being
	 * installed/updated via Modify Wizard for adding prerequisite product.
	 * 
	 * So, from the Update Wizard or Rollback Wizard the agentJob corresponding
	 * to the hiddens Offering which got installed during the above said scenario
	 * should be shown in the table of agentJobs for Update or Rollback
	 * processing
	 * 
	 * The updated Agent offering should be visible in the Update Wizard, if the
	 * currently back-level agent was installed, to enable updating the agent
	 */
	public static boolean isHiddenAgentOffering(IOfferingOrFix offeringOrFix, boolean wizardMode) {

		Agent agent = Agent.getInstance();

		// Anything that is not the agent's own offering is never hidden; only agent offerings go
		// through the checks below.
		if (agent.isAgentOffering(offeringOrFix)) {
			// In update or rollback wizards, the agent offering is shown only when it is an update
			// to the agent currently installed. When no agent is installed, it is shown.
			if (wizardMode) {
				IOffering currentlyInstalledAgent = agent.getAgentOffering();
				if (currentlyInstalledAgent != null) {
					IOffering offering = (IOffering) offeringOrFix;
					// if this offering is an update to the agent
					// currently installed, do not hide it
					boolean isUpdateToAgent = agent.isAgentUpdate(offering, Statuses.ST.createMultiStatus());
					// The multi-status filled by isAgentUpdate is thrown away; only the boolean
					// decides.
					return !isUpdateToAgent;
				}
				return false;
			} else {
				if (agent.isAgentOfferingHidden()) // If the agent is run from
													// a different location and
													// the data directory
													// already exists...then
													// the agent need not be
													// shown
				{
					return true;
				}
				// Outside those wizards, the agent offering is also hidden when the cache location
				// cannot be changed or an agent offering is already installed. It is shown only
				// when none of the three conditions holds.
				CacheLocationManager cm = CacheLocationManager.getInstance();
				if (!cm.isCacheLocationChangeable() || agent.getAgentOffering() != null) {
					return true;
				}
			}
		}
		return false;
	}

	public static String getSimpleProductName() {
		String productName = "";//$NON-NLS-1$'
		// When no product is defined for the running platform, Platform.getProduct() returns null
		// and the initial value is returned unchanged.
		IProduct product = Platform.getProduct();
		if (product != null)
			productName = product.getName();

		return productName;
	}

	/**
	 * Returns the full product name of programs that are using the Agent plugin
	 * and related preference information.
	 * 
	 * The full product name has the following format: <br>
	 * [Product Name] ([Beta Information], [Skip Install], [Recording],
	 * [Portable Everywhere], [Response File Generation])
	 * 
	 * Each part in parentheses is shown only when the matching mode is active.
	 */
	public static String getFullProductName() {
		// Stays null until some mode is active. With no mode active, the bare product name is
		// returned without the subtitle pattern.
		StringBuffer subTitle = null;
		if (CicCommonSettings.isBeta()) {
			subTitle = new StringBuffer(NLS.bind(Messages.AgentUIWorkbenchWindowAdvisor_BetaCaption,
					CicCommonSettings.getBetaProperty()));
		}

		if (CicCommonSettings.isBetaOverride()) {
			// A beta override replaces any beta caption built above rather than appending to it,
			// because a new buffer is created.
			subTitle = new StringBuffer(Messages.AgentUIWorkbenchWindowAdvisor_BetaOverrideCaption);
		}

		// Each later mode is joined to the earlier ones with a comma and a space. For example,
		// skip install plus recording gives "<skip caption>, <recording caption>", which is then
		// bound into the title pattern with the product name.
		if (Agent.getInstance().isSkipInstall()) {
			if (subTitle == null) {
				subTitle = new StringBuffer(Messages.AgentUIWorkbenchWindowAdvisor_SkipInstall);
			} else {
				if (subTitle.length() > 0) {
					subTitle.append(", ");//$NON-NLS-1$
				}
				subTitle.append(Messages.AgentUIWorkbenchWindowAdvisor_SkipInstall);
			}
		}

		if (Agent.getInstance().isRecordMode()) {
			if (subTitle == null) {
				subTitle = new StringBuffer(Messages.AgentUIWorkbenchWindowAdvisor_Recording);
			} else {
				if (subTitle.length() > 0) {
					subTitle.append(", ");//$NON-NLS-1$
				}
				subTitle.append(Messages.AgentUIWorkbenchWindowAdvisor_Recording);
			}
		}

		if (Agent.getInstance().isPortable()) {
			if (subTitle == null) {
				subTitle = new StringBuffer(Messages.AgentUIWorkbenchWindowAdvisor_Title_PortableInstall);
			} else {
				if (subTitle.length() > 0) {
					subTitle.append(", ");//$NON-NLS-1$
				}
				subTitle.append(Messages.AgentUIWorkbenchWindowAdvisor_Title_PortableInstall);
			}
		}

		// wizard mode with one of the response file recording sub-modes
		if ((AgentInput.getInstance().getMode() == 1)
				&& ((AgentInput.getInstance().getWizardSubMode() == 7)
						|| (AgentInput.getInstance().getWizardSubMode() == 8))) {
			if (subTitle == null) {
				subTitle = new StringBuffer(Messages.AgentUIWorkbenchWindowAdvisor_Title_ResponseFileGen);
			} else {
				if (subTitle.length() > 0) {
					subTitle.append(", ");//$NON-NLS-1$
				}
				subTitle.append(Messages.AgentUIWorkbenchWindowAdvisor_Title_ResponseFileGen);
			}

		}

		String productName = getSimpleProductName();
		if (subTitle != null && subTitle.length() > 0)
			return NLS.bind(Messages.AgentUIWorkbenchWindowAdvisor_Title_Subtitle, productName, subTitle.toString());
		return productName;
	}

	public static IStatus prepareOfferingsAndFixes(List<? extends IOfferingOrFix> pkgs, IProgressMonitor monitor) {
		// Copies the list into an array so that both overloads share one weighting and reporting
		// path.
		return prepareOfferingsAndFixes(pkgs.toArray(new IOfferingOrFix[pkgs.size()]), monitor);
	}

	public static IStatus prepareOfferingsAndFixes(IOfferingOrFix[] offeringOrFix, IProgressMonitor monitor) {
		// Total work is the sum of feature counts. For offerings with 3 and 5 features plus one
		// fix, the weights are [3, 5, 0] and the work is 8, so the fix does not move the bar.
		int[] weights = getProgressWeightages(Arrays.asList(offeringOrFix));
		int work = 0;
		for (int weight : weights) {
			work += weight;
		}

		SubMonitor sm = SubMonitor.convert(monitor, work);
		CicMultiStatus status = Statuses.ST.createMultiStatus();
		// Unlike prepareAndResolveOfferingsAndFixes, every item is prepared even after a failure.
		// Each result goes into one multi-status for the caller to inspect.
		for (int i = 0; i < offeringOrFix.length; i++) {
			SubMonitor sm2 = sm.newChild(weights[i], SubMonitor.SUPPRESS_NONE);
			status.add(Agent.getInstance().prepare(offeringOrFix[i], ExtensionCategory.ALL, sm2,
					CicPreferenceManager.getInstance()
							.getBoolean(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key())));
		}

		sm.done();

		return status;

	}

	/**
	 * Returns one weight per list entry in list order, so index i of the result lines up with
	 * element i of the list. Every element must be an IOfferingOrFix, or the cast throws
	 * ClassCastException.
	 */
	public static int[] getProgressWeightages(List offeringsOrFixList) {
		int[] result = new int[offeringsOrFixList.size()];
		int index = 0;
		for (Iterator it = offeringsOrFixList.iterator(); it.hasNext();) {
			IOfferingOrFix offeringOrFix = (IOfferingOrFix) it.next();
			result[index++] = getFeaturesCount(offeringOrFix);
		}

		return result;

	}

	/**
	 * Counts the features that pass a filter accepting every non-null feature. Fixes, and anything
	 * else that is not an IOffering, weigh 0.
	 */
	private static int getFeaturesCount(IOfferingOrFix offering) {
		if (!(offering instanceof IOffering)) {
			return 0;
		}
		List allFeatures = ((IOffering) offering).getFilteredFeatures(new IOffering.FeatureFilter() {
			@Override
			public boolean canAccept(IFeature feature) {
				return feature != null ? true : false;
			}
		});

		return allFeatures.size();
	}

	public static IStatus prepareAndResolveSelectedJobs(List<AgentJob> jobs, IProgressMonitor monitor) {
		return prepareAndResolveSelectedJobs(jobs, false, monitor);
	}

	/**
	 * Collects the offering or fix of every selected job, then everything already installed in the
	 * non-agent profiles those jobs target, and prepares and resolves them all in that order.
	 */
	private static IStatus prepareAndResolveSelectedJobs(List<AgentJob> jobs, boolean skipPrepare,
			IProgressMonitor monitor) {
		// A LinkedHashSet keeps each profile once, in first-seen order, even when several selected
		// jobs share it, so its installed content is added only once.
		Set<Profile> profilesToPrepare = new LinkedHashSet<Profile>();
		List<IOfferingOrFix> pkgsToPrepare = new ArrayList<IOfferingOrFix>();
		for (AgentJob job : jobs) {
			if (job.isSelected()) {
				IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
				pkgsToPrepare.add(offeringOrFix);
				Profile profile = job.getProfile();
				// The agent's own profile is left out, so its installed packages are not prepared
				// again.
				if (!profile.isAgentProfile()) {
					profilesToPrepare.add(profile);
				}
			}
		}
		for (Profile profile : profilesToPrepare) {
			// Installed offerings and fixes are appended after the selected packages, so the
			// selected ones are processed first.
			pkgsToPrepare.addAll(Arrays.asList(profile.getInstallRegistry().getInstalledOfferings()));
			pkgsToPrepare.addAll(Arrays.asList(profile.getInstallRegistry().getInstalledFixes()));

		}

		return prepareAndResolveOfferingsAndFixes(pkgsToPrepare, skipPrepare, monitor);
	}

	/**
	 * Each entry's progress slice is split between prepare and resolve, or given wholly to resolve
	 * when skipPrepare is true. Processing stops at the first error or cancel and returns that
	 * status. Otherwise OK_STATUS is returned, so warnings from prepare or resolve are not passed
	 * on.
	 */
	public static IStatus prepareAndResolveOfferingsAndFixes(List<IOfferingOrFix> pkgsToPrepare, boolean skipPrepare,
			IProgressMonitor monitor) {
		IStatus return_value = Status.OK_STATUS;
		Agent agent = Agent.getInstance();
		SubMonitor sm = null;

		int[] weights = getProgressWeightages(pkgsToPrepare);
		int work = 0;
		for (int weight : weights) {
			work += weight;
		}

		sm = SubMonitor.convert(monitor, work);

		int i = 0;
		for (Iterator iterator = pkgsToPrepare.iterator(); iterator.hasNext();) {
			// The weights come from the same list in the same order, so i stays aligned with the
			// iterator.
			int ticks = weights[i++];
			SubMonitor sm2 = sm.newChild(ticks, SubMonitor.SUPPRESS_NONE);
			IOfferingOrFix offeringOrFix = (IOfferingOrFix) iterator.next();
			if (!skipPrepare) {
				// Two ticks: one for prepare and one for resolve, each used by one newChild call.
				sm2.setWorkRemaining(2);
				boolean showInternalVersion = CicPreferenceManager.getInstance()
						.getBoolean(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key());
				IStatus status = agent.prepare(offeringOrFix, ExtensionCategory.ALL,
						sm2.newChild(1, SubMonitor.SUPPRESS_NONE), showInternalVersion);

				// matches is true for either severity bit, so a cancelled prepare also ends the
				// loop before resolve runs for that entry.
				if (status.matches(IStatus.CANCEL | IStatus.ERROR)) {
					return_value = status;
					break;
				}
			} else {
				sm2.setWorkRemaining(1);
			}

			IStatus status = agent.resolve(offeringOrFix, sm2.newChild(1, SubMonitor.SUPPRESS_NONE));
			if (status.matches(IStatus.CANCEL | IStatus.ERROR)) {
				return_value = status;
				break;
			}
		}
		if (sm != null) {
			sm.done();
		}
		return return_value;
	}

	public static boolean isPreferenceEditable(ICicPreferenceConstants.PreferenceTag tag) {
		CicPreferenceManager prefMan = CicPreferenceManager.getInstance();
		// Clean mode makes every preference editable; otherwise the preference manager decides.
		if (!prefMan.isEditable(tag) && !Agent.getInstance().isCleanMode()) {
			return false;
		}
		return true;
	}

	/**
	 * Checks jobs in order. The first error or cancel is returned at once; otherwise the last
	 * warning seen is returned, and OK_STATUS if there was none.
	 */
	public static IStatus getAgentToleranceStatus(List<? extends AgentJob> jobs) {
		IStatus result = Status.OK_STATUS;
		for (AgentJob job : jobs) {
			IStatus status = getAgentToleranceStatus(job);
			if (StatusUtil.isErrorOrCancel(status)) {
				return status;
			} else if (status.matches(IStatus.WARNING)) {
				result = status;
			}
		}
		return result;
	}

	public static IStatus getAgentToleranceStatus(AgentJob job) {
		// Delegates to Agent.checkAgentRequirement with the job's offering or fix and the current
		// display-internal-version preference.
		IStatus status = Agent.getInstance().checkAgentRequirement(job.getOfferingOrFix(),
				CicPreferenceManager.getInstance().getBoolean(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key()));
		return status;
	}

	/**
	 * For each rollback job, compares the features installed in its profile for the offering being
	 * rolled back from with those for the target offering. Every target whose set differs is named
	 * in a single warning.
	 */
	public static IStatus getFeatureSetCheckStatus(List<RollbackJob> jobs) {
		List<IOffering> offeringsWithDifFeatureSet = new ArrayList<IOffering>();
		for (RollbackJob rollbackJob : jobs) {
			IOffering from = rollbackJob.getRollbackFromOffering();
			IOffering to = rollbackJob.getOffering();
			Profile profile = rollbackJob.getProfile();
			Set fromFeatureSet = Agent.getInstance().getInstalledFeatures(profile, from);
			Set toFeatureSet = Agent.getInstance().getInstalledFeatures(profile, to);
			// Set equality ignores order, so only a difference in membership triggers the warning.
			if (!fromFeatureSet.equals(toFeatureSet)) {
				offeringsWithDifFeatureSet.add(to);
			}

		}

		if (offeringsWithDifFeatureSet.isEmpty()) {
			return Status.OK_STATUS;
		} else {
			StringBuilder offeringName = new StringBuilder();
			for (IOffering offering : offeringsWithDifFeatureSet) {
				offeringName.append(offering.getName()).append(',');
			}
			// Drops the trailing comma. With offerings named A and B, the argument is "A,B", with
			// no space.
			if (offeringName.length() > 0) {
				offeringName.setLength(offeringName.length() - 1);
			}
			return Statuses.WARNING.get(Messages.RollbackWizard_SummaryPage_FeatureSetWarning,
					new Object[] { offeringName });
		}
	}

	/*
	 * The method is used to get the featureName or the id of the feature
	 */
	public static String getFeatureBaseLabel(IFeatureBase featureBase) {
		Information info = featureBase.getInformation();
		if (info != null) {
			String featureName = info.getName();
			// A name made only of whitespace counts as missing.
			if (featureName != null && featureName.trim().length() > 0) {
				return featureName.trim();
			}
		}
		// no usable name: fall back to the feature id
		if (featureBase instanceof IFeature) {
			return ((IFeature) featureBase).getIdentity().getId();
		}

		return ""; //$NON-NLS-1$
	}

	public static String getLocalizedStatus(IActivity activity) {
		IStatus status = activity.getStatus();
		// A null status marks an activity that never completed. Warnings and info count as
		// success; only error or cancel counts as failed.
		if (status == null) {
			return ACTIVITY_STATUS_INCOMPLETE;
		} else if (!StatusUtil.isErrorOrCancel(status)) {
			return ACTIVITY_STATUS_SUCCESS;
		}
		return ACTIVITY_STATUS_FAILED;

	}

	/*
	 * The method is used to extract the log Description from EntryRecord
	 */

	public static String constructLogDescription(EntryRecord entryRecord) {
		MessageRecord msgRecord = entryRecord.getMessageRecord();
		String des = msgRecord.getMessage();
		List args = msgRecord.getArgs();
		// With no arguments the raw message is returned as is, so any placeholder text is left
		// untouched.
		if (!args.isEmpty()) {
			des = getFormattedMessage(des, args);
		}
		return des;
	}

	/*
	 * The method is used to format the parameters and return the formatted
	 * message
	 */
	private static String getFormattedMessage(String msg, List args) {
		String formattedMessage = ""; //$NON-NLS-1$
		// Each argument is turned into text with LogUtil.toString before NLS.bind fills the {0},
		// {1} placeholders in order.
		String[] stringArgs = new String[args.size()];
		for (int i = 0; i < args.size(); i++) {
			stringArgs[i] = LogUtil.toString(args.get(i));
		}
		formattedMessage = NLS.bind(msg, stringArgs);
		return formattedMessage;

	}

	// The method is used to get the log severity and return the localized
	// string.
	public static String getLogSeverity(int levelNum) {
		// Each known level gets its localized label; any other level number gets no label.
		if (levelNum == Level.ERROR) {
			return Messages.Severity_Error;
		}
		if (levelNum == Level.WARNING) {
			return Messages.Severity_Warning;
		}
		if (levelNum == Level.DEBUG) {
			return Messages.AgentLogView_Severity_Debug;
		}
		if (levelNum == Level.INFO) {
			return Messages.AgentLogView_Severity_Information;
		}
		if (levelNum == Level.NOTE) {
			return Messages.AgentLogView_Severity_Note;
		}
		return ""; //$NON-NLS-1$

	}

	public static String formatStackTrace(ThrownRecord thrownRecord) {
		StringBuffer buffer = new StringBuffer();
		// A null record, or a record with neither a thrown message nor stacks, yields the
		// no-stack-trace text.
		if (thrownRecord == null) {
			buffer.append(Messages.LogViewDetails_noStackTrace);
		} else {
			String thrownMsg = thrownRecord.getThrown();
			if (thrownMsg != null && thrownMsg.length() > 0) {
				buffer.append(thrownMsg);
				// Stack lines follow the thrown message, each preceded by LogUtil.NEWLINE.
				List stacks = thrownRecord.getStacks();
				if (stacks != null && stacks.size() > 0) {
					for (Iterator it = stacks.iterator(); it.hasNext();) {
						buffer.append(LogUtil.NEWLINE);
						buffer.append(((StackRecord) it.next()).getStack());
					}
				}
			} else {
				// Without a thrown message, the text still starts with a newline, because each
				// stack line is prefixed by one.
				List stacks = thrownRecord.getStacks();
				if (stacks != null && stacks.size() > 0) {
					for (Iterator it = stacks.iterator(); it.hasNext();) {
						buffer.append(LogUtil.NEWLINE);
						buffer.append(((StackRecord) it.next()).getStack());
					}
				} else {
					buffer.append(Messages.LogViewDetails_noStackTrace);
				}
			}

		}
		return buffer.toString();

	}

	/**
	 * True only when the record exists, has a non-empty thrown message and has at least one stack
	 * entry. formatStackTrace can still produce stack text in cases where this returns false.
	 */
	public static boolean displayStatckTrace(ThrownRecord thrownRecord) {
		if (thrownRecord == null) {
			return false;
		} else {
			String thrownMsg = thrownRecord.getThrown();
			if (thrownMsg == null || thrownMsg.length() == 0) {
				return false;
			}
			List stacks = thrownRecord.getStacks();
			if (stacks == null || stacks.size() == 0) {
				return false;
			}
		}
		return true;

	}

	/*
	 * The method is used to check if any artifact is available for the current
	 * bit mode being used.
	 */

	public static IStatus checkBitModeArtifacts(List jobs, Profile profile) {
		StringBuilder offeringNames = new StringBuilder();
		// Every job that has an offering is checked against the profile's OS and architecture;
		// jobs carrying only a fix are skipped.
		for (int i = 0; i < jobs.size(); i++) {
			AgentJob job = (AgentJob) jobs.get(i);
			IOffering offering = job.getOffering();
			if (offering != null)

			{
				IStatus status = SliceUtils.checkPlatform(offering, profile.getOS(), profile.getArch());
				if (!status.isOK()) {
					offeringNames.append(OfferingUtil.getOfferingOrFixLabel(offering)).append(", "); //$NON-NLS-1$
				}
			}
		}

		if (offeringNames.length() > 0) {
			// Removes the last ", " separator. For offerings A and B the list becomes "A, B",
			// which is reported with the profile's bit mode text.
			offeringNames.setLength(offeringNames.length() - 2);
			return Statuses.ST.ERROR_STATUS.get(Messages.NoArtifactsForBitMode,
					new Object[] { offeringNames, BitModeUtils.getBitModeText(profile) });
		}
		return Status.OK_STATUS;
	}

	public static IStatus generateCustomPanelExceptionStatus(CustomPanelJobPair pair, Throwable e) {
		return generateCustomPanelExceptionStatus(pair.getJob(), pair.getPanel(), e);
	}

	public static IStatus generateCustomPanelExceptionStatus(AgentJob job, ICustomPanel panel, Throwable e) {
		// The panel's id is used in the message, or its simple class name when it has no id.
		String panelId = panel.getPanelId();
		if (panelId == null) {
			panelId = panel.getClass().getSimpleName();
		}
		return generateCustomPanelExceptionStatus(job, panelId, e);
	}

	public static IStatus generateCustomPanelExceptionStatus(AgentJob job, String panelName, Throwable e) {
		// The generic message is built first and replaced by one that also names the job's
		// offering or fix when a job is given.
		ICicStatus status = Statuses.ERROR.get(e, Messages.CommonCustomPanelException, new Object[] { panelName });
		if (job != null) {
			IOfferingOrFix offering = job.getOfferingOrFix();
			String offeringName = OfferingUtil.getOfferingOrFixLabel(offering);
			status = Statuses.ERROR.get(e, Messages.CustomPanelException, new Object[] { panelName, offeringName });
		}
		return status;
	}

	public static IStatus generateCustomPanelExceptionStatus(TemplateCustomPanel panel, Throwable e) {
		// Template panels are named by their title instead of an id.
		return Statuses.ERROR.get(e, Messages.CommonCustomPanelException, new Object[] { panel.getPanelTitle() });
	}

	public static IStatus generateTemplateCustomPanelExceptionStatus(Throwable e) {
		return Statuses.ERROR.get(e, Messages.TemplateCustomPanelException, new Object[] {});
	}

	public static boolean haveInstalledOfferings() {
		Profile[] profiles = Agent.getInstance().getVisibleProfiles();
		// Profiles of kind self or license are skipped. The method returns true as soon as any
		// other visible profile has at least one installed offering.
		for (Profile profile : profiles) {
			String profileKind = profile.getProfileKind();
			if (profileKind.equals("self") || profileKind.equals("license")) { //$NON-NLS-1$ //$NON-NLS-2$ 
				continue;
			}
			IOffering[] installedOfferings = Agent.getInstance().getInstalledOfferings(profile);
			if (installedOfferings.length > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a reference to the WizardType of this AgentJob array or null if
	 * there are no Offerings or Fixes
	 * 
	 * @param productJobs
	 *            array of <code>AgentJob</code> objects
	 * @return WizardType
	 */
	public static WizardType decideFlowType(final AgentJob[] productJobs) {
		List<AgentJob> offeringJob = new ArrayList<AgentJob>();
		List<AgentJob> fixJob = new ArrayList<AgentJob>();

		// Jobs are split by whether they carry an offering; a job with neither an offering nor a
		// fix is ignored.
		for (AgentJob job : productJobs) {
			IOffering offering = job.getOffering();
			if (offering != null) {
				offeringJob.add(job);

			} else {
				IFix fix = job.getFix();
				if (fix != null) {
					fixJob.add(job);
				}
			}
		}

		// Offering jobs take priority over fix jobs, and only the first offering job decides. A
		// job that is none of install, modify, update or rollback leads to UNINSTALL.
		if (!offeringJob.isEmpty()) {
			AgentJob firstJob = offeringJob.get(0);
			if (firstJob.isInstall()) {
				return WizardType.INSTALL;
			} else if (firstJob.isModify()) {
				return WizardType.MODIFY;
			} else if (firstJob.isUpdate()) {
				return WizardType.UPDATE;
			} else if (firstJob.isRollback()) {
				return WizardType.ROLLBACK;
			}
			return WizardType.UNINSTALL;
		}
		// Installing a fix maps to the update flow. If the first fix job is neither install nor
		// uninstall, the result is null.
		if (!fixJob.isEmpty()) {
			AgentJob firstFixJob = fixJob.get(0);
			if (firstFixJob.isInstall()) {
				return WizardType.UPDATE;
			} else if (firstFixJob.isUninstall()) {
				return WizardType.UNINSTALL;

			}
		}

		return null;

	}

	public static boolean nameIsInJobs(String name, AgentJob[] jobs) {
		return nameIsInJobs(name, jobs, new String[0]);
	}

	public static boolean nameIsInJobs(String name, AgentJob[] jobs, String[] ignoreProjects) {
		// Builds the whole match list just to test whether it has at least one entry.
		if (getJobsThatIncludeIUName(name, jobs, ignoreProjects).size() > 0)
			return true;

		return false;
	}

	public static List<AgentJob> getJobsThatIncludeIUName(String name, AgentJob[] jobs) {
		return getJobsThatIncludeIUName(name, jobs, new String[0]);
	}

	public static List<AgentJob> getJobsThatIncludeIUName(String name, AgentJob[] jobs, String[] ignoreProjects) {
		List<AgentJob> subJobs = new ArrayList<AgentJob>();

		// Are we supposed to ignore this project?
		boolean nameIsInIgnoreProjects = false;
		// name is compared exactly, with case, against each entry.
		for (String projectName : ignoreProjects) {
			if (name.equals(projectName)) {
				nameIsInIgnoreProjects = true;
				break;
			}
		}

		for (AgentJob job : jobs) {
			IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
			// Jobs without an offering or fix, agent offerings and offerings that
			// LicenseUtils.isPEKOffering accepts never match.
			if (offeringOrFix == null || Agent.getInstance().isAgentOffering(offeringOrFix)
					|| LicenseUtils.isPEKOffering(offeringOrFix))
				continue;

			// For a name listed in ignoreProjects, a job matches when its offering or fix has a
			// property keyed by that name, and its bundles are not scanned.
			if (nameIsInIgnoreProjects && offeringOrFix.getProperty(name) != null) {
				// Is in ignore projects
				subJobs.add(job);
				continue;
			}

			List<IInstallableUnit> ius = offeringOrFix.getInstallableUnits();
			for (IInstallableUnit iu : ius) {
				// Only installable units that use the eclipse adapter and carry EclipseAdapterData
				// are searched. Within them, only agent-bundle elements whose id equals name
				// count.
				if (!"eclipse".equals(iu.getAdapterId()))//$NON-NLS-1$
					continue;

				IAdapterData adapterData = iu.getAdapterData();
				if (!(adapterData instanceof EclipseAdapterData))
					continue;

				EclipseAdapterData data = (EclipseAdapterData) adapterData;
				Collection<IEclipseData> dataElements = data.getDataElements();
				for (IEclipseData element : dataElements) {
					if (!EclipseAgentBundleData.getKind().equals(element.getDataKind()))
						continue;

					EclipseAgentBundleData agentBundleData = (EclipseAgentBundleData) element;
					if (name.equals(agentBundleData.getId())) {
						subJobs.add(job);
					}
				}
			}
		}

		return subJobs;
	}

	public static AgentJob getJob(String offeringId, String offeringVersion, AgentJob[] jobs) {
		// Returns the first job whose offering matches the id and version according to
		// CommonSharedUIUtils.offeringOrFixMatches, or null when none does.
		for (AgentJob job : jobs) {
			if (CommonSharedUIUtils.offeringOrFixMatches(job.getOffering(), offeringId, offeringVersion))
				return job;
		}

		return null;
	}

	/**
	 * Returns the 1-based position of the first installable unit that declares an agent bundle
	 * with this id, so a match in the third unit gives 3. Returns 0 when nothing matches or the
	 * job's package is excluded by the same rules as getJobsThatIncludeIUName.
	 */
	public static int getOfferingBundleNum(String bundleName, AgentJob job) {
		IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
		if (offeringOrFix == null || Agent.getInstance().isAgentOffering(offeringOrFix)
				|| LicenseUtils.isPEKOffering(offeringOrFix))
			return 0;

		List<IInstallableUnit> ius = offeringOrFix.getInstallableUnits();
		for (int i = 0; i < ius.size(); i++) {
			IInstallableUnit iu = ius.get(i);

			if (!"eclipse".equals(iu.getAdapterId()))//$NON-NLS-1$
				continue;

			IAdapterData adapterData = iu.getAdapterData();
			if (!(adapterData instanceof EclipseAdapterData))
				continue;

			EclipseAdapterData data = (EclipseAdapterData) adapterData;
			Collection<IEclipseData> dataElements = data.getDataElements();
			for (IEclipseData element : dataElements) {
				if (!EclipseAgentBundleData.getKind().equals(element.getDataKind()))
					continue;

				EclipseAgentBundleData agentBundleData = (EclipseAgentBundleData) element;
				if (bundleName.equals(agentBundleData.getId())) {
					return i + 1;
				}
			}
		}
		return 0;
	}

	public static boolean anyRadioButtonTriggerUpdate(TemplateRadioGroup group) {
		List<TemplateSelectableWidget> items = group.getItems();
		// Returns true as soon as one item in the group is marked to trigger an update; an empty
		// group gives false.
		for (TemplateSelectableWidget item : items) {
			if (item.getTriggerUpdate())
				return true;
		}
		return false;
	}

	public static void clearText(char[] chars) {
		// Overwrites every element of the caller's array in place; the array keeps its length.
		Arrays.fill(chars, (char) 0);
	}

	public static void clearBytes(byte[] bytes) {
		// Overwrites every element of the caller's byte array in place; the array keeps its
		// length.
		Arrays.fill(bytes, (byte) 0);
	}

	/**
	 * The checks run in order and stop at the first failure. Only a location that passes all of
	 * them reaches AgentUtil.validateAndSetDataLocation, whose status is returned.
	 */
	public static IStatus verifyDataLocation(String dataLocation) {
		// Empty input is rejected before any File is built from it.
		if (dataLocation.length() == 0)
			return Statuses.ERROR.get(Messages.DataLocationDialog_dataLocationEmpty, new Object[0]);
		File file = new File(dataLocation);
		if (!file.isAbsolute())
			return Statuses.ERROR.get(Messages.DataLocationDialog_dataLocationIsNotAbsolute, new Object[0]);
		// A path that does not exist yet passes here; whether it can be created is checked in
		// verifyDataLocationIsAccessible.
		if (file.exists() && !file.isDirectory())
			return Statuses.ERROR.get(Messages.DataLocationDialog_dataLocationIsNotDirectory, new Object[0]);

		IStatus status = verifyDataLocationCharsAreSupported(file);
		if (!status.isOK())
			return status;

		status = verifyDataLocationIsAccessible(file);
		if (!status.isOK())
			return status;

		return AgentUtil.validateAndSetDataLocation(file.getPath());
	}

	private static IStatus verifyDataLocationIsAccessible(File dataLocation) {
		if (dataLocation.exists()) {
			// check if we can read/write the data location

			if (!FileUtil.canRead(dataLocation) || !FileUtil.canWrite(dataLocation))
				return Statuses.ERROR.get(Messages.DataLocationDialog_dataLocationIsNotAccessible, new Object[0]);

			// check if we can read/write agent related files in the data
			// location

			// 1) agent prefs dir
			File agentPrefsDir = FileUtil
					.getCanonicalFile(CicCommonSettings.getApplicationPreferenceLocation(dataLocation.getPath())
							.toFile());
			// The preferences directory is derived from the data location and made canonical. It
			// is checked only if it already exists, since a missing one does not fail this step.
			if (agentPrefsDir.exists() && !FileUtil.directoryIsWriteable(agentPrefsDir.getPath()))
				return Statuses.ERROR.get(Messages.DataLocationDialog_dataLocationSubdirNotAccessible, new Object[] {
						agentPrefsDir.getPath() });

			// 2) prefs file in agent prefs dir
			File agentPrefs = new File(agentPrefsDir, Agent.getBundleId() + ".prefs"); //$NON-NLS-1$
			// The preferences file is named after the agent bundle id with a .prefs suffix and,
			// like its directory, is checked only if it already exists.
			if (agentPrefs.exists() && (!FileUtil.canRead(agentPrefs) || !FileUtil.canWrite(agentPrefs)))
				return Statuses.ERROR.get(Messages.DataLocationDialog_dataLocationSubfileNotAccessible, new Object[] {
						agentPrefs.getPath() });

			// 3) only in the case of group-based access rights, confirm that
			// install registry is consistent with the current group mode (if
			// it exists)
			if (CicCommonSettings.getAccessRightsMode().isGroupMode()) {
				File instRegFile = new File(dataLocation, "installRegistry.xml"); //$NON-NLS-1$
				if (instRegFile.exists()) {
					// A failing status from AgentUtil.checkGroupId is returned unchanged, ending
					// the checks.
					IStatus status = AgentUtil.checkGroupId(instRegFile.getPath());
					if (!status.isOK()) {
						return status;
					}
				}
			}
		} else {
			// check if we can create the data location
			if (!FileUtil.directoryIsWriteable(dataLocation.getPath()))
				return Statuses.ERROR.get(Messages.DataLocationDialog_dataLocationIsNotCreatable, new Object[0]);
		}
		return Status.OK_STATUS;
	}

	private static IStatus verifyDataLocationCharsAreSupported(File dataLocation) {
		// The canonical path is what gets tested, so a '#' reached through relative segments or
		// links is also rejected, and the message reports that canonical path.
		File canonicalFile = FileUtil.getCanonicalFile(dataLocation);

		if (canonicalFile.getPath().contains("#")) //$NON-NLS-1$
			return Statuses.ERROR.get(Messages.DataLocationDialog_dataLocationHasUnsupportedChar, new Object[] {
					canonicalFile.getPath(), "#" }); //$NON-NLS-1$

		return Status.OK_STATUS;
	}
}
