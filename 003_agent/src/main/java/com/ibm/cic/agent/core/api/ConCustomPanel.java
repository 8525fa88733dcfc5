package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.utils.OutputFormatter;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Console custom panel base; subclasses build their contents through createContents, and every
 * other hook defaults to a no-op or a fixed answer.
 */
@Deprecated
public abstract class ConCustomPanel implements ICustomPanel {

	private final String panelId;

	/**
	 * Creates a new custom panel.
	 * 
	 * @param panelId
	 */
	public ConCustomPanel(String panelId) {
		this.panelId = panelId;
	}

	public void initializeViews() {
	}

	/**
	 * Creates the UI for the custom panel.
	 * 
	 * @param parent
	 *            The parent parent.
	 * @param formatter
	 *            A convenience to format strings.
	 */
	public abstract void createContents(ConViewGroup parent, OutputFormatter formatter);

	/**
	 * The panel's validity.
	 * 
	 * Called to ensure that the user's input on the panel is correct.
	 */
	private IStatus m_validationStatus = Status.OK_STATUS;
	/**
	 * False until a subclass calls setPageComplete(true).
	 */
	private boolean m_isPageComplete;

	public IStatus getValidationStatus() {
		return m_validationStatus;
	}

	public void setValidationStatus(IStatus validationStatus) {
		m_validationStatus = validationStatus;
	}

	public boolean isPageComplete() {
		return m_isPageComplete;
	}

	public void setPageComplete(boolean a_isComplete) {
		m_isPageComplete = a_isComplete;
	}

	public void setVisible(boolean a_visible) {
	}

	/**
	 * Null until set; setSuggestedInput then stores the empty string in place of null.
	 */
	private String m_suggestedInput;

	public String getSuggestedInput() {
		return m_suggestedInput;

	}

	/**
	 * Null is stored as the empty string, so after any set call the getter returns non-null.
	 */
	public void setSuggestedInput(String a_suggestedInput) {
		if (a_suggestedInput == null)
			m_suggestedInput = ""; //$NON-NLS-1$
		else
			m_suggestedInput = a_suggestedInput;
	}

	public void dispose() {

	}

	@Override
	public boolean canAddPanel() {
		// Always true here; override to keep the panel from being added.
		return true;
	}

	@Override
	public String getPanelId() {
		return panelId;
	}

	@Override
	public void init(IAdaptable a_input) {
	}

	private ICustomPanelData customPanelData;

	@Override
	public void initCustomPanelData(ICustomPanelData customPanelData) {
		// Panel data may be set only once; a second call trips the assert when assertions are
		// enabled.
		assert this.customPanelData == null;
		this.customPanelData = customPanelData;
	}

	protected ICustomPanelData getCustomPanelData() {
		return customPanelData;
	}

	@Override
	public void setInitialData() {
	}

	@Override
	public boolean shouldSkip() {
		// Never skipped unless overridden.
		return false;
	}

}
