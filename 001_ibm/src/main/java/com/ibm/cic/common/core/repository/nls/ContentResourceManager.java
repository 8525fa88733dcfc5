/*
 * Translates the display text of installable content through a ResourceBundle. Values beginning
 * with "%" are keys to look up. The bundle is found once, at construction, through a loader that
 * fetches properties files from repository locations. performNLSupdate then rewrites the
 * information of the content and of every feature under an offering, and, for offerings and fixes,
 * the values of their property maps. When no bundle was found, each lookup returns its default, so
 * the "%" keys stay in place.
 */
package com.ibm.cic.common.core.repository.nls;

import com.ibm.cic.common.core.internal.downloads.TransferUtils;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.utils.LinkedProperties;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class ContentResourceManager {

	/**
	 * Prefix marking a value as a translation key; the key itself is the text after it.
	 */
	private static final String NL_ID = "%"; //$NON-NLS-1$

	/**
	 * Stands in for dots in the base name passed to ResourceBundle.getBundle, so that the dots
	 * survive its dot-to-slash mapping; the loaders swap it back.
	 */
	protected static char DOT_REPLACEMENT = '`';

	public static final String NL_FILE_EXTENSION = ".properties"; //$NON-NLS-1$

	/**
	 * Stays null when the constructor's lookup fails or the no-argument constructor is used.
	 */
	ResourceBundle resourceBundle;

	private class RepositoryURLClassLoader extends URLClassLoader {
		public RepositoryURLClassLoader() {
			super(new URL[0]);
		}

		@Override
		public InputStream getResourceAsStream(final String name) {
			final String nlLocation = name.replace(DOT_REPLACEMENT, '.');
			final URL theURL = new CicFileLocation(nlLocation).toURL();

			// A missing file or a transfer failure returns null, so ResourceBundle skips that
			// locale candidate instead of failing.
			try {
				return TransferUtils.getStreamForURL(theURL,
						new NullProgressMonitor());
			} catch (final FileNotFoundException e) {
				// ignore  - fall through and return null;
			} catch (final CoreException e) {
				// ignore  - fall through and return null;
			}
			return null;
		}

		@Override
		public URL getResource(final String name) {

			final String nlLocation1 = name.replace(DOT_REPLACEMENT, '.');

			ICicLocation l = new CicFileLocation(
					nlLocation1);
			URL return_value = l.toURL();
			// A URL that TransferUtils does not accept is reported as no resource at all.
			if (return_value != null) {
				if (!TransferUtils.validURL(return_value)) {
					return_value = null;
				}
			}
			return return_value;
		}
	}

	public ContentResourceManager() {
		super();
	}
	
	public ContentResourceManager(final String a_nlLocation) {
		
		super();
		final String nlLocation1 = a_nlLocation.replace('.', DOT_REPLACEMENT);

		// The lookup uses the default locale once, here; later locale changes do not affect an
		// existing manager.
		try {
			resourceBundle = ResourceBundle.getBundle(nlLocation1, Locale
					.getDefault(), new RepositoryURLClassLoader());
		} catch (final MissingResourceException e) {
			
		}
	}
	/**
	 * Returns defaultVal when there is no bundle or the key is absent, so callers always get a
	 * value back.
	 */
	public String getString(final String key, final String defaultVal) {

		String return_value = defaultVal;
		try {
			if (resourceBundle != null) {
				return_value = resourceBundle.getString(key);
			}
		} catch (final MissingResourceException e) {
			
		}
		return return_value;
	}

	public IStatus performNLSupdate(final IContent element) {

		// Information is translated for every content; the feature tree is walked only for
		// offerings.
		processInformation(element.getInformation());
		if (element instanceof IOffering) {
			walkFeatures(((IOffering) element).getFeatureGroup());
		}
		if (element instanceof IOfferingOrFix) {
			final LinkedProperties props = ((IOfferingOrFix) element).getProperties();
			if (!props.isEmpty()) {
				final Map propKeys = ((IOfferingOrFix) element).getPropertyKeys();
				// Translated values are gathered in a separate map and then copied into props, so
				// the element keeps the same properties object.
				final LinkedProperties translatedProperties = new LinkedProperties();
				final Iterator I = props.entrySet().iterator();
				while (I.hasNext()) {
					Map.Entry property = (Map.Entry) I.next();
					final String val = (String) property.getValue();
					final String key = (String) property.getKey();
					
					if (isNLKey(val)) {
						// The text after "%" is the lookup key, and the untranslated "%..." value
						// is the fallback. For title=%offering.title with offering.title=Widget in
						// the bundle, title becomes Widget; if the key is missing, it stays
						// %offering.title.
						final String newVal = getString(val.substring(1), val);
						// The original key is recorded only when no entry exists yet, so an
						// earlier recorded key is kept.
						if (!propKeys.containsKey(key))
							propKeys.put(key, val);

						translatedProperties.setProperty(key, newVal);
					} else {
						translatedProperties.setProperty(key, val);
					}
				}
				props.clear();
				props.putAll(translatedProperties);
			}
		}

		return Status.OK_STATUS;
	}

	private void processInformation(final Information info) {
		// Name and description are handled separately, and each changes only when its key starts
		// with "%".
		if (info != null) {
			String val = info.getNameKey();
			if (isNLKey(val)) {
				info.setName(getString(val.substring(1), val));
			}
			val = info.getDescriptionKey();
			if (isNLKey(val)) {
				info.setDescription(getString(val.substring(1), val));
			}
		}
	}

	/**
	 * Visits features depth first, translating each feature's information. Children that are not
	 * IFeatureBase are skipped, and null lists or features end that branch.
	 */
	@SuppressWarnings("unchecked")
	private void walkFeatures(final IFeatureBase f) {
		if (f != null) {
			processInformation(f.getInformation());
			if (f instanceof IFeatureGroup) {
				final List l = ((IFeatureGroup) f).getChildren();
				if (l != null) {
					for (final Iterator iter = l.iterator(); iter.hasNext();) {
						final Object element = iter.next();
						if (element instanceof IFeatureBase) {
							walkFeatures((IFeatureBase) element);
						}
					}
				}
			}
		}
	}

	/**
	 * Null gives false. A bare "%" gives true, and its lookup key is then the empty string.
	 */
	public static boolean isNLKey(final String value) {
		if (value != null) {
			if (value.startsWith(NL_ID))
				return true;
		}
		return false;
	}
}
