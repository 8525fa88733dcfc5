/*
 * Feeds a JFace tree viewer from a content model: sources form the roots, then their items, the
 * items' versions, and each version's service content. The model is captured in inputChanged and
 * read by getElements, so the viewer input must be set before elements are requested.
 */
package com.ibm.cic.ros.ui.model;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ModelContentProvider implements ITreeContentProvider {

	private IContentModel fModel;

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof IContentSource) {
			return ((IContentSource) parentElement).getContentItems();
		} else if (parentElement instanceof IContentItem) {
			return ((IContentItem) parentElement).getVersions();
		} else if (parentElement instanceof IContentVersion) {
			return ((IContentVersion) parentElement).getServiceContent();
		}
		// Elements of any other type yield null rather than an empty array.
		return null;
	}

	public Object getParent(Object element) {
		// Parents are not tracked, so every element reports no parent.
		return null;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof IUIItem) {
			return ((IUIItem) element).hasChildren();
		}
		return false;
	}

	public Object[] getElements(Object inputElement) {
		return fModel.getSources();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (newInput instanceof IContentModel) {
			this.fModel = (IContentModel) newInput;
		}
	}
}
