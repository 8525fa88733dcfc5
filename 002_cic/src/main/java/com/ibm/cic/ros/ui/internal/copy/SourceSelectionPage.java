package com.ibm.cic.ros.ui.internal.copy;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.ros.ui.internal.delete.DeleteContentSelectionPage;
import com.ibm.cic.ros.ui.model.AppController;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Copy wizard page where the user picks the content versions to copy. A changed selection sends
 * event 800 so that the license page loads the licenses of the new selection.
 */
public class SourceSelectionPage extends DeleteContentSelectionPage {

	public SourceSelectionPage(FormToolkit toolkit, CopyModel model) {
		super(Messages.SourceSelectionPage_id, toolkit, Messages.SourceSelectionPage_title,
				Messages.SourceSelectionPage_desc, Messages.SourceSelectionPage_section, model);
	}

	public void contentSelectionChanged(IStructuredSelection selected) {
		super.contentSelectionChanged(selected);
		AppController.getInstance().fireEvent(800, this);
	}
}
