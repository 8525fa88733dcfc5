package com.ibm.cic.common.ui.internal.wizardry;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A page of an AbstractCicWizard, drawn with the wizard's form toolkit. setFocus is called each time the page is
 * shown.
 */
public abstract class AbstractCicWizardPage extends WizardPage {

	protected FormToolkit toolkit;

	public AbstractCicWizardPage(String id, FormToolkit toolkit, String title, String description) {
		super(id, title, null);
		this.toolkit = toolkit;
		setDescription(description);
	}

	public FormToolkit getToolkit() {
		return toolkit;
	}

	/**
	 * @return a titled section filling its place in parent (of a grid layout)
	 */
	protected Section createLaidOutSection(Composite parent, String title) {
		Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		section.setText(title != null ? title : ""); //$NON-NLS-1$
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		return section;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			setFocus();
		}
	}

	/** Called each time the page is shown. */
	protected void setFocus() {
		if (getControl() != null) {
			getControl().setFocus();
		}
	}
}
