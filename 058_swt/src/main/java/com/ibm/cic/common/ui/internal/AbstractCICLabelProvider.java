package com.ibm.cic.common.ui.internal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * A label provider that caches the images made from image descriptors for the clients connected to
 * it; the images are disposed when the last client disconnects.
 */
public abstract class AbstractCICLabelProvider extends LabelProvider {

	private final Map images = new HashMap();
	private final Set clients = new HashSet();

	public synchronized void connect(Object client) {
		clients.add(client);
	}

	public synchronized void disconnect(Object client) {
		clients.remove(client);
		if (clients.isEmpty()) {
			dispose();
		}
	}

	/**
	 * @return the image of descriptor, made once and then cached; null when it cannot be made
	 */
	public synchronized Image get(ImageDescriptor descriptor) {
		if (descriptor == null) {
			return null;
		}
		Image image = (Image) images.get(descriptor);
		if (image == null) {
			try {
				image = descriptor.createImage();
				images.put(descriptor, image);
			} catch (RuntimeException e) {
				logException(e);
			}
		}
		return image;
	}

	/** Flag of get(descriptor, flags): the image greyed out. */
	public static final int DISABLED = 1024;

	/**
	 * @return the image of descriptor for the given flags, made once and then cached: greyed out
	 *         with DISABLED, else the plain image (the other flags name overlays that have no images
	 *         of their own)
	 */
	public synchronized Image get(ImageDescriptor descriptor, int flags) {
		if ((flags & DISABLED) == 0) {
			return get(descriptor);
		}
		Image base = get(descriptor);
		if (base == null) {
			return null;
		}
		Object key = Arrays.asList(new Object[] { descriptor, Integer.valueOf(DISABLED) });
		Image image = (Image) images.get(key);
		if (image == null) {
			image = new Image(base.getDevice(), base, SWT.IMAGE_DISABLE);
			images.put(key, image);
		}
		return image;
	}

	public synchronized void dispose() {
		for (Iterator i = images.values().iterator(); i.hasNext();) {
			Image image = (Image) i.next();
			if (image != null && !image.isDisposed()) {
				image.dispose();
			}
		}
		images.clear();
		super.dispose();
	}

	protected abstract void logException(Throwable t);
}
