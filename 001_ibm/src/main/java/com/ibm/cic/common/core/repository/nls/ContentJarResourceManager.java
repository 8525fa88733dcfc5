/*
 * Loads a localized ResourceBundle whose properties files are entries of a zip file handler rather
 * than files on a class path. The constructor hides the dots in the location behind
 * DOT_REPLACEMENT and passes the result to ResourceBundle.getBundle with a private loader. That
 * loader restores the dots and reads each candidate entry from the handler. The inherited
 * getString and performNLSupdate then read from the bundle that was found.
 */
package com.ibm.cic.common.core.repository.nls;

import com.ibm.cic.common.core.internal.downloads.TransferUtils;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.IZipFileHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ContentJarResourceManager extends ContentResourceManager {

	IZipFileHandler m_jarHandler;
	
	/**
	 * Lookups arrive with names built by ResourceBundle. For a location "lib/my.jar/nl/plugin" the
	 * name is "lib/my`jar/nl/plugin_en_US.properties", and replacing the backquote gives back the
	 * real entry path.
	 */
	private class RepositoryJarClassLoader extends URLClassLoader {
		public RepositoryJarClassLoader(final IZipFileHandler a_jarHandler) {
			super(new URL[0]);
			// This assigns the enclosing manager's field, the same handler the outer constructor
			// has already stored.
			m_jarHandler = a_jarHandler;
		}
		
		@Override
		public InputStream getResourceAsStream(final String name) {
			try {
				final String path = name.replace(DOT_REPLACEMENT, '.');
				// An entry missing from the handler yields null, which ResourceBundle treats as
				// absent so that it tries the next locale candidate.
				if (!m_jarHandler.getFileNames().contains(path)) return null;
					
				
				return m_jarHandler.getInputStream(path);
				
			} catch (final IOException e1) {
				e1.printStackTrace();
			}
			return null;
		}
		
		@Override
		public URL getResource(final String name) {

			final String nlLocation1 = name.replace(DOT_REPLACEMENT, '.');

			// This builds a URL from the location text without consulting the zip handler.
			ICicLocation l = new CicFileLocation(
					nlLocation1);
			URL return_value = l.toURL();
			if (return_value != null) {
				if (!TransferUtils.validURL(return_value)) {
					return_value = null;
				}
			}
			return return_value;
		}
	}


	public ContentJarResourceManager(final IZipFileHandler a_jarHandler, ICicLocation subLoc) {
		
		super();
		m_jarHandler = a_jarHandler;
		
		// Dots in the location would otherwise be read by ResourceBundle as package separators and
		// turned into slashes.
		final String nlLocation1 = subLoc.toString().replace('.', DOT_REPLACEMENT);

		try {
			resourceBundle = ResourceBundle.getBundle(nlLocation1, Locale
					.getDefault(), new RepositoryJarClassLoader(a_jarHandler));
		} catch (final MissingResourceException e) {
			
		}
	}

}
