/*
 * Turns a press and release on a tree item's icon into showing a popup menu, and marks the node
 * under the pointer as hovered. mouseDown records the node whose image was pressed and keeps it
 * only for features or feature groups outside hidden groups and read-only repositories. mouseUp
 * shows the menu only if the release lands on that same node's image. mouseMove moves the hovered
 * property from the previously tracked item to the new one and updates both in the viewer.
 */
package com.ibm.cic.ros.ui.internal.advanced;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;
import com.ibm.cic.ros.ui.internal.model.ROEProperty;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Shows a popup menu when the image of a feature or feature group is clicked,
 * and marks the hovered node.
 */
public class FeatureKindPopup extends MenuManager implements MouseListener, MouseMoveListener {

	private TreeViewer viewer;
	private Menu menu;
	/**
	 * Node pressed since the last mouseDown; null when the press did not land on an eligible icon.
	 */
	private ITreeNode mouseDownNode = null;
	private Tree tree;
	/**
	 * Item that currently carries the hover property; null when no item does.
	 */
	private TreeItem mouseOverTreeItem = null;


	
	public FeatureKindPopup(TreeViewer viewer) {
		this.viewer = viewer;
		// The manager removes all menu items each time the menu is about to be shown.
		setRemoveAllWhenShown(true);	
		this.tree = viewer.getTree();
		tree.addMouseListener(this);
		tree.addMouseMoveListener(this);
		

		// The menu built for the tree is shown directly by mouseUp rather than through a
		// context-menu event.
		this.menu = createContextMenu(tree);

	}

	/**
	 * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseDown(MouseEvent e) {
		// Button 3 is the right button; clearing the node means a right press never pairs with a
		// later release.
		if (e.button == 3) {//right click			
			mouseDownNode = null;
			return;
		}
		mouseDownNode = getNodeByImageClick(e);
		if (mouseDownNode != null) {
			if (mouseDownNode.getObject() instanceof IFeature || mouseDownNode.getObject() instanceof IFeatureGroup) {
				if (ROEModelUtils.isInHiddenGroup(mouseDownNode)) {
					mouseDownNode = null;
				} else if (ROEModelUtils.isInReadonlyRepository(mouseDownNode)) {
					mouseDownNode = null;
				}
			} else {
				mouseDownNode = null;
			}
		}
	}

	/**
	 * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseUp(MouseEvent e) {
		if (mouseDownNode == null) {
			return;
		}
		ITreeNode upNode = getNodeByImageClick(e);
		// Press and release must hit the same node's image, so a drag that ends on another item
		// shows nothing.
		if (upNode != null && upNode.equals(mouseDownNode)) {
			// The hover mark is cleared before the menu opens.
			resetImage();
			menu.setVisible(true);
		}
		mouseDownNode = null;
	}

	/**
	 * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseDoubleClick(MouseEvent e) {
	// nothing
	}

	/**
	 * @see org.eclipse.swt.events.MouseMoveListener#mouseMove(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseMove(MouseEvent e) {
		TreeItem item = getCoveredTreeItem(e);
		if (item == null) {
			resetImage();
		} else if (!item.equals(mouseOverTreeItem)) {
			// Items in hidden groups get no hover mark, but any previous mark is still cleared.
			// Moving within the already-marked item changes nothing.
			if (ROEModelUtils.isInHiddenGroup((ITreeNode) item.getData())) {
				resetImage();
			} else {
				resetImage();
				setImage(item);
			}
		}
	}

	/**
	 * Clears the hover mark from the previously hovered item.
	 */
	private void resetImage() {
		// An item disposed by a tree refresh can no longer be read, so the reference is simply
		// dropped.
		if (mouseOverTreeItem == null || mouseOverTreeItem.isDisposed()) {
			mouseOverTreeItem = null;
			return;
		}
		ITreeNode node = (ITreeNode) mouseOverTreeItem.getData();
		node.removeProperty(ROEProperty.IS_HOVERED);
		viewer.update(node, null);
		mouseOverTreeItem = null;

	}

	/**
	 * @param item
	 */
	private void setImage(TreeItem item) {
		mouseOverTreeItem = item;
		ITreeNode node = (ITreeNode) mouseOverTreeItem.getData();
		node.setProperty(ROEProperty.IS_HOVERED, true);
		viewer.update(node, null);
	}

	/**
	 * Is the mouse over the node and over the icon
	 * 
	 * @param e
	 * @return the node, or null
	 */
	private ITreeNode getNodeByImageClick(MouseEvent e) {
		TreeItem item = getCoveredTreeItem(e);
		if (item == null) {
			return null;
		}
		return getNodeByImageClick(e, item);
	}

	/**
	 * @param e
	 * @return the tree item under the mouse, or null
	 */
	private TreeItem getCoveredTreeItem(MouseEvent e) {
		return tree.getItem(new Point(e.x, e.y));
	}

	private ITreeNode getNodeByImageClick(MouseEvent e, TreeItem item) {
		ITreeNode node = null;
		Rectangle imgBounds = item.getImageBounds(0);
		// The left and top edges are excluded and the right and bottom included; for example, an
		// image at x=20 with width 16 accepts x from 21 to 36.
		if (imgBounds.x < e.x && (imgBounds.x + imgBounds.width) >= e.x) {
			if (imgBounds.y < e.y && (imgBounds.y + imgBounds.height) >= e.y) {
				node = (ITreeNode) item.getData();
			}
		}
		return node;
	}
}
