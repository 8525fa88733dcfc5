/*
 * Gives each product model entry, bare or wrapped in a tree node, the label of its own type, and
 * no image. The icon cache and control are only kept and handed out to subclasses.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.ui.internal.AbstractCICLabelProvider;
import com.ibm.cic.common.ui.internal.model.ITreeNode;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

/**
 * Labels the nodes of the product model: repository, offering name, version (displayable version, "recommended"
 * marked), fix.
 */
public class ProductLabelProvider extends LabelProvider {

	private final AbstractCICLabelProvider iconCache;

	private final Control control;

	public ProductLabelProvider(AbstractCICLabelProvider iconCache, Control control) {
		this.iconCache = iconCache;
		this.control = control;
	}

	protected AbstractCICLabelProvider getIconCache() {
		return iconCache;
	}

	protected Control getControl() {
		return control;
	}

	public String getText(Object element) {
		// Unwraps a tree node, so the same labels serve nodes and bare model objects.
		Object content = element instanceof ITreeNode ? ((ITreeNode) element).getObject() : element;
		if (content instanceof ProductRepository) {
			return ((ProductRepository) content).getLabel();
		}
		if (content instanceof ProductFragment) {
			return ((ProductFragment) content).getLabel();
		}
		if (content instanceof Product) {
			return ((Product) content).getLabel();
		}
		if (content instanceof ProductVersion) {
			return ((ProductVersion) content).getDisplayableVersion();
		}
		if (content instanceof ProductFix) {
			return ((ProductFix) content).getLabel();
		}
		// Any other object gets the JFace label: its toString, or an empty string for null.
		return super.getText(content);
	}

	public Image getImage(Object element) {
		return null;
	}
}
