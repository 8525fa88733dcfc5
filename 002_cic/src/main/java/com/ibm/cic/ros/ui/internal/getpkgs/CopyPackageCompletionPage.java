/*
 * Completion page for the package copy wizard: it passes copy-specific title, success and failure
 * texts, the selected and completed content lists, and the success flag to CompletionPage.
 */
package com.ibm.cic.ros.ui.internal.getpkgs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;
import com.ibm.cic.ros.ui.internal.basepages.CompletionPage;

import java.util.List;

import org.eclipse.ui.forms.widgets.FormToolkit;

public class CopyPackageCompletionPage extends CompletionPage {

	public CopyPackageCompletionPage(FormToolkit toolkit, AbstractCicWizard wizard, boolean succeeded, List selectedContents,  List completedContent) {
		super(toolkit, Messages.CopyPackageCompletionPage_CopyCompleted, wizard, 
			  succeeded, Messages.CopyPackageCompletionPage_Success, 
			  Messages.CopyPackageCompletionPage_Fail, selectedContents,  completedContent); 
	}

	/**
	 * Chooses the package list heading from the outcome: copied packages on success, not-copied
	 * packages otherwise.
	 */
	protected String getPacakgeViewerLable(boolean succeeded) {
		if (succeeded)
			return Messages.CopyPackageCompletionPage_CopiedPackages;
		return Messages.CopyPackageCompletionPage_NotCopiedPackages;
	}
}
