/*
 * Hides the tree nodes that have nothing to do with a given set of offerings and fixes. select
 * looks at the node's model object: a repository is shown if any selected item came from it, a
 * fragment if any of its versions is shown, a version if its offering is selected or a selected
 * fix targets it, and a fix if it is itself selected. Any other model type is hidden. The
 * selection starts empty, so every node is hidden until setSelection is called.
 */
package com.ibm.cic.ros.ui.internal.basepages;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.productModel.ProductFix;
import com.ibm.cic.common.ui.internal.productModel.ProductFragment;
import com.ibm.cic.common.ui.internal.productModel.ProductRepository;
import com.ibm.cic.common.ui.internal.productModel.ProductVersion;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.osgi.framework.Version;

public class SelectedProductsFilter extends ViewerFilter {

    /**
     * Starts empty, so every node is hidden until a selection is set.
     */
    IOfferingOrFix[] offeringsOrFixes = new IOfferingOrFix[0];

    public void setSelection(IOfferingOrFix[] offeringsOrFixes) {
        // The array is kept as given. Every check loops over it and calls its elements, so neither
        // the array nor its entries may be null.
        this.offeringsOrFixes = offeringsOrFixes;
    }

    public boolean select(Viewer viewer, Object parentElement, Object element) {

        // Elements must be ITreeNode instances, as with the label provider.
        ITreeNode treeNode = (ITreeNode) element;
        Object modelObj = treeNode.getObject();

        if (modelObj instanceof ProductRepository) {
            ProductRepository prodRepo = (ProductRepository) modelObj;
            return showRepository(prodRepo.getRepository());
        } else if (modelObj instanceof ProductFragment) {
            ProductFragment prodFrag = (ProductFragment) modelObj;
            return showProductFragment(prodFrag);
        } else if (modelObj instanceof ProductVersion) {
            ProductVersion prodVer = (ProductVersion) modelObj;
            return showProductVersion(prodVer);
        } else if (modelObj instanceof ProductFix) {
            ProductFix prodFix = (ProductFix) modelObj;
            return showProductFix(prodFix);

        }
        return false;
    }

    private boolean showProductFix(ProductFix prodFix) {
        IFix fix = prodFix.getFix();
        for (int i = 0; i < offeringsOrFixes.length; i++) {
            // Matching relies on the equals method of the selected item.
            if (offeringsOrFixes[i].equals(fix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a version if its offering is selected or a selected fix applies to it.
     */
    private boolean showProductVersion(ProductVersion prodVer) {
        IOffering offering = prodVer.getOffering();
        for (int i = 0; i < offeringsOrFixes.length; i++) {
            // A version matches if its offering is selected. Otherwise a selected fix matches it
            // either through its offering object or through the identity and version it targets.
            if (offeringsOrFixes[i].equals(offering)) {
                return true;
            } else if (offeringsOrFixes[i] instanceof IFix) {
                IFix fix = (IFix) offeringsOrFixes[i];
                IOffering fixOffering = fix.getOffering();
                IIdentity id = fix.getOfferingId();
                Version ver = fix.getOfferingVersion();
                // For example, a fix for id X at version 1.0 matches a version whose offering has
                // id X and version 1.0, even when the fix's offering object is a different one.
                if (offering.equals(fixOffering) || ((offering.getIdentity().equals(id)) && offering.getVersion().equals(ver))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean showProductFragment(ProductFragment prodFrag) {
        ProductVersion[] products = prodFrag.getProductVersions();
        boolean showFragment = false;
        for (int i = 0; i < products.length; i++) {
            // Short-circuiting stops version checks once one has matched; a fragment with no
            // versions is hidden.
            showFragment = showFragment || showProductVersion(products[i]);
        }
        return showFragment;
    }

    private boolean showRepository(IRepository repository) {
        for (int i = 0; i < offeringsOrFixes.length; i++) {
            IOfferingOrFix offeringOrFix = offeringsOrFixes[i];
            // A repository is shown if at least one selected offering or fix reports it as its
            // repository.
            if (offeringOrFix.getRepository().equals(repository)) {
                return true;
            }
        }
        return false;
    }

}
