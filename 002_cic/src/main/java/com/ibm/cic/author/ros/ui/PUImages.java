package com.ibm.cic.author.ros.ui;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * The central image management class. Manages a registry and simplifies image
 * access 
 */
public class PUImages
{
    /**
     * Created on the first getInstance call. The workbench must be running, because the registry
     * binds to its display.
     */
    private static PUImages sInst = null;
    /**
     * Images are created on this display. dispose() releases all of them.
     */
    private final ImageRegistry fRegistry = new ImageRegistry(
        PlatformUI.getWorkbench().getDisplay());
    
    /** the icons root directory */
    private static final String ICONS = "/icons"; //$NON-NLS-1$
    /** the 16x16 icons directory */
    private static final String OBJ16 = ICONS + "/obj16";	 //$NON-NLS-1$
    /** the 32x32 icons directory */
    private static final String OBJ32 = ICONS + "/ob_32";     //$NON-NLS-1$
    
	/**
	 * Registry keys. Each key must be declared in provision(), or getImage returns null.
	 */
	public static final String OBJ_RECOMMEND = "obj.recommend"; //$NON-NLS-1$
	public static final String OBJ_FAIL = "obj.fail"; //$NON-NLS-1$
	public static final String OBJ_SUCCEED = "obj.succeed"; //$NON-NLS-1$
	public static final String OBJ_LICENSE = "obj.lic"; //$NON-NLS-1$
	public static final String OBJ_FAIL16 = "obj.fail16"; //$NON-NLS-1$
	public static final String OBJ_OK16 = "obj.ok.16"; //$NON-NLS-1$
	public static final String OBJ_ZIP_FILES = "obj.zipfiles"; //$NON-NLS-1$

    /**
     * Gets the one and ONLY resource image manager.
     * 
     * @return a <code>PUImages</code> object.
     */
    public static PUImages getInstance() 
    {
        if (sInst == null) {
            sInst = new PUImages();
        }
        return sInst;
    }
    
    /**
     * Creates the image manager and enters all images into the
     * image registry.
     */
    public PUImages()
    {
        provision();
    }
    
    /**
     * Declares all images used by this plug-in in the registry.
     * All images that are needed should be entered here.
     */
    private void provision()
    {
        declareRegistryImage(OBJ_RECOMMEND, OBJ16 + "/recommended.gif"); //$NON-NLS-1$
        declareRegistryImage(OBJ_FAIL, OBJ32+"/fail.gif"); //$NON-NLS-1$
        declareRegistryImage(OBJ_SUCCEED, OBJ32+"/success.gif"); //$NON-NLS-1$
        declareRegistryImage(OBJ_LICENSE, OBJ16+"/access_restriction_attrib.gif"); //$NON-NLS-1$
        declareRegistryImage(OBJ_FAIL16, OBJ16+"/error.gif"); //$NON-NLS-1$
        declareRegistryImage(OBJ_OK16, OBJ16+"/success.gif"); //$NON-NLS-1$
        declareRegistryImage(OBJ_ZIP_FILES, OBJ16+"/zip_files.gif"); //$NON-NLS-1$
    }
    
    /**
     * Disposes all images in the registry.
     */
    public void dispose() 
    {
        fRegistry.dispose();
    }

    /**
     * Gets the image with the specified key in the image registry.
     * @param key Key for the image to retrieve.
     * @return image that matches the specified key.
     */
    public Image getImage(String key) 
    {
        return fRegistry.get(key);
    }
    
    /**
     * Gets the image descriptor with the specified key in the key image registry.
     * @param key Key for the image descriptor to retrieve.
     * @return image descriptor that matches the specified key.
     */
    public ImageDescriptor getImageDescriptor(String key) {
        return fRegistry.getDescriptor(key);
    }

	private void declareRegistryImage(String key, String path) 
    {
        // This placeholder is kept when the bundle cannot be found.
        ImageDescriptor desc = ImageDescriptor.getMissingImageDescriptor();

        Bundle bundle = Platform.getBundle(ROSAuthorUI.getBundleSymbolicName());
        URL url = null;
        if (bundle != null) {
            // find returns null for a missing path. createFromURL(null) then gives the
            // missing-image descriptor, so a bad path shows a placeholder instead of failing.
            url = FileLocator.find(bundle, new Path(path), null);
            desc = ImageDescriptor.createFromURL(url);
        }
        fRegistry.put(key, desc);
    }
}
