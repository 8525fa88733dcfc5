/*
 * Gives the feature tree its text, icons and colours. Columns 0 to 3 show the name with an icon,
 * the kind's display name, the size column and the contributing offering's label. The background
 * always follows the viewer's control, and the foreground is greyed only for hidden nodes whose
 * parent is also hidden.
 */
package com.ibm.cic.ros.ui.internal.createOffering;

import com.ibm.cic.author.core.internal.cicmodel.ContributedFeatureGroup;
import com.ibm.cic.author.core.internal.cicmodel.IContributedFeatureBase;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.author.ros.ui.ROSAuthorUILabelProvider;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ROEModelAdapters;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;
import com.ibm.cic.ros.ui.internal.model.ROEProperty;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

class Page2LabelProvider extends LabelProvider implements ITableLabelProvider,
		IColorProvider {

	/**
	 * Used here only as a source of images.
	 */
	private ROSAuthorUILabelProvider iconCache;
	private StructuredViewer viewer;


	Page2LabelProvider(ROSAuthorUILabelProvider labelProvider, StructuredViewer viewer) {
		iconCache = labelProvider;
		this.viewer = viewer;
	}

	/**
	 * Only column 0 has an image. Features and groups look up the same descriptor, and groups pass
	 * an extra argument; other objects and columns get null.
	 */
	public Image getColumnImage(Object element, int columnIndex) {

        ITreeNode node = (ITreeNode)element;
        IFeatureBase fb = (IFeatureBase)node.getObject();
        
		switch (columnIndex) {
		case 0:
			if( fb instanceof IFeature ) {
				return iconCache.get(ROSAuthorUIImages.DESC_FEATURE_OBJ);
			}
			if( fb instanceof IFeatureGroup ) {
				// Column 0 shares its case with nothing else, so an object that is neither type
				// falls out of the switch to null.
				return iconCache.get(ROSAuthorUIImages.DESC_FEATURE_OBJ, 512);
			}
		}
		
		return null;
	}


	public String getColumnText(Object element, int columnIndex) {
        ITreeNode node = (ITreeNode)element;
        IFeatureBase fb = (IFeatureBase)node.getObject();
        
		switch (columnIndex) {
		case 0:
			{
                // The name is read through the model adapters; a missing name shows the
                // unnamed-feature message instead of blank text.
                String name = (String)ROEModelAdapters.getInstance().read(node, ROEProperty.NAME);
                if( name == null ) {
                    return Messages.Page2LabelProvider_unnameFeatureText;
                }
                return name;
			}
		case 1:
			{
				// The kind is dereferenced directly, so every displayed node must resolve to a
				// non-null FeatureKind.
				FeatureKind kind = (FeatureKind)ROEModelAdapters.getInstance().read(node, ROEProperty.KIND);
				return kind.getDisplayName();
			}
		case 2:
            return "NYI"; //$NON-NLS-1$
        // Features are cast to IContributedFeatureBase and everything else to
        // ContributedFeatureGroup. Rows must therefore hold the contributed wrappers built by
        // Page2ContentProvider or the merged groups it attaches.
        case 3:
            {
                IOffering offering = null;
                if( fb instanceof IFeature ) {
                    IContributedFeatureBase cf = (IContributedFeatureBase)fb;
                    offering = cf.getContributingOffering();
                }
                else {
                    ContributedFeatureGroup cfg = (ContributedFeatureGroup)fb;
                    offering = cfg.getContributingOffering();
                }
                return ROEModelUtils.createComponentLabel(offering, false);
            }
		}
		
		return null;
	}


	public Color getBackground(Object element) {
		return viewer.getControl().getBackground();
	}

	public Color getForeground(Object element) {
		ITreeNode node = (ITreeNode)element;
		// Both flags are required, so the top level of a flattened hidden group keeps the normal
		// colour, and only entries nested in hidden content are dimmed. The node's parent must be
		// non-null here.
		if( node.getBoolProperty(ROEProperty.IS_HIDDEN) && node.getParent().getBoolProperty(ROEProperty.IS_HIDDEN)) {
			return viewer.getControl().getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
		}
		return viewer.getControl().getForeground();
	}

}
