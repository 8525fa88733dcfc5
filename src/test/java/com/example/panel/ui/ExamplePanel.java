package com.example.panel.ui;

import com.ibm.cic.agent.core.custompanel.api.TemplateOfferingCustomPanel;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidgetContainer;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The custom panel that the test offering com.example.panel brings to the agent in its plug-in
 * com.example.panel.ui (src/test/resources/agent/panelbundle): asks for the port of the server.
 */
public class ExamplePanel extends TemplateOfferingCustomPanel {

	private final UserData port = createUserData("user.example.port", "Enter the port of the server"); //$NON-NLS-1$

	public ExamplePanel() {
		super("Example server"); //$NON-NLS-1$
		port.defaultValue("8080"); //$NON-NLS-1$
	}

	public void createWidgets(TemplateWidgetContainer container) {
		container.createProperty(port, "Port:"); //$NON-NLS-1$
	}

	public void validate(IProgressMonitor monitor) {
		try {
			Integer.parseInt(port.getValue());
		} catch (NumberFormatException e) {
			port.error("The port must be a number."); //$NON-NLS-1$
		}
	}

	public void updateWidgets(UserData data) {
	}

	public String getOfferingId() {
		return "com.example.panel"; //$NON-NLS-1$
	}
}
