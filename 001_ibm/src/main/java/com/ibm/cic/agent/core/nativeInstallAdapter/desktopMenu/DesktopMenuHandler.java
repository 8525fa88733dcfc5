package com.ibm.cic.agent.core.nativeInstallAdapter.desktopMenu;

import com.ibm.cic.agent.core.SubstitutionOperation;
import com.ibm.cic.common.commonNativeAdapterData.CommonDesktopEntyNativeData;
import com.ibm.cic.common.logging.Logger;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;

/**
 * Builds the desktop menu tree of one desktop icon (menu, one directory per segment of the
 * folder path, the entry) and writes it to disk, or removes it, through an operating system
 * policy. Variables are substituted by the operation that runs the handler.
 */
public class DesktopMenuHandler {

	public static final Logger log = Logger.getLogger(DesktopMenuHandler.class);

	private final SubstitutionOperation operation;
	private final IOsSpecificPolicy policy;
	private final CommonDesktopEntyNativeData data;
	private final Writer out;
	/** The menu, the directories top down, then the entry. */
	private final List items = new ArrayList();

	public DesktopMenuHandler(SubstitutionOperation operation, IOsSpecificPolicy policy, CommonDesktopEntyNativeData data) {
		this(operation, policy, data, null);
	}

	public DesktopMenuHandler(SubstitutionOperation operation, IOsSpecificPolicy policy, CommonDesktopEntyNativeData data, Writer out) {
		this.operation = operation;
		this.policy = policy;
		this.data = data;
		this.out = out;
		AbstractDesktopElement parent = new DesktopMenu(this);
		items.add(parent);
		String folder = performVariableSubstitutions(data.getFolder());
		if (folder != null) {
			for (StringTokenizer st = new StringTokenizer(folder, "/\\"); st.hasMoreTokens();) { //$NON-NLS-1$
				parent = new DesktopDirectory(this, parent, st.nextToken());
				items.add(parent);
			}
		}
		items.add(new DesktopEntry(this, parent, data));
	}

	public IOsSpecificPolicy getPolicy() {
		return policy;
	}

	/**
	 * The writer for the output of the disk writes; may be null.
	 */
	public Writer getWriter() {
		return out;
	}

	public boolean installForAllUsers() {
		return data.installForAllUsers();
	}

	public String getContext() {
		return data.getContext();
	}

	public String performVariableSubstitutions(String s) {
		return operation.performVariableSubstitutions(s);
	}

	/**
	 * Marks every element for removal; the next writeToDisk deletes them.
	 */
	public void removeAllItems() {
		for (int i = 0; i < items.size(); i++)
			((AbstractDesktopElement) items.get(i)).setRemoved(true);
	}

	/**
	 * Creates the elements that are kept, parents first, and deletes the removed ones, children
	 * first, so a directory is only deleted once it is empty.
	 */
	public void writeToDisk() throws CoreException {
		for (int i = 0; i < items.size(); i++) {
			AbstractDesktopElement elem = (AbstractDesktopElement) items.get(i);
			if (!elem.isRemoved())
				elem.createDiskFiles();
		}
		for (int i = items.size() - 1; i >= 0; i--) {
			AbstractDesktopElement elem = (AbstractDesktopElement) items.get(i);
			if (elem.isRemoved())
				elem.deleteDiskFiles();
		}
	}
}
