/*
 * Fills the new-offering page fields from the product fragment or product version selected in a
 * viewer. Selection updates enable the action. run reads either the fragment's information and
 * identity or the version's offering, then writes each value through a setter bound to one control
 * of the stored info part, identity part or destination block. The identity and destination
 * setters write only into enabled controls, while the info setters always write.
 */
package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.productModel.ProductFragment;
import com.ibm.cic.common.ui.internal.productModel.ProductModelAdapters;
import com.ibm.cic.common.ui.internal.productModel.ProductVersion;
import com.ibm.cic.ros.ui.internal.createOffering.Page1IdentityPart;
import com.ibm.cic.ros.ui.internal.createOffering.Page1InfoPart;
import com.ibm.cic.ros.ui.internal.parts.SelectDestinationRepositoryBlock;

import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Action to copy some data from an existing offering to be used
 * to create a new offering.
 */
public class CopyInfoFromOldToNewOfferingAction extends ViewerAction {
    /**
     * Page parts whose controls run writes into; each setter dereferences them without a null
     * check, so they must be non-null.
     */
    private Page1InfoPart infoPart;
    private Page1IdentityPart idPart;
    private SelectDestinationRepositoryBlock destPart;
    
    public CopyInfoFromOldToNewOfferingAction(StructuredViewer viewer,
            Page1InfoPart infoPart, Page1IdentityPart idPart,
            SelectDestinationRepositoryBlock destPart) {
        super(viewer, Messages.CopyInfoFromOldToNewOfferingAction_CopyDataToFields);
        this.infoPart = infoPart;
        this.idPart = idPart;
        this.destPart = destPart;
        
        setImageDescriptor(ROSAuthorUIImages.DESC_COPY_LEFT_ENA);
        setDisabledImageDescriptor(ROSAuthorUIImages.DESC_COPY_LEFT_DIS);
        setToolTipText(Messages.CopyInfoFromOldToNewOfferingAction_UseDataFromSelectedPackage);
        setEnabled(false);
	}

	public void setEnabled(SelectionProperties sp) {
		setEnabled(shouldEnable(sp));
	}
	
	private boolean shouldEnable(SelectionProperties sp) {
        // Enabled only for exactly one selected node whose object is a product fragment or a
        // product version; any other selection disables the action.
        if (!sp.isSingle()) {
            return false;
        }

        if (sp.getHomogenousObject() instanceof ProductFragment) {
            return true;
        }

        if (sp.getHomogenousObject() instanceof ProductVersion) {
            return true;
        }

        return false;
    }

	public void run() {
		// The enablement check is repeated here because the casts below rely on the selection rule
		// from shouldEnable.
		if (!isEnabled()) {
		    return;
		}
        
		ITreeNode node = (ITreeNode)getSelection().getFirstElement();
		if (node.getObject() instanceof ProductFragment) {
            ProductFragment frag = (ProductFragment) node.getObject();
            
            // Copy the Offering Properties (fields: 0 name, 1 version, 2 vendor, 3 description)
            com.ibm.cic.common.core.model.Information info = frag.getInformation();
            setInfoName(getField(info, 0));
            // From a fragment only the name, vendor, description and identity id are copied; the
            // display version, product version and destination are set to empty strings.
            setInfoVersion(""); //$NON-NLS-1$
            setInfoVendor(getField(info, 2));
            setInfoDescription(getField(info, 3));
            
            setProdId(frag.getIdentity().getId());
            setProdVersion(""); //$NON-NLS-1$
            setDestination(""); //$NON-NLS-1$
		} else {
            // Only a product version reaches this branch, since shouldEnable admits no other type.
            // All four information fields, the offering id, the version string and the repository
            // location are copied.
            ProductVersion ver = (ProductVersion) node.getObject();
            
            // Copy the Offering Properties
            com.ibm.cic.common.core.model.Information info = ver.getOffering().getInformation();
            setInfoName(getField(info, 0));
            setInfoVersion(getField(info, 1));
            setInfoVendor(getField(info, 2));
            setInfoDescription(getField(info, 3));
            
            setProdId(ver.getOffering().getIdentity().getId());
            setProdVersion(ver.getVersion().toString());
            setDestination(ver.getOffering().getRepository().getLocationStr());
		}
	}
	
    private String getField(com.ibm.cic.common.core.model.Information info, int field) {
        String value = ProductModelAdapters.getInfoField(info, field);
        // A missing field becomes an empty string, so setText never receives null.
        if (value == null) {
            return ""; //$NON-NLS-1$
        }
        return value;
    }
    
    private void setInfoName(String string) {
        infoPart.getDisplayNameText().setText(string);
    }

    private void setInfoVersion(String string) {
        infoPart.getDisplayVersionText().setText(string);
    }

    private void setInfoVendor(String string) { 
        infoPart.getVendorText().setText(string);
    }

    private void setInfoDescription(String string) {
        infoPart.getDescriptionText().setText(string);
    }

    private void setProdId(String string) {
        // The id is written only while its text control is enabled, so a locked identity keeps its
        // value; the version and destination setters follow the same rule.
        if (idPart.getIdentityText().isEnabled()) {
            idPart.getIdentityText().setText(string);
        }
    }

    private void setProdVersion(String string) {
        if (idPart.getVersionText().isEnabled()) {
            idPart.getVersionText().setText(string);
        }
    }
    
    private void setDestination(String string) {
        if (destPart.isEnabled()) {
            destPart.getViewer().getCombo().setText(string);
        }
    }
}
