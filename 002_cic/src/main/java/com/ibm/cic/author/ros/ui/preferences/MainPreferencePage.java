/*
 * Workbench preference page that shows only a description: it uses a grid field-editor layout but
 * adds no field editors, and performOk returns whatever the superclass returns.
 */
package com.ibm.cic.author.ros.ui.preferences;

import com.ibm.cic.author.ros.ui.Messages;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MainPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	Combo combo;
	
	public MainPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setDescription(Messages.MainPreferencePage_description);
	}


	@Override
	public void createFieldEditors() {
	}

	public void init(IWorkbench workbench) {
	}

    public boolean performOk() {
    	if (!super.performOk())
    		return false;

    	return true;
    }
}
