/*
 * Wraps a TemplateCustomPanel and forwards calls to it. Any Throwable from the panel's widget
 * creation, widget update, user-data pre/post processing or validation becomes a
 * RuntimeStatusException built from the panel and the error. After widgets are created, it walks
 * the widget tree to check that no user data id is bound to more than one widget. It also copies
 * user data values between the panel and the profile, keyed by offering id when one is set, and
 * collects per-user-data validation statuses.
 */
package com.ibm.cic.agent.core.custompanel.api;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel.AbstractUserData;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel.ProfileOnlyUserData;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel.UserData;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel.WidgetOnlyUserData;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.RuntimeStatusException;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The custom panel wrapper catches errors and unchecked exceptions when calling the API.
 */
public final class CustomPanelWrapper {
	/**
	 * The plain delegating methods (shouldSkip, getPanelTitle, performFinish and the rest) call
	 * the panel directly, so exceptions from them reach the caller unchanged.
	 */
	private final TemplateCustomPanel panel;

	/*
	 * The "initializing" flag prevents updateWidgets() from running while the panel is being initialized.
	 */
	private boolean initializing;

	/**
	 * Keyed by user data id, not by the UserData object, so two distinct UserData instances with
	 * the same id also count as a conflict.
	 */
	private Map<String, TemplateWritableWidget> userDataToWidgetMap = new HashMap<String, TemplateWritableWidget>();

	public CustomPanelWrapper(TemplateCustomPanel panel) {
		this.panel = panel;
	}

	public Map<String, IStatus> validateInteractiveMode(IProgressMonitor monitor) {
		/*
		 * Skip "ProfileOnlyUserData" data when validating interactively.
		 */
		return validatePanel(ProfileOnlyUserData.class, monitor);
	}

	public Map<String, IStatus> validateSilentMode(IProgressMonitor monitor) {
		/*
		 * Skip widget-only user data when running in silent mode. These do not have input from the end user and cannot
		 * be used to validate the panel.
		 */
		return validatePanel(WidgetOnlyUserData.class, monitor);
	}

	public void createWidgets(TemplateWidgetContainer parentContainer) {
		try {
			panel.createWidgets(parentContainer);
			// Cleared after the panel builds its widgets and before the check, so ids recorded by
			// an earlier createWidgets call don't show up as duplicates in the new tree. The
			// checked UserDataBoundToMultiWidgetException is caught below with everything else and
			// rethrown as a RuntimeStatusException.
			userDataToWidgetMap.clear();
			checkUserDataWidgetBinding(parentContainer);
		} catch (Throwable e) {
			throw new RuntimeStatusException(SharedUIUtils.generateCustomPanelExceptionStatus(panel, e));
		}
	}

	//Raise exception if one user data is bound to multiple widgets
	private void checkUserDataWidgetBinding(TemplateWidgetContainer container) throws UserDataBoundToMultiWidgetException {
		// Depth-first walk: writable widgets are recorded, and plain containers are descended
		// into. A writable widget is never walked as a plain container. Only when it is a
		// selectable widget or selectable container are the containers hanging off its items
		// walked.
		List<? extends TemplateWidget> children = container.getChildren();
		for (TemplateWidget widget : children) {
			if (widget instanceof TemplateWritableWidget) {
				TemplateWritableWidget widgetWithUserData = (TemplateWritableWidget) widget;
				UserData userData = widgetWithUserData.getUserData();
				TemplateWritableWidget previouslyBoundWidget = userDataToWidgetMap.put(userData.getId(),
						widgetWithUserData);
				// put returns the widget already stored for this id, so a non-null result means a
				// second binding. For example, if two widgets are both bound to user data "port",
				// the second put returns the first and the walk stops with an exception.
				if (previouslyBoundWidget != null) {
					throw new UserDataBoundToMultiWidgetException(NLS.bind(
							"User data {0} is associated with multiple widgets.", userData.getId()));
				}
				if (widgetWithUserData instanceof TemplateSelectableWidgetContainer) {
					TemplateSelectableWidgetContainer selectableContainer = (TemplateSelectableWidgetContainer) widgetWithUserData;
					List<TemplateSelectableWidget> items = selectableContainer.getItems();
					for (TemplateSelectableWidget item : items) {
						checkUserDataSelectableWidgetBinding(item);
					}
				} else if (widgetWithUserData instanceof TemplateSelectableWidget) {
					TemplateSelectableWidget selectableWidget = (TemplateSelectableWidget) widget;
					checkUserDataSelectableWidgetBinding(selectableWidget);
				}
			} else if (widget instanceof TemplateWidgetContainer) {
				TemplateWidgetContainer childrenContainer = (TemplateWidgetContainer) widget;
				checkUserDataWidgetBinding(childrenContainer);
			}
		}
	}

	private void checkUserDataSelectableWidgetBinding(TemplateSelectableWidget selectableWidget)
			throws UserDataBoundToMultiWidgetException {
		Set<TemplateWidgetContainer> containers = selectableWidget.getChildren().keySet();
		for (TemplateWidgetContainer childrenContainer : containers) {
			checkUserDataWidgetBinding(childrenContainer);
		}
	}

	public void updateWidgets(UserData userData) {
		// Updates are dropped silently between startInitializing and endInitializing. The flag is
		// cleared only by endInitializing, so without that call every later update is ignored.
		if (initializing) {
			return;
		}
		try {
			panel.updateWidgets(userData);
		} catch (Throwable e) {
			throw new RuntimeStatusException(SharedUIUtils.generateCustomPanelExceptionStatus(panel, e));
		}
	}

	public void startInitializing() {
		initializing = true;
	}

	public void endInitializing() {
		initializing = false;
	}

	public boolean shouldSkip() {
		return panel.shouldSkip();
	}

	public String getPanelTitle() {
		return panel.getPanelTitle();
	}

	public void initCustomPanelData(ICustomPanelData data) {
		panel.initCustomPanelData(data);
	}

	public ICustomPanelData getCustomPanelData() {
		return panel.getCustomPanelData();
	}

	public boolean canAddPanelToWizard() {
		return panel.canAddPanelToWizard();
	}

	public IStatus performFinish(IProgressMonitor monitor) {
		return panel.performFinish(monitor);
	}

	public void setOfferingId(String offeringId) {
		panel.setOfferingId(offeringId);
	}

	public String getOfferingId() {
		return panel.getOfferingId();
	}

	public String getProfileKey(String userDataId) {
		String offeringId = panel.getOfferingId();
		// Without an offering id, the key is the bare user data id, e.g. "port". With one,
		// Profile.createKey combines "port" with that offering id.
		return offeringId == null ? userDataId : Profile.createKey(userDataId, offeringId);
	}

	public String getHelpRef() {
		return panel.getHelpRef();
	}

	public Collection<AbstractUserData> getProfileUserData() {
		// Returns everything that is not an instance of WidgetOnlyUserData.
		return getUserData(TemplateCustomPanel.WidgetOnlyUserData.class);
	}

	public void loadProfilePropertyValues() {
		// Profile values are copied in first, and only when non-null, so a missing profile or
		// entry leaves the current value. preProcessUserData then runs on the loaded values.
		for (AbstractUserData userData : getUserData(WidgetOnlyUserData.class)) {
			String value = getValueFromProfile(userData.getId());
			if (value != null) {
				userData.setValue(value);
			}
		}
		try {
			panel.preProcessUserData();
		} catch (Throwable e) {
			throw new RuntimeStatusException(SharedUIUtils.generateCustomPanelExceptionStatus(panel, e));
		}
	}

	public void storeProfilePropertyValues() {
		try {
			// The reverse of loading: postProcessUserData runs before the write, so the profile
			// receives the post-processed values.
			panel.postProcessUserData();
		} catch (Throwable e) {
			throw new RuntimeStatusException(SharedUIUtils.generateCustomPanelExceptionStatus(panel, e));
		}
		for (AbstractUserData userData : getUserData(WidgetOnlyUserData.class)) {
			setValueToProfile(userData.getId(), userData.getValue());
		}
	}

	private String getValueFromProfile(String propertyKey) {
		IProfile profile = panel.getCustomPanelData().getProfile();
		if (profile == null) {
			return null;
		}
		String offeringId = panel.getOfferingId();
		if (offeringId != null) {
			return profile.getOfferingUserData(propertyKey, offeringId);
		}
		return profile.getUserData(propertyKey);
	}

	private void setValueToProfile(String propertyKey, String propertyValue) {
		IProfile profile = panel.getCustomPanelData().getProfile();
		if (profile == null) {
			return;
		}
		if (propertyValue == null) {
			/*
			 * Store null values as empty strings
			 */
			propertyValue = ""; //$NON-NLS-1$
		}
		String offeringId = panel.getOfferingId();
		if (offeringId != null) {
			profile.setOfferingUserData(propertyKey, propertyValue, offeringId);
		} else {
			profile.setUserData(propertyKey, propertyValue);
		}
	}

	private Map<String, IStatus> validatePanel(Class<? extends AbstractUserData> exclude, IProgressMonitor monitor) {
		// Statuses are cleared before validate so that results from an earlier pass don't
		// accumulate. Excluded data keep their statuses and are also left out of the result.
		for (AbstractUserData userData : getUserData(exclude)) {
			userData.clearStatuses();
		}
		try {
			panel.validate(monitor != null ? monitor : new NullProgressMonitor());
		} catch (Throwable e) {
			throw new RuntimeStatusException(SharedUIUtils.generateCustomPanelExceptionStatus(panel, e));
		}

		// Only user data with at least one status gets an entry, with its statuses merged into one
		// multi-status; an empty map means validation reported nothing. For example, in silent
		// mode a plain entry with one error yields one entry, while a widget-only entry is skipped
		// even if it has statuses.
		Map<String, IStatus> result = new HashMap<String, IStatus>();
		for (AbstractUserData userData : getUserData(exclude)) {
			// Sensitive entries are registered on the profile on every validation pass, whether or
			// not they have statuses.
			markSensistiveData(userData);
			List<IStatus> statuses = userData.getStatuses();
			if (!statuses.isEmpty()) {
				CicMultiStatus multiStatus = Statuses.ST.createMultiStatus();
				multiStatus.addAll(statuses);
				result.put(userData.getId(), StatusUtil.fixMultiStatusNoMsgProblem(multiStatus));
			}
		}
		return result;
	}

	private void markSensistiveData(AbstractUserData userData) {
		if (!userData.isSensitive()) {
			return;
		}
		Profile profile = (Profile) panel.getCustomPanelData().getProfile();
		String offeringId = panel.getOfferingId();
		// The sensitive id is registered with the offering id when one is set, matching how values
		// are keyed in the profile.
		if (offeringId == null) {
			profile.setSensitiveUserData(userData.getId());
		} else {
			profile.setSensitiveUserData(userData.getId(), offeringId);
		}
	}

	private Collection<AbstractUserData> getUserData(Class<? extends AbstractUserData> exclude) {
		List<AbstractUserData> result = new ArrayList<AbstractUserData>();
		for (AbstractUserData userData : panel.getUserData()) {
			if (exclude.isInstance(userData) == false) {
				result.add(userData);
			}
		}
		return result;
	}

	public boolean updateWidgetsOnVisible() {
		return panel.updateWidgetsOnVisible();
	}
	
	/**
	 * A private checked exception raised only by the binding check; outside this class it is seen
	 * wrapped in the RuntimeStatusException thrown by createWidgets.
	 */
	private static class UserDataBoundToMultiWidgetException extends Exception {

		public UserDataBoundToMultiWidgetException(String message) {
			super(message);
		}

	}
}
