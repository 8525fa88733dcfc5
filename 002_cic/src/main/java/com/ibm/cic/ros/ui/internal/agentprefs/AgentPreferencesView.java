/*
 * Shows the agent preference settings in a tool view: createPartControl builds a scrolled form,
 * wraps it in a managed form, then fills its body with a preferences block given the common UI
 * plugin's preference store. mform must be set before createFormContent runs, because the block
 * draws its content into that managed form, and setFocus relies on it too.
 */
package com.ibm.cic.ros.ui.internal.agentprefs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.internal.agent.preferences.PreferencesBlock;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.ros.ui.internal.views.AbstractCicToolView;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class AgentPreferencesView extends AbstractCicToolView {
	
	private PreferencesBlock block;
	private IManagedForm mform;

	public AgentPreferencesView() {
	}

	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		ScrolledForm form = getToolkit().createScrolledForm(parent);
		form.setText(Messages.AgentPreferencesView_viewCaption);
		mform = new ManagedForm(getToolkit(), form);
		createFormContent(form.getBody());
	}

	protected void createFormContent(Composite formBody) {
		GridLayout layout = new GridLayout();
		formBody.setLayout(layout);
		block = new PreferencesBlock(getShell(), CicCommonUiPlugin.getDefault().getPreferenceStore());
		block.createContent(mform);
	}

	public void setFocus() {
		mform.getForm().setFocus();
	}
}
