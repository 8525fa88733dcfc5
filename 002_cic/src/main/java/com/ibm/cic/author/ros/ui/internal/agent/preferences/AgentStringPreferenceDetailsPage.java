/*
 * Builds a labeled single-line text field for a string preference, followed by the shared editable
 * check box. The field starts from the stored value, and write decides whether to store, remove or
 * skip the trimmed text.
 */
package com.ibm.cic.author.ros.ui.internal.agent.preferences;

import com.ibm.cic.author.ros.ui.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/** A text preference: the value is written when the field is left or Enter is pressed; an empty value removes it. */
public class AgentStringPreferenceDetailsPage extends AgentPreferenceDetailsPage {

	private Text value;

	public void createContents(Composite parent) {
		Composite client = createSection(parent);
		mform.getToolkit().createLabel(client, Messages.AgentProperties_StringPrefs_value);
		// Filled once when the page is built; the empty refresh in the base page means later
		// outside changes do not show.
		value = mform.getToolkit().createText(client, prefHandler.getString(prefTag.key()), SWT.SINGLE);
		value.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		value.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				write();
			}
		});
		value.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				write();
			}
		});
		createEditableButton(client);
		mform.getToolkit().paintBordersFor(client);
	}

	void write() {
		String text = value.getText().trim();
		// Skipping an unchanged value means that focus moving away from an unedited field causes
		// no save; " x " trims to "x" and matches a stored "x".
		if (text.equals(prefHandler.getString(prefTag.key())))
			return;
		if (text.length() == 0)
			prefHandler.remove(prefTag);
		else
			prefHandler.setValue(prefTag.key(), text);
		prefHandler.save();
	}
}
