/*
 * Gives the text, images and fonts for tree nodes that wrap product model objects. Text comes only
 * for column 0 and depends on the type of the node's model object. Column 1 gets a recommended
 * icon for recommended versions. Versions of phantom offerings are drawn in an italic form of the
 * control's font, which is made on first use, kept, and released in dispose. getText uses the
 * column 0 text, so the provider also serves a tree with one column.
 */
package com.ibm.cic.ros.ui.internal.basepages;

import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.ui.internal.AbstractCICLabelProvider;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.productModel.PhantomOffering;
import com.ibm.cic.common.ui.internal.productModel.ProductFix;
import com.ibm.cic.common.ui.internal.productModel.ProductFragment;
import com.ibm.cic.common.ui.internal.productModel.ProductRepository;
import com.ibm.cic.common.ui.internal.productModel.ProductVersion;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

public class PackageLabelProvider extends LabelProvider implements IFontProvider,
    ITableLabelProvider {

    /**
     * Its font and display are the basis of the italic font.
     */
    private Control control;

    /**
     * Owned here: created lazily by getItalicFont and disposed only by dispose.
     */
    private Font italicFont;

    /**
     * Shared image source; images taken from it are not disposed here.
     */
    private AbstractCICLabelProvider iconCache;

    public PackageLabelProvider(AbstractCICLabelProvider provider,
                                Control control) {
        this.iconCache = provider;
        this.control = control;
    }

    public void dispose() {
        if (null != italicFont && !italicFont.isDisposed()) {
            italicFont.dispose();
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.IFontProvider#getFont(java.lang.Object)
     */
    public Font getFont(Object element) {
        // Every element must be an ITreeNode, or the cast throws ClassCastException.
        ITreeNode node = (ITreeNode) element;
        Object content = node.getObject();

        if (content instanceof ProductVersion) {
            ProductVersion prodVer = (ProductVersion) content;
            if (prodVer.getOffering() instanceof PhantomOffering) {
                return getItalicFont();
            }
        }
        // Null lets the viewer use its default font.
        return null;
    }

    /**
     * Returns the italic variant of the control's font, creating it if needed.
     * 
     * @return the italic Font
     */
    private Font getItalicFont() {
        // A cached font is reused unless something has disposed it, in which case a new one is
        // made.
        if (null != italicFont && !italicFont.isDisposed()) {
            return italicFont;
        }
        FontData[] fontDatas = control.getFont().getFontData();
        // Adds the ITALIC bit while keeping the other style bits, so a BOLD entry becomes
        // BOLD|ITALIC.
        for (int i = 0; i < fontDatas.length; i++) {
            fontDatas[i].setStyle(fontDatas[i].getStyle() | SWT.ITALIC);
        }
        italicFont = new Font(control.getDisplay(), fontDatas);
        return italicFont;
    }

    public Image getColumnImage(Object element, int columnIndex) {

        // Only column 1 shows an image; other columns and versions that are not recommended get
        // none.
        if (columnIndex == 1) {
            ITreeNode node = (ITreeNode) element;
            Object content = node.getObject();

            if (content instanceof ProductVersion) {
                ProductVersion prodVer = (ProductVersion) content;
                if (prodVer.isRecommended()) {
                    return iconCache.get(ROSAuthorUIImages.DESC_RECOMMENDED);
                }
            }
        }
        return null;
    }

    public String getText(Object element) {
        return getColumnText(element, 0);
    }

    public String getColumnText(Object element, int columnIndex) {

        // Any column other than 0, or a model type not listed, yields null text.
        if (columnIndex == 0) {
            ITreeNode node = (ITreeNode) element;
            Object content = node.getObject();

            if (content instanceof ProductRepository) {
                ProductRepository prodRep = (ProductRepository) content;
                return prodRep.getLabel();
            } else if (content instanceof ProductFragment) {
                ProductFragment prodFrag = (ProductFragment) content;
                return prodFrag.getLabel();
            } else if (content instanceof ProductVersion) {
                ProductVersion prodVer = (ProductVersion) content;
                // Versions show their displayable version rather than a label.
                return prodVer.getDisplayableVersion();
            } else if (content instanceof ProductFix) {
                ProductFix prodFix = (ProductFix) content;
                return prodFix.getLabel();
            } else if (content instanceof OfferingProperty.VersionedId) {
                OfferingProperty.VersionedId vid = (OfferingProperty.VersionedId) content;
                return vid.getLabel();
            }
        }
        return null;

    }

}
