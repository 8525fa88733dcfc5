package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.common.core.utils.NLS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A folder or zip file whose entries are looked up by relative path.
 */
public abstract class BundleFile {

	protected final File baseFile;

	protected BundleFile(File baseFile) {
		this.baseFile = baseFile;
	}

	/**
	 * @return the entry at path, or null if there is none
	 */
	public abstract BundleEntry getEntry(String path);

	static URL toURL(File file) {
		try {
			return file.toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * A folder on disk.
	 */
	public static class DirBundleFile extends BundleFile {

		public DirBundleFile(File dir) throws IOException {
			super(dir);
			if (!dir.isDirectory())
				throw new IOException(NLS.bind(Messages.BundleFile_file_is_not_a_directory, dir));
		}

		public BundleEntry getEntry(String path) {
			final File file = new File(baseFile, path);
			if (!file.exists())
				return null;
			return new BundleEntry() {
				public URL getLocalURL() {
					return toURL(file);
				}
			};
		}
	}

	/**
	 * A zip file; an entry is extracted beside the zip, into a folder named after it, when its
	 * local URL is asked for.
	 */
	public static class ZipBundleFile extends BundleFile {

		private final ZipFile zip;

		public ZipBundleFile(File file) throws IOException {
			super(file);
			zip = new ZipFile(file);
		}

		public BundleEntry getEntry(final String path) {
			if (zip.getEntry(path) == null && zip.getEntry(path + '/') == null)
				return null;
			return new BundleEntry() {
				public URL getLocalURL() {
					try {
						return toURL(extract(path));
					} catch (IOException e) {
						return null;
					}
				}
			};
		}

		/**
		 * Extracts the entry at path, with everything below it when it is a folder.
		 */
		File extract(String path) throws IOException {
			File root = new File(baseFile.getParentFile(), baseFile.getName() + ".extracted"); //$NON-NLS-1$
			for (Enumeration e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				String name = entry.getName();
				if (!name.equals(path) && !name.startsWith(path + '/'))
					continue;
				File target = new File(root, name);
				if (!target.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator))
					continue;
				File dir = entry.isDirectory() ? target : target.getParentFile();
				if (!dir.isDirectory() && !dir.mkdirs())
					throw new IOException(NLS.bind(Messages.BundleFile_directory_could_not_be_created, dir));
				if (entry.isDirectory())
					continue;
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1)
						out.write(buffer, 0, n);
				} finally {
					in.close();
					out.close();
				}
			}
			return new File(root, path);
		}
	}
}
