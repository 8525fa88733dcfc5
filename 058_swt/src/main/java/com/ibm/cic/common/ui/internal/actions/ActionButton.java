package com.ibm.cic.common.ui.internal.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A button or tool item that runs an action and follows its text, tool tip, image and enablement.
 */
public class ActionButton implements IPropertyChangeListener, Listener {

	private static final String KEY = ActionButton.class.getName();

	private final IAction action;

	private final Widget widget;

	private Image image;

	/** A tool item on toolBar, of that style. */
	public ActionButton(ToolBar toolBar, IAction action, int style) {
		this(new ToolItem(toolBar, style), action);
	}

	/** A button in parent drawn by toolkit, of that style. */
	public ActionButton(Composite parent, IAction action, FormToolkit toolkit, int style) {
		this(toolkit.createButton(parent, action.getText(), style), action);
	}

	/** A button in parent drawn by toolkit, of that style; showImage: with the action's image. */
	public ActionButton(Composite parent, IAction action, FormToolkit toolkit, int style, boolean showImage) {
		this(parent, action, toolkit, style);
		if (showImage && action.getImageDescriptor() != null) {
			image = action.getImageDescriptor().createImage();
			getButton().setImage(image);
		}
	}

	/** @return the action run by that button or tool bar item's control, or null */
	public static IAction getAction(Widget widget) {
		Object data = widget.getData(KEY);
		return data instanceof ActionButton ? ((ActionButton) data).action : null;
	}

	/** Binds button to action. */
	public ActionButton(Button button, IAction action) {
		this((Widget) button, action);
	}

	private ActionButton(Widget widget, IAction action) {
		this.widget = widget;
		this.action = action;
		widget.setData(KEY, this);
		update();
		action.addPropertyChangeListener(this);
		widget.addListener(SWT.Selection, this);
		widget.addListener(SWT.Dispose, this);
	}

	/** @return the button, or null when this is a tool item */
	public Button getButton() {
		return widget instanceof Button ? (Button) widget : null;
	}

	public void handleEvent(Event event) {
		if (event.type == SWT.Dispose) {
			action.removePropertyChangeListener(this);
			if (image != null) {
				image.dispose();
			}
		} else if (action.isEnabled()) {
			action.runWithEvent(event);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if (!widget.isDisposed()) {
			update();
		}
	}

	private void update() {
		if (widget instanceof ToolItem) {
			ToolItem item = (ToolItem) widget;
			item.setEnabled(action.isEnabled());
			item.setToolTipText(action.getToolTipText() != null ? action.getToolTipText() : action.getText());
			if (action.getImageDescriptor() != null && image == null) {
				image = action.getImageDescriptor().createImage();
			}
			if (image != null) {
				item.setImage(image);
			} else if (action.getText() != null) {
				item.setText(action.getText());
			}
		} else {
			Button button = (Button) widget;
			button.setEnabled(action.isEnabled());
			if (action.getText() != null) {
				button.setText(action.getText());
			}
			button.setToolTipText(action.getToolTipText());
		}
	}
}
