/*
 * Builds a quick start view. A background image sits under everything, with the product title
 * image on top, then a two-column grid of task links that a subclass fills through
 * createImagesAndText, then an optional lower-right image. Each task adds an image link and a text
 * link that run the same action, above a wrapped description. Images come from the subclass's
 * label provider cache, and an image that resolves to null is simply left out.
 */
package com.ibm.cic.common.ui.internal.views;

import com.ibm.cic.common.ui.internal.AbstractCICLabelProvider;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.part.ViewPart;

/**
 * A quick start view: a product title over a background image, then one link a task, each with its
 * image (another one while the pointer is over it), its label and a description; a link runs its
 * action.
 */
public abstract class AbstractQSView extends ViewPart {

	/**
	 * The outermost composite; setFocus gives it the focus.
	 */
	private Composite top;

	public void createPartControl(Composite parent) {
		top = new Composite(parent, SWT.NONE);
		top.setLayout(new GridLayout());
		// Children inherit the background, so the links are drawn over the background image.
		top.setBackgroundMode(SWT.INHERIT_DEFAULT);
		Image background = getImageCache().get(getBackgroundImageDescriptor());
		if (background != null) {
			top.setBackgroundImage(background);
		}
		Image title = getImageCache().get(getProductTitleImage());
		if (title != null) {
			new Label(top, SWT.NONE).setImage(title);
		}
		Composite links = new Composite(top, SWT.NONE);
		links.setLayout(new GridLayout(2, false));
		links.setLayoutData(new GridData(GridData.FILL_BOTH));
		// An exception from the subclass is logged, and the rest of the view is still built.
		try {
			createImagesAndText(links);
		} catch (Exception e) {
			logException(e);
		}
		Image lowerRight = getImageCache().get(getBackgroundLowerRightImageDescriptor());
		// Not added when it is the same image as the background.
		if (lowerRight != null && lowerRight != background) {
			new Label(top, SWT.NONE).setImage(lowerRight);
		}
	}

	/**
	 * Adds a task link: the image, then the label (a link that runs action) over the description.
	 */
	protected void createImageAndText(Composite parent, ImageDescriptor image, ImageDescriptor hoverImage, String text,
			final IAction action, Color linkColor, String description, Color descriptionColor) {
		ImageHyperlink icon = new ImageHyperlink(parent, SWT.NONE);
		icon.setImage(getImageCache().get(image));
		icon.setHoverImage(getImageCache().get(hoverImage));
		icon.setToolTipText(action.getToolTipText());
		// The icon spans two rows, so it sits beside both the text link and the description.
		icon.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false, 1, 2));
		ImageHyperlink link = new ImageHyperlink(parent, SWT.NONE);
		link.setText(text);
		link.setForeground(linkColor);
		link.setUnderlined(true);
		HyperlinkAdapter run = new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				action.run();
			}
		};
		// Both links share one listener, so a click on either runs the action.
		icon.addHyperlinkListener(run);
		link.addHyperlinkListener(run);
		Label desc = new Label(parent, SWT.WRAP);
		desc.setText(description);
		desc.setForeground(descriptionColor);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Wraps the description at about 400 pixels instead of letting it widen the grid.
		gd.widthHint = 400;
		desc.setLayoutData(gd);
	}

	public void setFocus() {
		if (top != null) {
			top.setFocus();
		}
	}

	/**
	 * @return the background image, none by default
	 */
	protected ImageDescriptor getBackgroundImageDescriptor() {
		return null;
	}

	protected abstract ImageDescriptor getBackgroundLowerRightImageDescriptor();

	protected abstract ImageDescriptor getProductTitleImage();

	protected abstract void createImagesAndText(Composite parent);

	protected abstract AbstractCICLabelProvider getImageCache();

	protected abstract void logException(Exception e);
}
