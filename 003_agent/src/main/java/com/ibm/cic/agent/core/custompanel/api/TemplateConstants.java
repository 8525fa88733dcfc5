package com.ibm.cic.agent.core.custompanel.api;

/**
 * Styles and layout choices of the widgets of a template custom panel.
 */
public final class TemplateConstants {

	private TemplateConstants() {
	}

	/** Placement of a widget in the space given to it. */
	public static enum Alignment {
		BEGINNING, CENTER, FILL
	}

	public static enum ButtonStyle {
		PUSH, RADIO
	}

	public static enum LabelStyle {
		NONE
	}

	public static enum TextStyle {
		NONE
	}

	public static enum ListStyle {
		DROP_DOWN
	}

	public static enum ListSelection {
		SINGLE_SELECTION
	}

	public static enum ContainerStyle {
		NONE
	}

	/** How a container places its children. */
	public static enum LayoutType {
		VERTICAL
	}
}
