/*
 * Shows a licensing error in a JFace error dialog whose message can carry hyperlinks. The
 * constructor fixes the title and ERROR severity and puts a fallback text in place of a null
 * message. createMessageArea then renders that message in a FormText, parsing it as form markup
 * when it starts with "<form>" and otherwise as plain text with web addresses turned into links.
 * An activated link either opens a help context or opens its href in an external browser.
 * setExitButton decides, before the button bar is built, whether a single Exit button replaces the
 * default buttons.
 */
package com.ibm.cic.licensing.common.ui;

import com.ibm.cic.licensing.common.util.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Error dialog for licensing problems, with hyperlink support in the message
 */
public class LicenseErrorDialog extends ErrorDialog {
    /**
     * Read only when the button bar is built as the dialog opens, so setExitButton must be called
     * before then.
     */
    private boolean isExitButton;	// true if the button should be Exit Workbench
	protected void createButtonsForButtonBar(Composite parent) {
	    // The Exit button takes OK_ID and is the default button, so pressing it closes the dialog
	    // as OK would; the Details button is still added so the status details stay reachable.
	    if (isExitButton) {
	    	// Exit button replaces the default buttons
	    	createButton(parent, IDialogConstants.OK_ID, Messages.Button_Label_ExitWorkbench, true);
	    	// Create details button
	    	createDetailsButton(parent);    		    	
	    } else {
	    	super.createButtonsForButtonBar(parent);
	    }
	}
    
	public LicenseErrorDialog(Shell parentShell, String msg, IStatus status,
			Hashtable piErrors) {
		super(parentShell, Messages.Dialog_Title_LicInfo, msg, status, IStatus.ERROR);
		// message is the inherited field; assigning it after super replaces a null message with
		// the fallback text.
		this.message = msg == null 
					 ? Messages.Internel_Error_No_Msg 
					 : msg;
	}
	
	public void setExitButton(boolean val) {
		this.isExitButton = val;
	}
	
	/**
	 * Support hyper-link in the dialog message.
	 */
	protected Control createMessageArea(Composite composite) {
		// create image
		Image image = getImage();
		if (image != null) {
			imageLabel = new Label(composite, SWT.NULL);
			image.setBackground(imageLabel.getBackground());
			imageLabel.setImage(image);
			addAccessibleListeners (imageLabel, image);
			imageLabel.setLayoutData(new GridData(
					GridData.HORIZONTAL_ALIGN_CENTER
							| GridData.VERTICAL_ALIGN_BEGINNING));
		}

		if (message != null) {
			FormText text = new FormText(composite, SWT.MULTI | SWT.READ_ONLY);

            // Trimming lets markup with leading whitespace still be detected; markup is parsed
            // with URL expansion off, while plain text gets URLs expanded into links.
            if (message.trim().startsWith("<form>")) { //$NON-NLS-1$
                text.setText(message, true, false);            
            } else {
                text.setText(message, false, true);
            }
            GridData data = new GridData(GridData.GRAB_HORIZONTAL
                    | GridData.HORIZONTAL_ALIGN_FILL
                    | GridData.VERTICAL_ALIGN_BEGINNING);
            // A width of 300 dialog units, converted for the current font, makes long messages
            // wrap instead of widening the dialog.
            data.widthHint = convertHorizontalDLUsToPixels(300);
            text.setLayoutData(data);

			text.addHyperlinkListener(new HyperlinkAdapter() {
				public void linkActivated(HyperlinkEvent event) {
					String href = (String) event.getHref();
					// The "prodActivationDoc" href is matched case-insensitively and opens the
					// product activation help context instead of a browser.
					if (href.equalsIgnoreCase("prodActivationDoc")) { //$NON-NLS-1$
						PlatformUI.getWorkbench()
								.getHelpSystem().displayHelp(
										UIHelp.CONTEXT_ActivateProductLink);
					} else {
						// Any other href is taken as an absolute URL; on a malformed URL or
						// missing browser support, the failure is only traced and the user sees no
						// further message.
						try {
							PlatformUI.getWorkbench().getBrowserSupport()
									.getExternalBrowser().openURL(
											new URL(href));
						} catch (PartInitException pie) {
							Logger.trace(
									"failed to get Browser support", pie); //$NON-NLS-1$
						} catch (MalformedURLException mue) {
							Logger.trace("failed to display: " //$NON-NLS-1$
									+ href, mue);
						}
					}
				}
			});
		}
		// Returns the composite it was given rather than a new child control.
		return composite;
	}

    private void addAccessibleListeners(Label label, final Image image) {
        label.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent event) {
                // Gives screen readers the localized name of a standard dialog image; for any
                // other image the event result is left unchanged.
                String accessibleMessage = getAccessibleMessageFor(image);
                if (accessibleMessage == null) {
                    return;
                }
                event.result = accessibleMessage;
            }
        });    
    }
    
    private String getAccessibleMessageFor(Image image) {
        if (image.equals(getErrorImage())) {
            return JFaceResources.getString("error"); //$NON-NLS-1$
        } else if (image.equals(getWarningImage())) {
            return JFaceResources.getString("warning"); //$NON-NLS-1$
        } else if (image.equals(getInfoImage())) {
            return JFaceResources.getString("info"); //$NON-NLS-1$
        } else if (image.equals(getQuestionImage())) {
            return JFaceResources.getString("question"); //$NON-NLS-1$
        }
        
        return null;
    }

    /**
     * Always true, so the Details button is shown whatever the status holds.
     */
    protected boolean shouldShowDetailsButton() {
		return true;
	}
}
