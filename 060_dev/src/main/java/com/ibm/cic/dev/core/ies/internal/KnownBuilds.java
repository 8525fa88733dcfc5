/*
 * Keeps a list of builds, each a repository location with an id, timestamp and status, which is
 * read from an XML file and written back through a template. It answers metadata and artifact
 * lookups across the builds it managed to open. The constructor loads the file and opens each
 * listed build's artifact and metadata sources; builds that open go into a timestamp-ordered set,
 * and the rest go into a separate failed list. Artifact queries go to one aggregate locator that
 * collects every opened artifact source, while metadata queries walk the ordered set and skip
 * builds without metadata.
 */
package com.ibm.cic.dev.core.ies.internal;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactDescriptor;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSource;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.XMLUtility;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.internal.AggregateArtifactLocator;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.common.xml.core.template.ITemplate;
import com.ibm.cic.common.xml.core.template.TemplateTools;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.IP2Session;
import com.ibm.cic.p2.model.P2Tools;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class KnownBuilds implements IP2MetadataLocator, IP2ArtifactLocator {

	private static final String URL = "url"; //$NON-NLS-1$
	private static final String STATUS = "status"; //$NON-NLS-1$
	private static final String TIMESTAMP = "timestamp"; //$NON-NLS-1$
	private static final String LOCATION = "location"; //$NON-NLS-1$
	private static final String ID = "id"; //$NON-NLS-1$
	private static final String BUILD = "Build"; //$NON-NLS-1$
	private static final String KNOWN_BUILDS = "KnownBuilds"; //$NON-NLS-1$
	private File fFile;
	private IOpLogger fLog;
	private IP2Session fSession;
	private IP2ArtifactSession fArtSession;
	/**
	 * Ordered by BuildComparator by ascending numeric timestamp; two builds with equal timestamps
	 * count as the same element, so the second add is dropped.
	 */
	private TreeSet fBuilds;
	/**
	 * Builds whose status was ERROR or whose sources failed to open, kept in the order they were
	 * read so they can still be reported.
	 */
	private ArrayList fBadBuilds;
	/**
	 * Collects the artifact sources of opened builds; contains, getDescriptors and getArtifact all
	 * delegate to it.
	 */
	private AggregateArtifactLocator fArtLocator;
	// reading stops once this many builds have been opened successfully
	private static final int OPEN_COUNT = 2;

	public KnownBuilds(File file, IP2Session session, IP2ArtifactSession artSession,
			IOpLogger log) {
		fFile = file;
		fBuilds = new TreeSet(new BuildComparator());
		fBadBuilds = new ArrayList();
		fLog = log;
		fSession = session;
		fArtSession = artSession;
		fArtLocator = new AggregateArtifactLocator(null, false);
		// No file, or a path that does not exist yet, starts with an empty build list.
		if (fFile == null || !fFile.exists()) {
			initNew();
		} else {
			initFomExisting();
		}
	}
	
	private void initFomExisting() {
		try {
			Document doc = XMLUtility.readDocument(fFile);
			NodeList roots = doc.getElementsByTagName(KNOWN_BUILDS);
			// Zero or several KnownBuilds roots leave the list empty without logging anything.
			if (roots.getLength() != 1) {
				return;
			}
			Element root = (Element) roots.item(0);
			NodeList builds = root.getElementsByTagName(BUILD);
			for (int i = 0; i < builds.getLength(); i++) {
				Element el = (Element) builds.item(i);
				KnownBuild b = new KnownBuild();
				b.fId = el.getAttribute(ID);
				b.fLocation = el.getAttribute(LOCATION);
				b.fTime = el.getAttribute(TIMESTAMP);
				b.setStatus(el.getAttribute(STATUS));
				b.fRelURL = el.getAttribute(URL);
				// Once OPEN_COUNT good builds are held, the rest of the file is skipped: with a
				// limit of 2, a file listing four valid builds keeps the first two in document
				// order, and the last two appear in neither list.
				if (checkBuild(b)) {
					fBuilds.add(b);
					if (fBuilds.size() == OPEN_COUNT) {
						return;
					}
				} else {
					fBadBuilds.add(b);
				}
			}
		} catch (CoreException e) {
			fLog.logError(Messages.bind(Messages.KnownBuilds_errReading, fFile.getAbsolutePath()),
					e);
			// A read failure is logged and leaves the good set empty.
			initNew();
		}
	}
	
	public void write() {
		// Without a backing file there is nowhere to persist, so the call does nothing.
		if (fFile == null) {
			return;
		}
		try {
			// The template is filled with this object as its model and written to fFile; a failure
			// is logged rather than thrown.
			ITemplate template = CICDevCore.getDefault().loadTemplate("iesKnownBuilds.xml"); //$NON-NLS-1$
			TemplateTools.applyTemplate(template, this, fFile);
		} catch (CoreException e) {
			fLog.logError(Messages.KnownBuilds_errWriting, e);
		}
	}
	
	/**
	 * Returns true only if the build is not already marked ERROR and both sources open without
	 * throwing; a null artifact source is tolerated and simply not registered.
	 */
	private boolean checkBuild(KnownBuild build) {
		String loc = build.getLocation();
		if (build.getStatusCode() == IStatus.ERROR) {
			return false;
		}
		try {
			URI uri = new URI(loc);
			
			build.Artifacts = fArtSession.openExistingArtifactSource(uri, new NullProgressMonitor());
			if (build.Artifacts != null) {
				fArtLocator.addSource(build.Artifacts);
			}
			
			// The artifact source is registered before this call, so it stays in the aggregate
			// locator even if opening metadata throws and the build is marked failed.
			build.Metadata = fSession.openExistingMetadataSource(uri, new NullProgressMonitor());
		} catch (Exception e) {
			fLog.logInfo(Messages.bind(Messages.KnownBuilds_msgUnableToOpen, build.fId, build.fLocation));
			build.setStatus(IStatus.ERROR);
			return false;
		}
		return true;
	}
	
	/**
	 * Artifacts and Metadata are set only by checkBuild, so builds added through addBuild have
	 * neither and are skipped by the metadata lookups.
	 */
	public class KnownBuild {
		private String fId;
		private String fLocation;
		private String fTime;
		private int fStatus;
		private String fRelURL;
		private IP2ArtifactSource Artifacts;
		private IP2MetadataSource Metadata;
		
		public String getId() {
			return fId;
		}
		
		public String getLocation() {
			return fLocation;
		}
		
		public String getTimeStamp() {
			return fTime;
		}
		
		/**
		 * Null becomes the empty string, as for builds added while there is no backing file.
		 */
		public String getURL() {
			if (fRelURL != null) {
				return fRelURL;
			}
			return ""; //$NON-NLS-1$
		}
		
		public String getStatus() {
			return OpUtils.getSeverityString(fStatus);
		}
		
		public int getStatusCode() {
			return fStatus;
		}
		
		public void setStatus(String status) {
		}
		
		public void setStatus(int code) {
			fStatus = code;
		}
	}
	
	public KnownBuild[] getKnownBuilds() {
		// Good builds come first in timestamp order, then failed builds in read order; for
		// example, 2 good and 1 failed give a 3-element array with the failed one at index 2.
		KnownBuild[] ret = new KnownBuild[fBuilds.size() + fBadBuilds.size()];
		KnownBuild[] good = new KnownBuild[fBuilds.size()];
		good = (KnownBuild[]) fBuilds.toArray(good);
		KnownBuild[] bad = new KnownBuild[fBadBuilds.size()];
		bad = (KnownBuild[]) fBadBuilds.toArray(bad);
		
		System.arraycopy(good, 0, ret, 0, good.length);
		System.arraycopy(bad, 0, ret, good.length, bad.length);
		
		return ret;
	}

	private class BuildComparator implements Comparator {
		public int compare(Object arg0, Object arg1) {
			KnownBuild b1 = (KnownBuild)arg0;
			KnownBuild b2 = (KnownBuild)arg1;
			// Long.decode also accepts 0x hex and leading-zero octal, so "010" sorts as 8, and a
			// non-numeric timestamp throws NumberFormatException out of the set's add.
			Long t1 = Long.decode(b1.getTimeStamp());
			Long t2 = Long.decode(b2.getTimeStamp());
			return t1.compareTo(t2);
		}	
	}
	
	private void initNew() {
		// Only the good set is cleared; fBadBuilds is left as it is.
		fBuilds.clear();
	}
	
	private Iterator buildIterator() {
		return fBuilds.iterator();
	}

	public boolean contains(IP2ArtifactKey key) {
		return fArtLocator.contains(key);
	}

	public IP2ArtifactDescriptor[] getDescriptors(IP2ArtifactKey key) {
		return fArtLocator.getDescriptors(key);
	}

	public IStatus getArtifact(IP2ArtifactDescriptor desc, File to, IProgressMonitor montior) {
		return fArtLocator.getArtifact(desc, to, montior);
	}
	
	/**
	 * Returns the first match in ascending timestamp order, so the oldest opened build holding the
	 * unit wins; returns null if no build has it.
	 */
	public IP2InstallUnit findUnit(String id, String version) {
		Iterator iter = buildIterator();
		while (iter.hasNext()) {
			KnownBuild b = (KnownBuild) iter.next();
			if (b.Metadata != null) {
				IP2InstallUnit u = b.Metadata.findIU(id, IndexUtils
						.safeToVersion(version));
				if (u != null) {
					return u;
				}
			}
		}
		return null;
	}

	public IP2InstallUnit[] findFragmentsOf(IP2InstallUnit unit) {
		ArrayList ret = new ArrayList();
		Iterator iter = buildIterator();
		while (iter.hasNext()) {
			KnownBuild b = (KnownBuild) iter.next();
			if (b.Metadata != null) {
				IP2InstallUnit[] frags = b.Metadata
						.findFragmentsOf(unit);
				for (int i = 0; i < frags.length; i++) {
					if (!ret.contains(frags[i])) {
						ret.add(frags[i]);
					}
				}
			}
		}
		return (IP2InstallUnit[]) ret.toArray(new IP2InstallUnit[ret
				.size()]);
	}

	/**
	 * Takes each build's P2Tools.highest pick among its matches and folds those picks with
	 * P2Tools.higher, so the result is compared across all builds instead of taken from the first;
	 * returns null when no build matches.
	 */
	public IP2InstallUnit resolveRequire(IP2Require req) {
		IP2InstallUnit ret = null;
		Iterator iter = buildIterator();
		while (iter.hasNext()) {
			KnownBuild b = (KnownBuild) iter.next();
			if (b.Metadata != null) {
				IP2InstallUnit[] ius = b.Metadata.findRequired(req);
				if (ius != null) {
					IP2InstallUnit h = P2Tools.highest(ius);
					if (h != null) {
						if (ret == null) {
							ret = h;
						} else {
							ret = P2Tools.higher(ret, h);
						}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Merges matches from every build, drops units equal to one already collected and keeps
	 * first-seen order; findIU and getAllUnits merge in the same way.
	 */
	public IP2InstallUnit[] findRequire(IP2Require req) {
		ArrayList ret = new ArrayList(2);
		Iterator iter = buildIterator();
		while (iter.hasNext()) {
			KnownBuild b = (KnownBuild) iter.next();
			if (b.Metadata != null) {
				IP2InstallUnit[] units = b.Metadata.findRequired(req);
				for (int i = 0; i < units.length; i++) {
					if (!ret.contains(units[i])) {
						ret.add(units[i]);
					}
				}
			}
		}
		return (IP2InstallUnit[]) ret.toArray(new IP2InstallUnit[ret
				.size()]);
	}
	
	public IP2InstallUnit[] findIU(String id) {
		ArrayList ret = new ArrayList();
		Iterator iter = buildIterator();
		while (iter.hasNext()) {
			KnownBuild b = (KnownBuild) iter.next();
			if (b.Metadata != null) {
				IP2InstallUnit[] units = b.Metadata.findIU(id);
				for (int i = 0; i < units.length; i++) {
					if (!ret.contains(units[i])) {
						ret.add(units[i]);
					}
				}
			}
		}
		return (IP2InstallUnit[]) ret.toArray(new IP2InstallUnit[ret
				.size()]);
	}
	
	public IP2InstallUnit[] getAllUnits() {
		ArrayList ret = new ArrayList();
		Iterator iter = buildIterator();
		while (iter.hasNext()) {
			KnownBuild b = (KnownBuild) iter.next();
			if (b.Metadata != null) {
				IP2InstallUnit[] units = b.Metadata.getAllUnits();
				for (int i = 0; i < units.length; i++) {
					if (!ret.contains(units[i])) {
						ret.add(units[i]);
					}
				}
			}
		}
		return (IP2InstallUnit[]) ret.toArray(new IP2InstallUnit[ret
				.size()]);
	}

	public void addBuild(File location, long timeStamp, String id,
			int status) {
		KnownBuild b = new KnownBuild();
		b.fId = id;
		// The stored location is the parent directory of the given file as a URI, while the
		// relative URL points at the file itself and is computed from the known-builds file when
		// there is one.
		File locRoot = location.getParentFile();
		b.fLocation = locRoot.toURI().toString();
		b.fTime = String.valueOf(timeStamp);
		if (fFile != null) {
			String relURL = OpUtils.makeRelativePath(fFile, location);
			b.fRelURL = relURL;
		}
		b.setStatus(status);
		// The new build is not opened, so it serves no lookups, and if its timestamp equals an
		// existing build's it is not added.
		fBuilds.add(b);
	}

}
