package com.ibm.cic.common.ui.internal.wizardry;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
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

	/** A page without its own title: the view shows its description above it. */
	public AbstractCicWizardPage(String id, FormToolkit toolkit, String description) {
		this(id, toolkit, null, description);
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

	/** @return the page's top composite, drawn by the toolkit, with that layout */
	protected Composite createTop(Composite parent, Layout layout) {
		Composite top = toolkit.createComposite(parent);
		top.setLayout(layout);
		return top;
	}

	protected static GridLayout createGridLayout(int numColumns, int marginWidth, int marginHeight, int marginLeft,
			int marginRight, int marginTop, int marginBottom) {
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginWidth = marginWidth;
		layout.marginHeight = marginHeight;
		layout.marginLeft = marginLeft;
		layout.marginRight = marginRight;
		layout.marginTop = marginTop;
		layout.marginBottom = marginBottom;
		return layout;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			setFocus();
		}
	}

	/** @return whether the wizard passes over this page (it has nothing to show for the choices made) */
	public boolean shouldSkip() {
		return false;
	}

	/** Called each time the page is shown. */
	protected void setFocus() {
		if (getControl() != null) {
			getControl().setFocus();
		}
	}
}
