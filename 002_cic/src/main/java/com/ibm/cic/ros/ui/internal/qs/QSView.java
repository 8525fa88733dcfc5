/*
 * Builds the quick-start page's clickable image-and-text entries: an optional one for the first
 * registered extension wizard, then fixed copy and delete entries, each opening a perspective and
 * view through ShowViewAction. The image cache is created and connected when the view is
 * constructed and handed to the base class through getImageCache. The base class also calls the
 * background and title image hooks and logException.
 */
package com.ibm.cic.ros.ui.internal.qs;

import com.ibm.cic.author.ros.ui.IROSAuthorUIConstants;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.author.ros.ui.ROSQSImageCache;
import com.ibm.cic.author.ros.ui.internal.factories.ExtensionWizardFactory;
import com.ibm.cic.common.ui.internal.AbstractCICLabelProvider;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.internal.actions.ShowViewAction;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.views.AbstractQSView;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class QSView extends AbstractQSView implements IROSAuthorUIConstants {

    private ROSQSImageCache fCache;

    public QSView() {
        // The cache is connected to this view at construction, before the base class can ask for
        // it through getImageCache.
        fCache = new ROSQSImageCache();
        fCache.connect(this);
    }

    
    protected void createImagesAndText(Composite parent)  {
    
        // The link color is allocated by hand, so it is disposed along with the parent composite
        // to free the system resource; all entries share it.
        final Color linkFontColor = new Color(parent.getDisplay(), 37, 81, 148);
        parent.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                linkFontColor.dispose();
            }});
        
        //create extension
    
        List extensionWizards = ExtensionWizardFactory.getInstance().createExtensionWizardList();
        
        // Only the first extension wizard in the list is offered, and only when it has a view; an
        // empty list or a null view means no extension entry appears.
        if(extensionWizards.size() > 0) {
            ExtensionWizardFactory.ExtensionWizardInfo wizardInfo = (ExtensionWizardFactory.ExtensionWizardInfo) extensionWizards.get(0);
            String perspectiveId = wizardInfo.getPerspectiveId();
            String viewId = wizardInfo.getViewId();
            AbstractCicWizardView view = wizardInfo.getView();
            
            if(view != null)
            {
                // Clicking opens the given perspective and shows the given view in the workbench
                // window of this view's site.
                ShowViewAction createExt = new ShowViewAction(getSite().getWorkbenchWindow(), perspectiveId, viewId); 
                createExt.setToolTipText(Messages.QSView_CreateExtLabel);
                createImageAndText(parent, ROSAuthorUIImages.QUICK_START_CREATE_EXT, ROSAuthorUIImages.QUICK_START_CREATE_EXT_HOVER, 
                        Messages.QSView_CreateExtLabel, createExt, linkFontColor, Messages.QSView_CreateExt_Des, parent.getForeground());
            }
        } 
        
        //copy wiz
        ShowViewAction copy = new ShowViewAction(getSite().getWorkbenchWindow(), "com.ibm.cic.author.ros.ui.copy.perspective", "com.ibm.cic.author.ros.ui.cpy"); //$NON-NLS-1$ //$NON-NLS-2$
        copy.setToolTipText(Messages.QSView_copyWizLabel);
        createImageAndText(parent, ROSAuthorUIImages.QUICK_START_COPY, ROSAuthorUIImages.QUICK_START_COPY_HOVER,
                Messages.QSView_copyWizLabel, copy, linkFontColor, Messages.QSView_Copy_description, parent.getForeground());
    
        //delete wiz
        ShowViewAction delete = new ShowViewAction(getSite().getWorkbenchWindow(), "com.ibm.cic.author.ros.ui.perspective.delete", "com.ibm.cic.author.ros.ui.delete"); //$NON-NLS-1$ //$NON-NLS-2$
        delete.setToolTipText(Messages.QSView_deleteWizLabel);
        createImageAndText(parent, ROSAuthorUIImages.QUICK_START_DELETE, ROSAuthorUIImages.QUICK_START_DELETE_HOVER,
                Messages.QSView_deleteWizLabel, delete, linkFontColor, Messages.QSView_Delete_description, parent.getForeground());
    }

    protected AbstractCICLabelProvider getImageCache() {
        return fCache;
    }

    protected void logException(Exception e) {
        ROSAuthorUI.logException(e);
    }

    @Override
    protected ImageDescriptor getBackgroundImageDescriptor() {
        // In a bidirectional locale the base class background is used instead of the quick-start
        // image; the lower-right image below has no such check.
        if (CommonUIUtils.runningBiDiLocale())
            return super.getBackgroundImageDescriptor();

        return ROSAuthorUIImages.QUICK_START_BG;
    }

    protected ImageDescriptor getBackgroundLowerRightImageDescriptor() {
        return ROSAuthorUIImages.QUICK_START_BG;
    }

    protected ImageDescriptor getProductTitleImage() {
        return ROSAuthorUIImages.QUICK_START_PRODUCT_TITLE;
    }
}
