package com.ibm.cic.common.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The images of the common user interface, from the icons folder of its plug-in (blank where the folder has none).
 */
public class CommonImages {

	public static final ImageDescriptor WIZARD_BANNER_BIDI = create("wizard_banner_bidi.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OFFERING_OBJ = create("offering_obj.gif"); //$NON-NLS-1$

	private static ImageDescriptor create(String name) {
		ImageDescriptor d = AbstractUIPlugin.imageDescriptorFromPlugin(CicCommonUiPlugin.PLUGIN_ID, "icons/" + name); //$NON-NLS-1$
		return d != null ? d : ImageDescriptor.getMissingImageDescriptor();
	}
}
