/*
 * Supplies the delete-package wizard's completion page, passing delete-specific title, success and
 * failure messages plus the selected and completed content lists to CompletionPage.
 */
package com.ibm.cic.ros.ui.internal.delpkg;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.ros.ui.internal.basepages.CompletionPage;

import java.util.List;

import org.eclipse.ui.forms.widgets.FormToolkit;

public class DeletePackageCompletionPage extends CompletionPage {

	public DeletePackageCompletionPage(FormToolkit toolkit,
			DeletePackageWizard wizard, boolean result, List selectedContent,
			List completedContent) {
		super(toolkit, Messages.DeletePackageCompletionPage_Completed, wizard,
				result, Messages.DeletePackageCompletionPage_Success,
				Messages.DeletePackageCompletionPage_Failed, selectedContent,
				completedContent);
	}

	/**
	 * Picks the heading for the package list: the deleted-packages label when succeeded is true,
	 * otherwise the not-deleted label.
	 */
	protected String getPacakgeViewerLable(boolean succeeded) {
		if (succeeded) {
			return Messages.DeletePackageCompletionPage_DeletedPacakges;
		}
		return Messages.DeletePackageCompletionPage_NotDeletedPackages;
	}
}
