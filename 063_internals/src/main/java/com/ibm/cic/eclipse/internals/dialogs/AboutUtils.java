package com.ibm.cic.eclipse.internals.dialogs;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.internal.ProductProperties;

/**
 * Only delegates to the internal ProductProperties helper, so callers outside the workbench
 * internals get About image and text without depending on that class directly.
 */
public class AboutUtils {
/**
 * Returns the image to show in the About dialog for this product.
 */
public static ImageDescriptor getAboutImage(IProduct product) {
	return ProductProperties.getAboutImage(product);
}
/**
 * Returns the text to show in the About dialog for this product.
 */
public static String getAboutText(IProduct product) {
	return ProductProperties.getAboutText(product);
}
}
