/*
 * Builds one check box for a boolean preference, followed by the shared editable check box. The
 * box starts from the value the handler holds, and each toggle writes the new state and saves it.
 */
package com.ibm.cic.author.ros.ui.internal.agent.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** A boolean preference: a check box, written when it is toggled. */
public class AgentBooleanPreferenceDetailsPage extends AgentPreferenceDetailsPage {

	public void createContents(Composite parent) {
		Composite client = createSection(parent);
		final Button value = mform.getToolkit().createButton(client, prefTag.label(), SWT.CHECK);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		value.setLayoutData(gd);
		value.setSelection(prefHandler.getBoolean(prefTag));
		value.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				prefHandler.setValue(prefTag.key(), value.getSelection());
				// Saving on every toggle keeps the file in step with the box, because commit and
				// isDirty in the base page do nothing.
				prefHandler.save();
			}
		});
		createEditableButton(client);
	}
}
