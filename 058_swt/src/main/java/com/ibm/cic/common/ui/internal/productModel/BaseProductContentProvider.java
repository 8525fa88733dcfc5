/*
 * Turns the product model into tree content: getChildObjects picks the model objects under an
 * object by its type and the view flags, and getChildren wraps them as nodes under the given node.
 * getNode and getNodes search that tree, from a given node or the root the subclass keeps, for the
 * nodes of given model objects. The flags can be changed at any time and take effect on the next
 * call.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.model.TreeNode;
import com.ibm.cic.common.ui.internal.viewers.BaseTreeNodeContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;

/**
 * Tree nodes of the product model under a root node: repositories, their offering ids (fragments), versions and
 * fixes; or, in the product view, offering ids across the repositories (products), versions and fixes. With
 * "latest only" an offering id shows its newest version alone.
 */
public abstract class BaseProductContentProvider extends BaseTreeNodeContentProvider {

	/**
	 * Switches the root's children between repositories (false) and products (true).
	 */
	private boolean showProductView;

	/**
	 * When true, an offering id shows only its first version, and the model sorts versions newest
	 * first.
	 */
	private boolean showLatestOnly;

	private final boolean showFixes;

	public BaseProductContentProvider(boolean showProductView, boolean showLatestOnly) {
		this(showProductView, showLatestOnly, true);
	}

	public BaseProductContentProvider(boolean showProductView, boolean showLatestOnly, boolean showFixes) {
		this.showProductView = showProductView;
		this.showLatestOnly = showLatestOnly;
		this.showFixes = showFixes;
	}

	public void setShowProductView(boolean showProductView) {
		this.showProductView = showProductView;
	}

	public boolean isShowProductView() {
		return showProductView;
	}

	public void setShowLatestOnlyView(boolean showLatestOnly) {
		this.showLatestOnly = showLatestOnly;
	}

	protected ITreeNode createChildNode(ITreeNode parentNode, Object childObject) {
		return new TreeNode(childObject, parentNode);
	}

	/** @return the model objects shown under object */
	protected Object[] getChildObjects(Object object) {
		if (object instanceof ProductModel) {
			ProductModel model = (ProductModel) object;
			return showProductView ? (Object[]) model.getProducts() : model.getProductRepositories();
		}
		if (object instanceof ProductRepository) {
			return ((ProductRepository) object).getProductFragments();
		}
		if (object instanceof ProductFragment) {
			return latest(((ProductFragment) object).getProductVersions());
		}
		if (object instanceof Product) {
			return latest(((Product) object).getProductVersions());
		}
		// Fixes are listed only when the provider was built with showFixes; otherwise a version
		// has no children.
		if (object instanceof ProductVersion && showFixes) {
			return ((ProductVersion) object).getProductFixes();
		}
		return new Object[0];
	}

	private Object[] latest(ProductVersion[] versions) {
		// Example: versions 2.0, 1.5 and 1.0 give only 2.0; a list of zero or one version is
		// returned as it is.
		if (!showLatestOnly || versions.length <= 1) {
			return versions;
		}
		return new Object[] { versions[0] };
	}

	public Object[] getChildren(Object parentElement) {
		ITreeNode node = (ITreeNode) parentElement;
		if (node == null) {
			return new Object[0];
		}
		return createChildNodes(node, getChildObjects(node.getObject()));
	}

	public boolean hasChildren(Object element) {
		// Asks the model directly, so no child nodes are built just to say whether any exist.
		return getChildObjects(((ITreeNode) element).getObject()).length > 0;
	}

	public Object[] getElements(Object inputElement) {
		// The input is ignored; the elements are the children of the subclass's root, and a null
		// root yields none.
		return getChildren(getRoot());
	}

	/** Finds the node of object under parentNode (the root when null); a repository's fragment finds the product of its id. */
	public ITreeNode getNode(ITreeNode parentNode, Object object) {
		if (object == null) {
			return null;
		}
		// No start node and no root mean there is nothing to search.
		ITreeNode start = parentNode != null ? parentNode : getRoot();
		if (start == null) {
			return null;
		}
		// Every direct child is matched first, then each child's subtree in turn, so a match at
		// this level wins over a deeper one under an earlier sibling.
		Object[] children = getChildren(start);
		for (int i = 0; i < children.length; i++) {
			ITreeNode child = (ITreeNode) children[i];
			if (matches(child.getObject(), object)) {
				return child;
			}
		}
		for (int i = 0; i < children.length; i++) {
			ITreeNode found = getNode((ITreeNode) children[i], object);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean matches(Object nodeObject, Object object) {
		// A product node stands for the fragments of its offering id in every repository, so a
		// fragment found in the repository view also finds its product in the product view.
		if (nodeObject instanceof Product && object instanceof ProductFragment) {
			return ((Product) nodeObject).getIdentity().equals(((ProductFragment) object).getIdentity());
		}
		// Any other pair matches only through the node object's own equals.
		return nodeObject != null && nodeObject.equals(object);
	}

	public List getNodes(ITreeNode parentNode, List objects) {
		List nodes = new ArrayList();
		// Objects with no node are left out; the rest keep the order of objects.
		for (int i = 0; i < objects.size(); i++) {
			ITreeNode node = getNode(parentNode, objects.get(i));
			if (node != null) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}
}
