/*
 * Provides the shared base for resource managers that also handle images and fonts, holding an
 * image folder path and a font registry name. The constructor fixes both names first and then
 * hands control to the subclass through initializeUIResources. Subclasses change either default by
 * overriding its get...DefaultName method, and read the stored values through getImagePathName and
 * getFontRegistryName.
 */
package com.ibm.cic.common.core.internal.l10n;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractUIResourceManager extends AbstractResourceManager
{

	private static final String IMAGES = "icons"; //$NON-NLS-1$
	private static final String FONTS = ".fonts"; //$NON-NLS-1$

	private String imagePathName = null;
	private String fontRegistryName = null;

	/**
	 * The default names are stored before initializeUIResources runs, so a subclass can read them
	 * there. Subclass field initializers have not run yet at that point, because the superclass
	 * constructor runs first. This class's imageDescriptors map is already set, since field
	 * initializers run before the constructor body.
	 */
	protected AbstractUIResourceManager()
	{
		imagePathName = getImagePathDefaultName();
		fontRegistryName = getFontRegistryDefaultName();
		initializeUIResources();
	}

	protected void forceInitializeImageResources()
	{
	}

	protected void initializeFontResources()
	{
	}

	public boolean containsCachedImage(String key)
	{
		return false;
	}

	public void createCachedImage(String imageName)
	{
	}

	public void createCachedImageDescriptor(String imageName)
	{
	}

	protected String getFontRegistryName()
	{
		return fontRegistryName;
	}

	/*
	 * Subclass can change this
	 */
	protected String getFontRegistryDefaultName()
	{
		// Appends the suffix to the package name from the superclass: a package name "a.b" gives
		// "a.b.fonts".
		return getPackageName() + FONTS;
	}

	protected String getImagePathName()
	{
		return imagePathName;
	}

	protected String getImagePathDefaultName()
	{
		// Yields "icons/"; the trailing slash lets callers append a file name directly.
		return IMAGES + '/';
	}

	protected Map imageDescriptors = new HashMap();

	protected void addImageDescriptor(String filename)
	{
		// do nothing in core bundle
	}

	protected abstract void initializeUIResources();
}
