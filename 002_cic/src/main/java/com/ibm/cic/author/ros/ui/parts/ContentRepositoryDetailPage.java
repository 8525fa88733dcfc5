/*
 * Detail page for a content source. It shows the source's name and, when it has a repository, the
 * repository's location and whether it is read-only.
 */
package com.ibm.cic.author.ros.ui.parts;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.ros.ui.model.IContentSource;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ContentRepositoryDetailPage extends BaseDetailsPage {

    private Label fName;
    private Label fLocation;
    private Label fReadOnly;
    public final static String KEY = "IContentSource";//$NON-NLS-1$

    public ContentRepositoryDetailPage() {
	super(Messages.ContentRepositoryDetailPage_SectionName, IContentSource.class);
    }

    @Override
    protected void createInfoSection(Composite parent) {

	fName = createNameValueLabel(parent, Messages.ContentRepositoryDetailPage_NameLabel);
	fLocation = createNameValueLabel(parent, Messages.ContentRepositoryDetailPage_LocationLabel);
	fReadOnly = createNameValueLabel(parent, Messages.ContentRepositoryDetailPage_ReadOnlyLabel);

    }

    @Override
    protected void updateFields(Object input) {
	if (input != null) {
	    IContentSource src = (IContentSource) input;
	    fName.setText(src.getDisplayString());
	    // Without a repository, the location and read-only labels keep the values from the
	    // previous selection.
	    if (src.getRepository() != null) {
		fLocation.setText(src.getRepository().getLocationStr());
		
		// "No" appears only when the repository is writable and its status is OK. Being unwritable
		// or any non-OK status shows "Yes".
		if(src.getRepository().isWritable() && src.getRepository().getStatus(true, null).isOK()){
		    fReadOnly.setText(Messages.ContentRepositoryDetailPage_No);
		}else{
		    fReadOnly.setText(Messages.ContentRepositoryDetailPage_Yes);
		}
	    }
	}
    }

}
