package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.ui.swt.dialogs.SwtCicAboutDialog;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The About dialog of a program's window: the window's title as the product name, the program's
 * version, the platform's architecture and the installed features, in a text area of the given
 * width (in characters).
 */
public class CicAboutDialog extends SwtCicAboutDialog {

	private final int widthInChars;

	public CicAboutDialog(Shell parentShell, String version, int widthInChars) {
		super(parentShell, version, version, parentShell.getText(), Platform.getOSArch(), true);
		this.widthInChars = widthInChars;
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = convertWidthInCharsToPixels(widthInChars);
		area.setLayoutData(data);
		return area;
	}
}
