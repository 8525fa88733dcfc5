/*
 * Detail page for a content item. It shows the item's display name and, beneath it, a description
 * taken from the item's recommended versions. The base page calls updateFields only with
 * IContentItem selections.
 */
package com.ibm.cic.author.ros.ui.parts;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.ros.ui.model.IContentItem;
import com.ibm.cic.ros.ui.model.IContentVersion;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ContentItemDetailPage extends BaseDetailsPage {

    Label fName;
    Label fDesc;
	
    /**
     * Its value differs from the keys of the other two pages, so the provider can tell the three
     * pages apart.
     */
    public final static String KEY = "IContentVerison";//$NON-NLS-1$
    
	public ContentItemDetailPage() {
		super(Messages.ContentItemDetailPage_SectionName, IContentItem.class);
	}

	
	@Override
	protected void createInfoSection(Composite parent) {
	    
	    fName = createNameValueLabel(parent, Messages.ContentItemDetailPage_NameLabel);
	    
	    Label descFixed = getToolkit().createLabel(parent, Messages.ContentItemDetailPage_DescLabel);
	    descFixed.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
	    // Built by hand rather than with createNameValueLabel so it can use SWT.WRAP and wrap long
	    // descriptions.
	    fDesc = getToolkit().createLabel(parent, "", SWT.WRAP); //$NON-NLS-1$
	    fDesc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	@Override
	protected void updateFields(Object input) {
	    if(input != null){
		IContentItem item = (IContentItem) input;
		fName.setText(item.getDisplayString());
		//display the description of the recommended versions
		IContentVersion[] vers = item.getVersions();
		// Cleared first so that an item with no recommended version having a description shows
		// nothing. Each match overwrites the text, so the last one wins: recommended versions A
		// with "x" and B with "y" show "y".
		fDesc.setText(""); //$NON-NLS-1$
		for(IContentVersion ver: vers){
		    
		    if(ver.isRecommended()){
			IOfferingOrFix off = ver.getOffering();
			Information info = off.getInformation();
			if(info != null && info.getDescription() != null){
			    fDesc.setText(info.getDescription()); 
			}
		    }
		}
	    }
	}
}
