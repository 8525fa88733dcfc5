package com.ibm.cic.common.core.internal.repository;

import com.ibm.cic.common.core.internal.downloads.TransferUtils;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.utils.FileURLUtil;
import com.ibm.cic.common.core.utils.XMLUtil;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The table of contents of one repository directory: a "toc.xml" file in that directory with one
 * &lt;file name="..."/&gt; element per file. A file stored under a short name carries its original
 * name in an "alias" attribute.
 */
public class TableOfContents {

	public static final String TOC_FILE = "toc.xml"; //$NON-NLS-1$

	private static final String TAG_TOC = "toc"; //$NON-NLS-1$
	private static final String TAG_FILE = "file"; //$NON-NLS-1$
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_ALIAS = "alias"; //$NON-NLS-1$

	/**
	 * The file names listed in the table of contents of the directory, in file order.
	 * 
	 * @throws java.io.FileNotFoundException if the directory has no table of contents
	 */
	public static String[] getTocEntries(URL dirUrl) throws IOException {
		Map entries = read(dirUrl);
		return (String[]) entries.keySet().toArray(new String[entries.size()]);
	}

	/**
	 * The entries of the table of contents that carry an alias, as file name to alias.
	 * 
	 * @throws java.io.FileNotFoundException if the directory has no table of contents
	 */
	public static Map getTocEntriesWithAlias(URL dirUrl) throws IOException {
		Map entries = read(dirUrl);
		Map return_value = new LinkedHashMap();
		for (java.util.Iterator i = entries.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			if (entry.getValue() != null)
				return_value.put(entry.getKey(), entry.getValue());
		}
		return return_value;
	}

	/**
	 * Adds the names to the table of contents of the local directory, creating it if needed.
	 * Names already listed are kept once.
	 */
	public static void addTocEntries(ICicLocation dir, String[] names) throws IOException {
		File dirFile = dir.toFile();
		Map entries = readLocal(dirFile);
		for (int i = 0; i < names.length; i++) {
			if (!entries.containsKey(names[i]))
				entries.put(names[i], null);
		}
		write(dirFile, entries);
	}

	/**
	 * Removes the names from the table of contents of the local directory; a directory without
	 * one is left as it is.
	 */
	public static void removeTocEntries(ICicLocation dir, String[] names) throws IOException {
		File dirFile = dir.toFile();
		if (!new File(dirFile, TOC_FILE).exists())
			return;
		Map entries = readLocal(dirFile);
		entries.keySet().removeAll(Arrays.asList(names));
		write(dirFile, entries);
	}

	/**
	 * One file of a table of contents: its name in the directory and, for a file stored under a
	 * short name, its original name.
	 */
	public static class TocEntry {
		private final String name;
		private final String alias;
		private final IContentInfo contentInfo;

		public TocEntry(String name, String alias, IContentInfo contentInfo) {
			this.name = name;
			this.alias = alias;
			this.contentInfo = contentInfo;
		}

		public String getName() {
			return name;
		}

		public String getAlias() {
			return alias;
		}

		public IContentInfo getContentInfo() {
			return contentInfo;
		}
	}

	/**
	 * Entries collected for a table of contents, in order.
	 */
	public static class Toc {
		private final List entries;

		public Toc(int size) {
			entries = new ArrayList(size);
		}

		public void addEntry(TocEntry entry) {
			entries.add(entry);
		}

		public TocEntry[] getEntries() {
			return (TocEntry[]) entries.toArray(new TocEntry[entries.size()]);
		}
	}

	/**
	 * Adds the entries, with their aliases, to the table of contents of the local directory,
	 * creating it if needed; the names to remove (may be null) are dropped first. The table's
	 * format records names and aliases only, not content info.
	 */
	public static void addTocEntries(IDownloadSession session, ICicLocation dir, IContentInfo tocContentInfo, TocEntry[] entries,
			String[] namesToRemove, IProgressMonitor monitor) throws IOException {
		File dirFile = dir.toFile();
		Map toc = readLocal(dirFile);
		if (namesToRemove != null)
			toc.keySet().removeAll(Arrays.asList(namesToRemove));
		for (int i = 0; i < entries.length; i++)
			toc.put(entries[i].getName(), entries[i].getAlias());
		write(dirFile, toc);
		if (monitor != null)
			monitor.done();
	}

	private static Map readLocal(File dir) throws IOException {
		File toc = new File(dir, TOC_FILE);
		if (!toc.exists())
			return new LinkedHashMap();
		InputStream in = new FileInputStream(toc);
		try {
			return parse(in, toc.toString());
		} finally {
			in.close();
		}
	}

	private static Map read(URL dirUrl) throws IOException {
		String base = dirUrl.toExternalForm();
		URL tocUrl = new URL(base.endsWith("/") ? base + TOC_FILE : base + '/' + TOC_FILE); //$NON-NLS-1$
		File local = FileURLUtil.toFile(tocUrl);
		InputStream in;
		if (local != null) {
			// A missing local file throws FileNotFoundException, which callers take as "no table".
			in = new FileInputStream(local);
		} else {
			try {
				in = TransferUtils.getStreamForURL(tocUrl, new NullProgressMonitor());
			} catch (CoreException e) {
				IOException ioe = new IOException(e.getStatus().getMessage());
				ioe.initCause(e);
				throw ioe;
			}
		}
		try {
			return parse(in, tocUrl.toString());
		} finally {
			in.close();
		}
	}

	/**
	 * Reads the file elements at any depth, as name to alias (null when there is none).
	 */
	private static Map parse(InputStream in, String source) throws IOException {
		Map return_value = new LinkedHashMap();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(in);
			NodeList list = doc.getElementsByTagName(TAG_FILE);
			for (int i = 0; i < list.getLength(); i++) {
				Element el = (Element) list.item(i);
				String name = el.getAttribute(ATTR_NAME);
				if (name.length() > 0) {
					String alias = el.getAttribute(ATTR_ALIAS);
					return_value.put(name, alias.length() > 0 ? alias : null);
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			IOException ioe = new IOException(source + ": " + e.getMessage()); //$NON-NLS-1$
			ioe.initCause(e);
			throw ioe;
		}
		return return_value;
	}

	private static void write(File dir, Map entries) throws IOException {
		if (!dir.exists())
			dir.mkdirs();
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, TOC_FILE)), "UTF-8")); //$NON-NLS-1$
		try {
			pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
			pw.println('<' + TAG_TOC + '>');
			List names = new ArrayList(entries.keySet());
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.get(i);
				String alias = (String) entries.get(name);
				pw.print("  <" + TAG_FILE + ' ' + ATTR_NAME + "=\"" + XMLUtil.escape(name, false) + '"'); //$NON-NLS-1$
				if (alias != null)
					pw.print(' ' + ATTR_ALIAS + "=\"" + XMLUtil.escape(alias, false) + '"'); //$NON-NLS-1$
				pw.println("/>"); //$NON-NLS-1$
			}
			pw.println("</" + TAG_TOC + '>'); //$NON-NLS-1$
		} finally {
			pw.close();
		}
		if (pw.checkError())
			throw new IOException(new File(dir, TOC_FILE).toString());
	}
}
