/*
 * Reads wizard view definitions from the extension registry and caches them as a list of
 * ExtensionWizardInfo, each holding a perspective id, a view id and a view instance. The shared
 * instance builds the list on the first call to createExtensionWizardList and returns that same
 * list on every later call. Only the first extension of the point is read, and within it only the
 * first configuration element, so the list has at most one entry.
 */
package com.ibm.cic.author.ros.ui.internal.factories;

import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public final class ExtensionWizardFactory {

    private static final String TAG_EXTENSION_WIZARD = "extensionWizard"; //$NON-NLS-1$

    private static final String TAG_EXTENSION_VIEW = "extension_view"; //$NON-NLS-1$

    private static final String TAG_PERSPECTIVE_ID = "perspective_id"; //$NON-NLS-1$

    private static final String TAG_VIEW_ID = "view_id"; //$NON-NLS-1$

    private static final String TAG_VIEW_CLASS = "view_class"; //$NON-NLS-1$

    private static ExtensionWizardFactory instance = new ExtensionWizardFactory();

    /**
     * Null until the first call to createExtensionWizardList. After that it is never rebuilt, even
     * when it is empty.
     */
    private List generatedExtensionWizards = null;

    public static ExtensionWizardFactory getInstance() {
	return instance;
    }

    /**
     * Returns a list of <code>ExtensionWizardInfo</code>
     * 
     * 
     * @return List
     */
    public List createExtensionWizardList() {
	if (generatedExtensionWizards != null) {
	    return generatedExtensionWizards;
	}

	generatedExtensionWizards = new ArrayList();
	IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
		.getExtensionPoint("com.ibm.cic.author.ros.ui", //$NON-NLS-1$
			TAG_EXTENSION_WIZARD);
	IExtension[] extensions = extensionPoint.getExtensions();
	// With no extensions the empty list is still cached, so extensions added later are not picked
	// up.
	if (extensions.length > 0) {
	    // get the 1st extension
	    IExtension e1 = extensions[0];
	    parseDefinitions(e1, generatedExtensionWizards);
	}
	return generatedExtensionWizards;
    }

    private void parseDefinitions(IExtension e, List toPutIn) {
	IConfigurationElement[] cfgElements = e.getConfigurationElements();
	if (cfgElements.length > 0) {
	    // get the first one
	    IConfigurationElement c1 = cfgElements[0];
	    // Any other element name adds nothing.
	    if (c1.getName().equals(TAG_EXTENSION_VIEW)) {
		String perspectiveId = c1.getAttribute(TAG_PERSPECTIVE_ID);
		String viewId = c1.getAttribute(TAG_VIEW_ID);

		Object viewClassObj = null;
		try {
		    viewClassObj = c1.createExecutableExtension(TAG_VIEW_CLASS);
		    // A class of the wrong type is discarded and logged, but no exception is thrown.
		    if (!(viewClassObj instanceof AbstractCicWizardView)) {
			viewClassObj = null;
			CoreException ce = new CoreException(new Status(
				IStatus.ERROR, c1.getNamespaceIdentifier(),
				0,
				"class specified by extension must be an instance of AbstractCicWizardView", //$NON-NLS-1$
				null));
			ROSAuthorUI.logException(ce, false);
		    }
		} catch (CoreException ce) {
		    ROSAuthorUI.logException(ce, false);
		}

		// An entry is added even when the view could not be created, so getView can return null.
		toPutIn.add(new ExtensionWizardInfo(perspectiveId, viewId,
			(AbstractCicWizardView) viewClassObj));

	    }
	}

    }

    public static class ExtensionWizardInfo {

	private final String perspectiveId;

	private final String viewId;

	private final AbstractCicWizardView view;

	public String getPerspectiveId() {
	    return perspectiveId;
	}

	public String getViewId() {
	    return viewId;
	}

	public AbstractCicWizardView getView() {
	    return view;
	}

	public ExtensionWizardInfo(String pId, String vId,
		AbstractCicWizardView v) {
	    perspectiveId = pId;
	    viewId = vId;
	    view = v;
	}
    }

}
