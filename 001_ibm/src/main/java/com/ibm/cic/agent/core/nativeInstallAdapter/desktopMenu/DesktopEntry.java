/*
 * Holds one launcher of the desktop menu, with its values fixed at construction. The constructor
 * reads the icon data once and substitutes variables through the handler in every value except the
 * icon index and the categories, which are kept as given. The getters only return these stored
 * values. Writing or deleting the launcher is passed to the handler's policy.
 */
package com.ibm.cic.agent.core.nativeInstallAdapter.desktopMenu;

import com.ibm.cic.common.commonNativeAdapterData.CommonDesktopEntyNativeData;

import org.eclipse.core.runtime.CoreException;

/**
 * A launcher in the desktop menu; its values are the icon data with variables substituted.
 */
public class DesktopEntry extends AbstractDesktopElement {

	private final String name;
	private final String command;
	private final String arguments;
	private final String iconPath;
	private final int iconIndex;
	private final String description;
	private final String workingDirectory;
	private final String categories;
	private final String desktopFile;

	public DesktopEntry(DesktopMenuHandler handler, AbstractDesktopElement parent, CommonDesktopEntyNativeData data) {
		super(handler, parent);
		// Substitution happens here and nowhere later, so the policy sees the same values when it
		// writes the entry and when it deletes it.
		name = handler.performVariableSubstitutions(data.getName());
		command = handler.performVariableSubstitutions(data.getCommand());
		arguments = handler.performVariableSubstitutions(data.getArguments());
		iconPath = handler.performVariableSubstitutions(data.getIconPath());
		iconIndex = data.getIconIndex();
		description = handler.performVariableSubstitutions(data.getDescription());
		workingDirectory = handler.performVariableSubstitutions(data.getWorkingDirectory());
		categories = data.getCategories();
		desktopFile = handler.performVariableSubstitutions(data.getDesktopFile());
	}

	public String getName() {
		return name;
	}

	public String getCommand() {
		return command;
	}

	public String getArguments() {
		return arguments;
	}

	public String getIconPath() {
		return iconPath;
	}

	public int getIconIndex() {
		return iconIndex;
	}

	public String getDescription() {
		return description;
	}

	public String getWorkingDirectory() {
		return workingDirectory;
	}

	public String getCategories() {
		return categories;
	}

	public String getDesktopFile() {
		return desktopFile;
	}

	/**
	 * Passing this with its static type DesktopEntry selects the policy overload for entries. The
	 * call could not be moved to the base class, since the policy has no overload that takes
	 * AbstractDesktopElement.
	 */
	protected boolean createDiskFiles() throws CoreException {
		return getHandler().getPolicy().createDiskFiles(this);
	}

	protected boolean deleteDiskFiles() {
		return getHandler().getPolicy().deleteDiskFiles(this);
	}
}
