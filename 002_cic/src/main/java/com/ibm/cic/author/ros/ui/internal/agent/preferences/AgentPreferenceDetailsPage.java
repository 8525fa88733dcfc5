/*
 * Base of the agent preference pages. initialize, setCicPreferenceHandler and setPreferenceTag
 * must all run before a subclass builds its controls, because createSection and
 * createEditableButton read mform, prefHandler and prefTag. Subclasses build a titled section
 * through createSection, add their own value controls, and finish with createEditableButton. Each
 * change is written and saved on the spot. For that reason the form lifecycle methods are empty
 * and the page never reports itself dirty or stale.
 */
package com.ibm.cic.author.ros.ui.internal.agent.preferences;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants.PreferenceTag;
import com.ibm.cic.common.core.preferences.ICicPreferenceHandler;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * A details page for one preference tag of one preference file. Like the repositories page, each
 * change is written to the file and saved at once.
 */
public abstract class AgentPreferenceDetailsPage implements IDetailsPage {

	/**
	 * Assigned by initialize; it is null until then.
	 */
	protected IManagedForm mform;
	protected ICicPreferenceHandler prefHandler;
	protected PreferenceTag prefTag;

	public void setCicPreferenceHandler(ICicPreferenceHandler handler) {
		prefHandler = handler;
	}

	public void setPreferenceTag(PreferenceTag tag) {
		prefTag = tag;
	}

	public void initialize(IManagedForm form) {
		mform = form;
	}

	/** A section titled with the tag's label, and its two-column client. */
	protected Composite createSection(Composite parent) {
		// Replaces the parent's layout, so the section controls the whole page.
		TableWrapLayout layout = new TableWrapLayout();
		layout.topMargin = 5;
		layout.leftMargin = 5;
		parent.setLayout(layout);
		FormToolkit toolkit = mform.getToolkit();
		Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
		section.marginWidth = 10;
		section.setText(prefTag.label());
		section.setDescription(prefTag.description());
		TableWrapData data = new TableWrapData(TableWrapData.FILL, TableWrapData.TOP);
		data.grabHorizontal = true;
		section.setLayoutData(data);
		Composite client = toolkit.createComposite(section);
		// Two columns: subclasses either place controls in pairs or set horizontalSpan to 2 to
		// take a full row.
		client.setLayout(new GridLayout(2, false));
		section.setClient(client);
		return client;
	}

	/** The check box that marks the preference as editable by the user of the agent. */
	protected Button createEditableButton(Composite client) {
		final Button button = mform.getToolkit().createButton(client, Messages.AgentProperties_RepositoriesPrefs_button_prefEditable, SWT.CHECK);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalIndent = 15;
		gd.horizontalSpan = 2;
		button.setLayoutData(gd);
		// The initial state is read with the tag itself, but the write below uses the tag's key.
		button.setSelection(prefHandler.isEditable(prefTag));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				prefHandler.setEditable(prefTag.key(), button.getSelection());
				prefHandler.save();
			}
		});
		return button;
	}

	public void dispose() {
	}

	/**
	 * Always false, since every edit has already been saved and commit has nothing to do.
	 */
	public boolean isDirty() {
		return false;
	}

	public void commit(boolean onSave) {
	}

	/**
	 * Returns false: the page ignores form input and takes its data only from the handler and the
	 * tag.
	 */
	public boolean setFormInput(Object input) {
		return false;
	}

	public void setFocus() {
	}

	public boolean isStale() {
		return false;
	}

	public void refresh() {
	}

	public void selectionChanged(IFormPart part, ISelection selection) {
	}
}
