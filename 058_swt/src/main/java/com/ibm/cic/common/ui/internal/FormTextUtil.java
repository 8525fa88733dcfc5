package com.ibm.cic.common.ui.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Helpers for form texts: the status messages they show, and their links.
 */
public class FormTextUtil {

	/** Opens the links of the form text in the system's browser, and gives it the dialog font. */
	public static void connect(FormText text) {
		text.setFont(JFaceResources.getDialogFont());
		text.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				Object href = e.getHref();
				if (href != null) {
					Program.launch(href.toString());
				}
			}
		});
	}

	/**
	 * @return the form-text markup of the status's message (and of its children's), marked as an error or a warning
	 */
	public static String toFormTextErrorOrWarning(IStatus status) {
		StringBuffer sb = new StringBuffer("<form>"); //$NON-NLS-1$
		append(sb, status);
		sb.append("</form>"); //$NON-NLS-1$
		return sb.toString();
	}

	private static void append(StringBuffer sb, IStatus status) {
		if (status.getMessage() != null && status.getMessage().length() > 0) {
			sb.append("<p><b>"); //$NON-NLS-1$
			sb.append(status.matches(IStatus.ERROR) ? "Error: " : "Warning: "); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append("</b>"); //$NON-NLS-1$
			sb.append(escape(status.getMessage()));
			sb.append("</p>"); //$NON-NLS-1$
		}
		for (IStatus child : status.getChildren()) {
			append(sb, child);
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
