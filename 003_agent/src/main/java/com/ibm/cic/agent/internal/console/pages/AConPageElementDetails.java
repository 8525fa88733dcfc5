/*
 * Builds the console views that describe one selected element in detail. addElementDescription
 * picks a branch by the element's runtime type: profile, installed offering, installed fix,
 * history activity or log entry. Each branch fills a properties view and adds it to the page. An
 * activity also gets a tree of the packages it touched, served by the nested content provider.
 * Offering and fix branches take their repository location from getInstallRepository, and every
 * non-null element ends with a blank line view.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.ProfileOffering;
import com.ibm.cic.agent.core.sharedUI.ProfileOfferingFix;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.core.history.IActivity;
import com.ibm.cic.agent.internal.core.history.IFeatureInfo;
import com.ibm.cic.agent.internal.core.history.IOfferingInfo;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.AConViewContentProvider;
import com.ibm.cic.common.core.console.views.ConViewProperties;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.console.views.ConViewTreeList;
import com.ibm.cic.common.core.definitions.ProfileLanguageUtils;
import com.ibm.cic.common.core.internal.repository.RepositoryInfo;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.logging.LogUtil;
import com.ibm.cic.common.logging.parser.EntryRecord;
import com.ibm.cic.common.logging.parser.ThrownRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.osgi.framework.Version;

public abstract class AConPageElementDetails extends AConPage {
    /**
     * Tree content for one history activity. The roots are all the offerings the activity records,
     * and each offering expands into its visible features.
     */
    private static class ActivityInstalledPackagesContentProvider extends AConViewContentProvider {

        private IActivity activity;

        ActivityInstalledPackagesContentProvider(IActivity a_activity) {
            activity = a_activity;
        }

        public String getLabel(Object object) {
            if (object instanceof IOfferingInfo) {
                IOfferingInfo offeringInfo = (IOfferingInfo) object;
                StringBuffer result = new StringBuffer();
                result.append(offeringInfo.getOfferingName());
                result.append("  "); //$NON-NLS-1$
                result.append(offeringInfo.getLocalizedVersion());
                Version offeringVersion = offeringInfo.getOfferingVersion();
                if (offeringVersion != null) {
                    String offeringVersionStr = offeringVersion.toString();
                    boolean showInternalVersion = CicPreferenceManager.getInstance().getBoolean(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key());
                    // The internal version is appended only when its text differs from the
                    // localized version and the display-internal-version preference is on. For
                    // example, a localized 1.2 with an internal 1.2.0 gives "Name  1.2  1.2.0"
                    // with the preference set and "Name  1.2" without it.
                    if (!offeringVersionStr.equals(offeringInfo.getLocalizedVersion())) {
                        if (showInternalVersion) {
                            result.append("  "); //$NON-NLS-1$
                            result.append(offeringInfo.getOfferingVersion());
                        }
                    }
                }
                return result.toString();
            } else if (object instanceof IFeatureInfo) {
                IFeatureInfo featureInfo = (IFeatureInfo) object;
                return featureInfo.getFeatureName();
            }
            return super.getLabel(object);
        }

        /**
         * Only offering nodes have children, and other nodes return null. Features whose isVisible
         * is false are dropped, so an offering whose features are all hidden yields an empty array
         * rather than null.
         */
        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof IOfferingInfo) {
                List<IFeatureInfo> features = new ArrayList<IFeatureInfo>();
                IOfferingInfo offeringInfo = (IOfferingInfo) parentElement;
                Iterator it = offeringInfo.getFeatures();
                while (it.hasNext()) {
                    IFeatureInfo feature = (IFeatureInfo) it.next();
                    if (feature.isVisible()) { // don't display invisible features
                        features.add(feature);
                    }
                }
                return features.toArray();
            }
            return null;
        }

        public Object[] getElements() {
            return activity.getAllOfferingArray();
        }

    }

    public AConPageElementDetails(IConManager aConManager) {
        super(aConManager);
    }

    /**
     * Adds the properties of the given element to the view that will display detailed info on the element
     */
    protected void addElementDescription(Object element) {
        // A null element adds nothing, not even the trailing blank line that other elements get.
        if (element == null)
            return;
        ConViewProperties propertiesView = null;
        if (element instanceof Profile) {
            Profile profile = (Profile) element;
            // Both the heading and the first row show the profile id.
            propertiesView = new ConViewProperties(NLS.bind(Messages.ConPageDetail_ProfileDetailDes, profile.getProfileId()), null, null);
            propertiesView.addProperty(com.ibm.cic.agent.core.sharedUI.Messages.General_Summary_PackageGroupName, profile.getProfileId());
            // a profile without a cache location of its own shares the agent's
            String cacheLocation = profile.getCacheLocation();
            propertiesView.addProperty(Messages.General_Summary_SharedResourceDirectory, cacheLocation != null ? cacheLocation : CacheLocationManager.getInstance().getCacheLocation());
            propertiesView.addProperty(Messages.General_Summary_InstallationDirectory, profile.getInstallLocation());
            String eclipseLocation = profile.getEclipseLocation();
            // An absent or empty Eclipse location leaves the row out instead of showing a blank
            // value.
            if (eclipseLocation != null && eclipseLocation.length() > 0) {
                propertiesView.addProperty(Messages.ConPageDetail_EclipseIDE, eclipseLocation);
            }

            // The languages come from the profile's stored locale selector data and are turned
            // into a readable label string.
            String localeLanguages = ProfileLanguageUtils.getLabelString(profile.getData("cic.selector.nl"), false); //$NON-NLS-1$
            propertiesView.addProperty(com.ibm.cic.agent.core.sharedUI.Messages.EnvironmentPage_language, localeLanguages);
            
            // The architecture row appears only for profiles where bit mode applies.
            if (BitModeUtils.isBitModeApplicable(profile)){
                String bitModeText = BitModeUtils.getBitModeText(profile);
                propertiesView.addProperty(Messages.ConPageDetail_architecture, bitModeText);
            }
            
            addView(propertiesView);
        } else if (element instanceof ProfileOffering) {
            ProfileOffering profileOffering = (ProfileOffering) element;
            Profile profile = profileOffering.getProfile();
            IOffering offering = profileOffering.getOffering();
            // The heading label includes the internal version according to the same display
            // preference that the activity tree uses.
            propertiesView = new ConViewProperties(NLS.bind(Messages.ConPageDetail_OfferingDetailDes, OfferingUtil.getOfferingOrFixLabelA(offering, CicPreferenceManager
                    .getInstance().getBoolean(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key()))), null, null);
            Information info = offering.getInformation();
            if (info != null) {
                String des = info.getDescription();
                if (des != null && des.length() > 0) {
                    propertiesView.addProperty(Messages.ConPageDetail_OfferingDes, des);
                }
            }            
            String repLocation = getInstallRepository(profile, offering);
            if (repLocation != null) {
                propertiesView.addProperty(Messages.ConPageDetail_Repository, repLocation);
            }
            // Only features that are both installed in this profile and visible are listed. When
            // there are none, the row is omitted.
            Collection<IFeature> visibleFeatures = AgentUtil.getVisibleInstalledFeatures(Agent.getInstance(), profile, offering);
            if (!visibleFeatures.isEmpty()) {
                StringBuffer features = new StringBuffer();
                for (IFeature feature : visibleFeatures) {
                    features.append(SharedUIUtils.getFeatureBaseLabel(feature));
                    features.append(", ");
                }
                // Each label is followed by ", " and the last two characters are cut off
                // afterwards. For example, features A and B build "A, B, ", which becomes "A, B".
                // The isEmpty check above ensures there is a trailing separator to remove.
                String featuresList = features.substring(0, features.length() - 2);
                propertiesView.addProperty(Messages.ConPageDetail_InstalledFeatures, featuresList);
            }
            addView(propertiesView);
        } else if (element instanceof ProfileOfferingFix) {
            ProfileOfferingFix profileOfferingFix = (ProfileOfferingFix) element;
            ProfileOffering profileOffering = profileOfferingFix.getProfileOffering();
            Profile profile = profileOffering.getProfile();
            IFix fix = profileOfferingFix.getFix();
            propertiesView = new ConViewProperties(NLS.bind(Messages.ConPageDetail_FixDetailDes, OfferingUtil.getOfferingOrFixLabelA(fix, CicPreferenceManager.getInstance().getBoolean(
                    ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key()))), null, null);
            // A fix shows only its heading and source repository, with no description or feature
            // list.
            String repLocation = getInstallRepository(profile, fix);
            if (repLocation != null) {
                propertiesView.addProperty(Messages.ConPageDetail_Repository, repLocation);
            }
            addView(propertiesView);
            
        } else if (element instanceof IActivity) {
            IActivity activity = (IActivity) element;
            // The activity view has an empty title, so the page identifies it by its property rows
            // alone.
            propertiesView = new ConViewProperties("", null, null); //$NON-NLS-1$
            propertiesView.addProperty(Messages.ConPageDetail_StartTime, activity.getStartTime());
            propertiesView.addProperty(Messages.ConPageDetail_EndTime, activity.getEndTime());
            // The numeric activity type is used as an index into the ACTIVITY_TYPE label array, so
            // it must lie within that array's bounds.
            propertiesView.addProperty(com.ibm.cic.agent.core.sharedUI.Messages.InstallationHistoryView_activityCol, SharedUIUtils.ACTIVITY_TYPE[activity.getActivityType()]);
            // The package group id is reached through the activity's history, profile info and
            // profile identity in turn.
            propertiesView.addProperty(com.ibm.cic.agent.core.sharedUI.Messages.General_Summary_PackageGroupName, activity.getHistory().getProfileInfo().getProfileIdentity().getProfileId());
            propertiesView.addProperty(com.ibm.cic.agent.core.sharedUI.Messages.InstallationHistoryView_statusCol, SharedUIUtils.getLocalizedStatus(activity));
            addView(propertiesView);

            // A blank text line separates the properties above from the package tree below.
            addView(new ConViewText("")); //$NON-NLS-1$
            ConViewTreeList installedPkgTree = new ConViewTreeList(com.ibm.cic.agent.core.sharedUI.Messages.InstallationHistoryPkg, 1, false, false, 1, false, false);
            installedPkgTree.setContentProvider(new ActivityInstalledPackagesContentProvider(activity));
            addView(installedPkgTree);

        } else if (element instanceof EntryRecord) {
            EntryRecord entry = (EntryRecord) element;
            propertiesView = new ConViewProperties("", null, null); //$NON-NLS-1$
            // The entry's time is shown in ISO 8601 form.
            propertiesView.addProperty(com.ibm.cic.agent.core.sharedUI.Messages.InstallationHistoryView_dateCol, LogUtil.toISO8601(entry.getTime()));
            propertiesView.addProperty(com.ibm.cic.agent.core.sharedUI.Messages.AgentLogView_severityCol, SharedUIUtils.getLogSeverity(entry.getLevel()));
            String messageId = entry.getUid();            
            // The message ID row is added only when the log entry has a UID.
            if (messageId != null) {
                propertiesView.addProperty(com.ibm.cic.agent.core.sharedUI.Messages.AgentLogView_messageIDCol, messageId);
            }
            propertiesView.addProperty(com.ibm.cic.agent.core.sharedUI.Messages.AgentLogView_desCol, SharedUIUtils.constructLogDescription(entry));
            ThrownRecord stackTrace = entry.getThrownRecord();
            // The exception row appears only when the shared helper accepts the thrown record for
            // display.
            if (SharedUIUtils.displayStatckTrace(stackTrace)) {
                propertiesView.addProperty(Messages.ConPageLogEntry_Exception, SharedUIUtils.formatStackTrace(stackTrace));
            }
            addView(propertiesView);
        }
        // Runs for every non-null element, including types that match no branch, which then add
        // only this line.
        addView(ConViewText.NEW_LINE);
    }
    
    /**
     * Returns the location string of the repository the offering or fix came from. It returns null
     * when there is no repository or the repository has no location.
     */
    private String getInstallRepository(Profile profile, IOfferingOrFix offeringOrFix) {
        String repLocation = null;        
        IRepository rep = offeringOrFix.getRepository();
        if (rep != null && rep.getLocationStr() != null) {
            repLocation = rep.getLocationStr();
            IRepository installRegistryRep = Agent.getInstance().getInstallRegistryMetadataRep();
            // When the item's repository is the agent's install registry metadata repository, its
            // location is replaced with the one in the repository info recorded for this profile
            // and item. That info is stored serialized and is parsed here.
            if (installRegistryRep != null && installRegistryRep.equals(rep)) {
                String serializedRepInfo = Agent.getInstance().getInstalledOfferingRepInfo(profile, offeringOrFix);
                IRepositoryInfo repInfo = RepositoryInfo.deserialize(serializedRepInfo);
                repLocation = repInfo.getLocationStr();
            }
        }
        return repLocation;
    }
}
