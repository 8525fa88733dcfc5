/*
 * Labels and colours rows of a model table. Column 0 shows each item's image and display string,
 * column 1 shows a recommendation icon for recommended versions, and column 2 shows a not-entitled
 * message for unavailable items. Items that are uncheckable or unavailable are drawn in a disabled
 * foreground colour. The shared label provider is connected in the constructor and disconnected in
 * dispose, which also releases the disabled colour, so each instance must be disposed.
 */
package com.ibm.cic.ros.ui.model;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.PUImages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.ROSAuthorUILabelProvider;
import com.ibm.cic.common.ui.internal.CommonUIUtils;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * Label provider for ROS model
 * 
 * 
 */
public class ModelLabelProvider implements ITableLabelProvider,
		ITableColorProvider {

	/**
	 * Shared label provider taken from the plug-in singleton; this instance registers with it in
	 * the constructor and unregisters in dispose.
	 */
	private final ROSAuthorUILabelProvider rosLabelProvider = ROSAuthorUI
			.getDefault().getLabelProvider();

	/**
	 * Created from the given display, owned by this instance and released in dispose.
	 */
	private final Color disabledColor;

	public ModelLabelProvider(Display d) {
		rosLabelProvider.connect(this);
		disabledColor = CommonUIUtils.createDisabledColor(d);
	}

	public void dispose() {
		rosLabelProvider.disconnect(this);
		disabledColor.dispose();
	}

	public Color getBackground(Object element, int columnIndex) {
		return null;
	}

	public Color getForeground(Object element, int columnIndex) {
		Color result = null;
		if (element instanceof IUIItem) {
			IUIItem item = (IUIItem) element;
			// For example, a checkable item that is unavailable still gets the disabled colour;
			// only items that are both checkable and available keep the default null colour.
			if (!item.isCheckable() || !item.isAvailable()) {
				result = disabledColor;
			}
		}
		return result;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			return rosLabelProvider.getModelItemImage(element);
		} else if (columnIndex == 1) {
			if (element instanceof IContentVersion) {
				IContentVersion ver = (IContentVersion) element;
				if (ver.isRecommended()) {
					return PUImages.getInstance().getImage("obj.recommend");
				}
			}
		}
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		String result = null;
		if (element instanceof IUIItem) {
			IUIItem item = (IUIItem) element;
			if (columnIndex == 0) {
				result = item.getDisplayString();
			} else if (columnIndex == 2) {
				// Available items leave this column empty, so the message marks only unavailable
				// ones.
				if (!item.isAvailable()) {
					result = Messages.ContentModel_notEntitled;
				}
			}
		}
		return result;
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

}
