/*
 * Builds an in-memory index of authoring content (assemblies, SUs, offerings, fixes and SU
 * fragments) from a group of repositories, and answers lookups by id and version. openAndIndex
 * reads each repository's layout policy, records every listed artifact file as an Entry, and
 * gathers the repository P2 metadata into one aggregate locator. Entries start unparsed; a lookup
 * fetches and parses the artifact on first use and caches the result in the entry, and compact
 * drops those caches again. Content can also be added already parsed, with no owning listing,
 * through addContent, addRawContent or addAuthorMetadataSource. The P2 lookups need openAndIndex
 * or setP2Locator to have run first.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.author.core.ProgressUtils;
import com.ibm.cic.author.core.repo.ExceptionUtils;
import com.ibm.cic.author.core.repo.IMetadataListing;
import com.ibm.cic.author.core.repo.IPolicyReader;
import com.ibm.cic.author.core.repo.ManagedP2Repository;
import com.ibm.cic.author.core.repo.RepositoryConfig;
import com.ibm.cic.author.core.tools.IVersioned;
import com.ibm.cic.author.core.tools.VersionHolder;
import com.ibm.cic.common.core.downloads.TransferUtils;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.internal.index.MetadataIncludes;
import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorFix;
import com.ibm.cic.dev.core.model.IAuthorOffering;
import com.ibm.cic.dev.core.model.IAuthorP2Reference;
import com.ibm.cic.dev.core.model.IAuthorRepositorySearch;
import com.ibm.cic.dev.core.model.IAuthorSU;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;
import com.ibm.cic.dev.core.simplified.api.IAuthorMetadataSource;
import com.ibm.cic.dev.p2.internal.AggregateP2Locator;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.IP2Session;
import com.ibm.cic.p2.model.P2Tools;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class AuthorRepositorySearch implements IAuthorRepositorySearch {

	private static final String JAR = ".jar"; //$NON-NLS-1$

	private static final String OFFERING = ".offering"; //$NON-NLS-1$

	// maps repository locations to the metadata repositories
	private HashMap fMetadata = new HashMap();

	/**
	 * Holds one map per content kind; it is filled by openAndIndex and the add methods, and read
	 * by every find and get method.
	 */
	private Index fIndex = new AuthorRepositorySearch.Index();

	/**
	 * Session handed to each ManagedP2Repository that indexP2 creates.
	 */
	private IP2Session fSession;

	/**
	 * P2 sources collected by indexP2 and addP2Metadata; openAndIndex turns them into fP2Metadata.
	 */
	private ArrayList fP2Sources;

	/**
	 * Stays null until openAndIndex finishes or setP2Locator is called, and every findP2Unit
	 * overload dereferences it.
	 */
	private IP2MetadataLocator fP2Metadata;

	/**
	 * Decides which content kinds the index* helpers read from each repository.
	 */
	private MetadataIncludes metadataIncludes;

	public AuthorRepositorySearch(IRepositoryGroup group, IP2Session session,
			MetadataIncludes metadataIncludes) {
		fSession = session;
		fP2Sources = new ArrayList();
		this.metadataIncludes = metadataIncludes;
		// Repositories are keyed by location string, so two with the same location leave only the
		// last one.
		Collection repos = group.getRepositories();
		Iterator iter = repos.iterator();
		while (iter.hasNext()) {
			IRepository next = (IRepository) iter.next();
			addMetadataRepository(next);
		}
	}

	public AuthorRepositorySearch(IRepositoryGroup repos, IP2Session session) {
		this(repos, session, MetadataIncludes.DEFAULT);
	}

	private void addMetadataRepository(IRepository repo) {
		fMetadata.put(repo.getLocationStr(), repo);
	}

	public void openAndIndex(IProgressMonitor monitor) throws CoreException {
		monitor = ProgressUtils.checkMonitor(monitor);
		// Each repository gets two units of work: one for its config and listings, one for its P2
		// metadata.
		monitor.beginTask(Messages.AuthorRepositorySearch_indexing,
				fMetadata.size() * 2);
		try {
			// process all entries
			Iterator iter = fMetadata.values().iterator();
			// Cancellation is checked only between repositories; after a cancel the aggregate
			// locator is still built from the sources gathered so far.
			while (!monitor.isCanceled() && iter.hasNext()) {
				SubProgressMonitor sub = new SubProgressMonitor(monitor, 1);
				IRepository repo = (IRepository) iter.next();
				String root = repo.getLocationStr();

				RepositoryConfig conf = new RepositoryConfig(root);
				// A local repository whose folder does not exist is skipped and its unit marked
				// done, with no error.
				if (conf.isLocal() && !conf.existsLocal()) {
					sub.done();
					continue;
				}
				conf.read(sub);
				IPolicyReader reader = conf.getPolicyReader();
				if (reader == null) {
					IStatus err = CICDevCore.getDefault().createErrorStatus(
							Messages.bind(
									Messages.AuthorRepositorySearch_errBadType,
									root, conf != null ? conf
											.getLayoutPolicyName()
											: Messages.AuthorRepositorySearch_errReadingConfig),
							null);
					throw new CoreException(err);
				}
				// The listings must be read before the index* helpers ask the reader for them.
				reader.read(monitor);
				indexShareableEntities(reader);
				indexOfferings(reader);
				indexFixes(reader);

				SubProgressMonitor p2Mon = new SubProgressMonitor(monitor, 1);
				indexP2(repo, p2Mon);
				sub.done();
			}

			// we have all the sources of P2
			IP2MetadataSource[] p2Src = (IP2MetadataSource[]) fP2Sources
					.toArray(new IP2MetadataSource[fP2Sources.size()]);
			// The locator gets an array copy of the list, so sources added later appear in
			// getAllP2Sources but reach lookups only if openAndIndex runs again.
			fP2Metadata = new AggregateP2Locator(p2Src);
		} finally {
			monitor.done();
		}
	}

	private void indexFixes(IPolicyReader reader) {
		// Fix listings are read only when the includes allow fixes; otherwise no fix entries come
		// from repositories.
		if (metadataIncludes.isIncludeFixes()) {
			index(reader.getFixListing());
		}
	}

	private void indexOfferings(IPolicyReader reader) {
		if (metadataIncludes.isIncludeOfferings()) {
			index(reader.getOfferingListing());
		}
	}

	private void indexShareableEntities(IPolicyReader reader) {
		if (metadataIncludes.isIncludeAssemblies()
				|| metadataIncludes.isIncludeSus()) {
			/*
			 * The shareable entity listing holds both SUs and assemblies, so
			 * it is read when either type is included and the unwanted type
			 * is dropped afterwards.
			 */
			index(reader.getShareableEntityListing());
		}
		// These clears act on the whole index map, so they also remove entries of that kind added
		// before this repository was read.
		if (!metadataIncludes.isIncludeAssemblies()) {
			fIndex.fAsms.clear();
		}
		if (!metadataIncludes.isIncludeSus()) {
			fIndex.fSUs.clear();
		}
	}

	/**
	 * The source joins fP2Sources only; it takes part in P2 lookups once openAndIndex builds the
	 * next aggregate locator.
	 */
	public void addP2Metadata(IP2MetadataSource src) {
		fP2Sources.add(src);
	}

	/**
	 * Replaces the locator outright, for callers that skip openAndIndex or want another P2 view.
	 */
	public void setP2Locator(IP2MetadataLocator locator) {
		fP2Metadata = locator;
	}

	private void indexP2(IRepository repo, IProgressMonitor monitor)
			throws CoreException {
		// Two units: one for reading the repository, one for keeping its source.
		monitor.beginTask(Messages.bind(
				Messages.AuthorRepositorySearch_statReadP2, repo
						.getLocationStr()), 2);
		ManagedP2Repository mp2 = null;
		try {
			mp2 = new ManagedP2Repository(fSession);
			SubProgressMonitor readSub = new SubProgressMonitor(monitor, 1);
			mp2.read(repo, readSub);
			readSub.done();
			IP2MetadataSource src = mp2.getSource();
			SubProgressMonitor idxSub = new SubProgressMonitor(monitor, 1);
			// A repository with no P2 source adds nothing to fP2Sources.
			if (src != null) {
				fP2Sources.add(src);
				idxSub.done();
			}
		} finally {
			monitor.done();
			if (mp2 != null) {
				// The ManagedP2Repository is disposed even when reading throws; only its source is
				// kept.
				mp2.dispose();
			}
		}
	}

	private void index(IMetadataListing listing) {
		String[] files = listing.getNames();
		// Each file name becomes an Entry; names from which no id or version can be parsed fail
		// isValid and are left out of the index.
		for (int i = 0; i < files.length; i++) {
			Entry e = new Entry(listing, files[i]);
			if (e.isValid()) {
				fIndex.addEntry(e);
			}
		}
	}

	@Override
	public void addContent(IAuthorContent content) {
		addRawContent(content);
	}

	@Override
	public boolean assemblyExists(String id, Version ver) {
		// Follows getAssembly's rule: an exact version match, unless ver is null or the wildcard
		// version.
		if (fIndex.getAssembly(id, ver) != null) {
			return true;
		}
		return false;
	}

	public void addAuthorMetadataSource(IAuthorMetadataSource source) {
		// All content is pulled at once with no progress reporting and stored with its parsed
		// form, so it is never fetched again.
		IAuthorContent[] c = source.getAllContent(new NullProgressMonitor());
		for (int i = 0; i < c.length; i++) {
			addRawContent(c[i]);
		}
	}

	@Override
	public IP2MetadataSource[] getAllP2Sources() {
		// Returns a new array each call; changing it does not affect the stored sources.
		IP2MetadataSource[] ret = new IP2MetadataSource[fP2Sources.size()];
		return (IP2MetadataSource[]) fP2Sources.toArray(ret);
	}

	public void addRawContent(IAuthorContent c) {
		// The instanceof chain assigns the type codes used throughout: 1 assembly, 2 SU, 3
		// offering, 4 fix, 5 SU fragment. Content matching none of these is ignored.
		if (c instanceof IAuthorFix) {
			// Entries made from content have no Owner, and their Content is kept by compact, so
			// they are never fetched.
			Entry e = new Entry(c, (byte) 4);
			fIndex.addEntry(e);
		} else if (c instanceof IAuthorOffering) {
			Entry e = new Entry(c, (byte) 3);
			fIndex.addEntry(e);
		} else if (c instanceof IAuthorAssembly) {
			Entry e = new Entry(c, (byte) 1);
			fIndex.addEntry(e);
		} else if (c instanceof IAuthorSU) {
			Entry e = new Entry(c, (byte) 2);
			fIndex.addEntry(e);
		} else if (c instanceof IAuthorSUFragment) {
			Entry e = new Entry(c, (byte) 5);
			fIndex.addEntry(e);
		}
	}

	@Override
	public IAuthorAssembly findAssembly(String id, Version ver,
			IProgressMonitor monitor) throws CoreException {
		Entry e = fIndex.getAssembly(id, ver);
		if (e != null) {
			// getEntry returns the cached content or parses it from the owning listing on first
			// use.
			return (IAuthorAssembly) getEntry(e, monitor);
		}
		return null;
	}

	@Override
	public IAuthorSU findShareableUnit(String id, VersionRange tolerance,
			Version ver, IProgressMonitor monitor) throws CoreException {
		Entry e = fIndex.getSU(id, tolerance, ver);
		if (e != null) {
			return (IAuthorSU) getEntry(e, monitor);
		}
		return null;
	}

	@Override
	public IAuthorFix findFix(String id, VersionRange tolerance, Version ver,
			IProgressMonitor monitor) throws CoreException {
		// Two units: one for the index lookup, one for parsing. A null range or version only
		// changes the status text to "[0.0.0,0.0.0]" or "0.0.0".
		monitor.beginTask(Messages.bind(
				Messages.AuthorRepositorySearch_findingContent, new Object[] {
						id,
						tolerance == null ? "[0.0.0,0.0.0]" //$NON-NLS-1$
								: tolerance.toString(),
						ver == null ? "0.0.0" : ver.toString() }), 2); //$NON-NLS-1$

		try {
			Entry e = fIndex.getFix(id, tolerance, ver);
			// When nothing is found the second unit is never reported; monitor.done in the finally
			// block closes the task.
			monitor.worked(1);
			if (e != null) {
				SubProgressMonitor parseSub = new SubProgressMonitor(monitor, 1);
				return (IAuthorFix) getEntry(e, parseSub);
			}
			return null;
		} finally {
			monitor.done();
		}
	}

	public IAuthorContent getEntry(Entry e, IProgressMonitor monitor)
			throws CoreException {
		IAuthorContent entryContent = null;
		// Accepts a null monitor, since OpUtils.checkMonitor replaces it before use.
		monitor = OpUtils.checkMonitor(monitor);
		if (e != null) {
			monitor
					.beginTask(Messages.bind(
							Messages.AuthorRepositorySearch_statusGetContent,
							e.Id, e.Version.toString()), 1);
			try {
				// Returns the cached content without fetching; fetchAndParse stores what it
				// parses, so later calls land here.
				if (e.Content != null) {
					// we have it cached
					entryContent = e.Content;
				} else {
					SubProgressMonitor parseSub = new SubProgressMonitor(
							monitor, 1);
					entryContent = fetchAndParse(e, parseSub);
				}
			} finally {
				monitor.done();
			}
		}
		return entryContent;
	}

	@Override
	public IAuthorSUFragment findSuFragment(String id, VersionRange tolerance,
			Version ver, IProgressMonitor monitor) throws CoreException {
		Entry e = fIndex.getSuFragment(id, tolerance, ver);
		if (e != null) {
			// Reaching the Owner below implies there is one, because entries without an owner are
			// built with content and compact never clears it.
			if (e.Content != null) {
				return (IAuthorSUFragment) e.Content;
			}
			String loc = null;
			if (e.Owner.isLocal()) {
				loc = e.Owner.getReader().getLocalRoot().getAbsolutePath();
			} else {
				loc = e.Owner.getReader().getRoot();
			}
			// The root is only checked for null; fetchAndParse builds its own URL from the owner
			// and file name.
			if (loc != null) {
				return (IAuthorSUFragment) fetchAndParse(e, monitor);
			}
		}

		return null;
	}

	@Override
	public IAuthorSUFragment[] getAllSUFragments() throws CoreException {
		Entry[] frags = getAllSuFragmentEntries();
		IAuthorSUFragment[] parsed = new IAuthorSUFragment[frags.length];
		for (int i = 0; i < frags.length; i++) {
			// Each fragment is parsed in turn and cached in its entry; the first failure throws
			// and the partial array is discarded.
			IAuthorContent c = fetchAndParse(frags[i],
					new NullProgressMonitor());
			parsed[i] = (IAuthorSUFragment) c;
		}
		return parsed;
	}

	@Override
	public IAuthorShareableEntity[] getAllSEs() throws CoreException {
		// Assemblies come first in the result, then SUs, matching getAllShareableEntityEntries.
		Entry[] ses = getAllShareableEntityEntries();
		IAuthorShareableEntity[] parsed = new IAuthorShareableEntity[ses.length];
		for (int i = 0; i < ses.length; i++) {
			// An entry that already holds content is returned straight from its cache by
			// fetchAndParse.
			IAuthorContent c = fetchAndParse(ses[i], new NullProgressMonitor());
			parsed[i] = (IAuthorShareableEntity) c;
		}
		return parsed;
	}

	@Override
	public IAuthorOffering findOffering(String id, VersionRange tolerance,
			Version ver, IProgressMonitor monitor) throws CoreException {
		Entry e = fIndex.getOffering(id, tolerance, ver);
		if (e != null) {
			if (e.Content != null) {
				return (IAuthorOffering) e.Content;
			}
			String loc = null;
			if (e.Owner.isLocal()) {
				loc = e.Owner.getReader().getLocalRoot().getAbsolutePath();
			} else {
				loc = e.Owner.getReader().getRoot();
			}
			// A null root leaves the offering unparsed and the method returns null rather than
			// throwing.
			if (loc != null) {
				return (IAuthorOffering) fetchAndParse(e, monitor);
			}
		}
		return null;
	}

	@Override
	public IP2InstallUnit findP2Unit(IAuthorP2Reference ref) {
		// The reference's version string is passed unchanged to the locator.
		return findP2Unit(ref.getId(), ref.getVersionStr());
	}

	@Override
	public IP2InstallUnit findP2Unit(String id, String version) {
		return fP2Metadata.findUnit(id, version);
	}

	@Override
	public IP2InstallUnit findP2Unit(IP2Require require) {
		IP2InstallUnit[] ius = fP2Metadata.findRequire(require);
		// Of all units that satisfy the requirement, P2Tools.highest picks the one returned.
		return P2Tools.highest(ius);
	}

	public IAuthorContent findMatch(Entry e) throws CoreException {
		// Looks the entry's id up again by its kind with wildcard range and version, so the result
		// may be a different version than the one e holds.
		switch (e.Type) {
		// Types 1 and 2 both go through findShareableEntity, which may return an SU for an
		// assembly entry, or the reverse, when both share the id.
		case 1:
		case 2:
			return findShareableEntity(e.Id,
					CoreNomenclature.WILDCARD_VERSION_RANGE,
					CoreNomenclature.WILDCARD_VERSION, new NullProgressMonitor());
		case 3:
			return findOffering(e.Id, CoreNomenclature.WILDCARD_VERSION_RANGE,
					CoreNomenclature.WILDCARD_VERSION, new NullProgressMonitor());
		case 4:
			return findFix(e.Id, CoreNomenclature.WILDCARD_VERSION_RANGE,
					CoreNomenclature.WILDCARD_VERSION, new NullProgressMonitor());
		case 5:
			return findSuFragment(e.Id, CoreNomenclature.WILDCARD_VERSION_RANGE,
					CoreNomenclature.WILDCARD_VERSION, new NullProgressMonitor());
		default:
			return null;
		}
	}

	@Override
	public IAuthorShareableEntity findShareableEntity(String id,
			VersionRange range, Version ver, IProgressMonitor monitor)
			throws CoreException {
		monitor.beginTask(Messages.bind(
				Messages.AuthorRepositorySearch_findingContent, new Object[] {
						id,
						range == null ? "[0.0.0,0.0.0]" //$NON-NLS-1$
								: range.toString(),
						ver == null ? "0.0.0" : ver.toString() }), 2); //$NON-NLS-1$
		try {
			// getShareableEntityEntry searches SUs and assemblies together and picks the higher
			// version when both match.
			Entry e = fIndex.getShareableEntityEntry(id, range, ver);
			monitor.worked(1);
			if (e != null) {
				if (e.Content != null) {
					return (IAuthorShareableEntity) e.Content;
				} else {
					SubProgressMonitor parseSub = new SubProgressMonitor(
							monitor, 1);
					return (IAuthorShareableEntity) fetchAndParse(e, parseSub);
				}
			} else {
				// Reports the unit that parsing would have used, so the task reaches 2 of 2 either
				// way.
				monitor.worked(1);
			}
		} finally {
			monitor.done();
		}
		return null;
	}

	public IAuthorContent[] getOfferingContent(IAuthorOffering offering,
			IProgressMonitor monitor) throws CoreException {
		// find the index entry of the offering
		Entry e = fIndex.findEntry(offering);

		// An offering that was never indexed, or was added directly, yields null. A jar holding no
		// ".su" or ".assembly" entries yields an empty array.
		if (e == null || e.Owner == null) {
			// A null here differs from an empty array, which means the jar was found but held no
			// matching entries.
			return null;
		}

		// jar location of the content
		String url = e.Owner.toURL(e.Id + "_" + e.Version.toString() //$NON-NLS-1$
				+ "_SE" + JAR); //$NON-NLS-1$

		InputStream stream = null;
		JarInputStream jin = null;
		BufferedInputStream bin = null;
		ArrayList content = new ArrayList();

		try {
			stream = TransferUtils.getStreamForURL(new URL(url), monitor);

			jin = new JarInputStream(stream);
			JarEntry je = null;
			// Each JarInputStream entry is read in the order stored; the stream is positioned on
			// the current entry, so SourceFile reads just that entry.
			while ((je = jin.getNextJarEntry()) != null) {
				if (je.getName().endsWith(".su") //$NON-NLS-1$
						|| je.getName().endsWith(".assembly")) { //$NON-NLS-1$
					bin = new BufferedInputStream(jin);
					// The source name "jarURL!entryName" identifies the entry inside the jar.
					SourceFile sf = new SourceFile(bin, url + "!" //$NON-NLS-1$
							+ je.getName(), CICDevCore.getDefault()
							.getDefaultIMCompatibilityVersion());
					// Built-content mode is set before read, as in every parse in this class.
					sf.setBuiltContentMode(true);

					sf.read(false);
					// Parsed content here is returned to the caller but is not stored in any index
					// entry.
					content.add(sf.getContent());
				}
			}

			// convert content
			IAuthorContent[] ret = new IAuthorContent[content.size()];
			return (IAuthorContent[]) content.toArray(ret);

		} catch (IOException ex) {
			// Any IOException, including a bad URL, becomes a CoreException naming the jar URL.
			throw new CoreException(CICDevCore.getDefault()
					.createErrorStatus(
							Messages.bind(
									Messages.AuthorRepositorySearch_errorFetching,
									url), ex));
		} finally {
			// All three streams are closed whatever happens; FileUtil.close is also given ones
			// still null.
			FileUtil.close(stream);
			FileUtil.close(jin);
			FileUtil.close(bin);
		}
	}

	private IAuthorContent fetchOfferingFromJar(Entry e, IProgressMonitor monitor)
			throws CoreException {
		// Unlike getOfferingContent, this uses the listed file name itself, which for an offering
		// entry ends in ".jar".
		String url = e.Owner.toURL(e.FileName);
		InputStream stream = null;
		JarInputStream jin = null;
		BufferedInputStream bin = null;
		try {
			stream = TransferUtils.getStreamForURL(new URL(url), monitor);
			jin = new JarInputStream(stream);
			JarEntry je = null;
			while ((je = jin.getNextJarEntry()) != null) {
				// Only the first entry ending in ".offering" is parsed; any later ones are
				// ignored.
				if (je.getName().endsWith(OFFERING)) {
					bin = new BufferedInputStream(jin);
					SourceFile sf = new SourceFile(bin, url + "!" //$NON-NLS-1$
							+ je.getName(), CICDevCore.getDefault()
							.getDefaultIMCompatibilityVersion());
					sf.setBuiltContentMode(true);
					sf.read(false);
					// Caches the parsed offering so getEntry and the find methods return it
					// without another download.
					e.Content = sf.getContent();
					return sf.getContent();
				}
			}

		} catch (IOException ex) {
			throw new CoreException(CICDevCore.getDefault()
					.createErrorStatus(
							Messages.bind(
									Messages.AuthorRepositorySearch_errorFetching,
									url), ex));
		} finally {
			FileUtil.close(stream);
			FileUtil.close(jin);
			FileUtil.close(bin);
		}
		// Returning null means the jar held no ".offering" entry; fetchAndParse turns that into an
		// error.
		return null;
	}

	private IAuthorContent fetchAndParse(Entry e, IProgressMonitor monitor)
			throws CoreException {

		// Cached content short-circuits the fetch, and the monitor is still marked done.
		if (e.Content != null) {
			monitor.done();
			return e.Content;
		}
		InputStream stream = null;

		try {
			String url = e.Owner.toURL(e.FileName);
			// A jar can only be an offering; any other kind listed as a ".jar" is reported as not
			// a jar.
			if (e.FileName.endsWith(JAR)) {
				if (e.Type == 3) {
					IAuthorContent o = fetchOfferingFromJar(e, monitor);
					if (o != null) {
						return o;
					}
					throw new CoreException(CICDevCore.getDefault()
							.createErrorStatus(
									Messages.bind(
											Messages.AuthorRepositorySearch_errFetchFailed,
											e.FileName), null));
				} else {
					throw new CoreException(CICDevCore.getDefault()
							.createErrorStatus(
									Messages.bind(
											Messages.AuthorRepositorySearch_errNotAJar,
											e.FileName), null));
				}
			}
			// Non-jar artifacts are parsed straight from the stream at the listing URL.
			stream = TransferUtils.getStreamForURL(new URL(url), monitor);

			SourceFile sf = new SourceFile(stream, url, CICDevCore.getDefault()
					.getDefaultIMCompatibilityVersion());
			sf.setBuiltContentMode(true);
			sf.read(false);
			// Storing the result makes later calls hit the cache until compact clears it.
			e.Content = sf.getContent();
			return sf.getContent();
		} catch (Exception ex) {
			ex.printStackTrace();
			// CoreExceptions pass through unchanged; any other exception is wrapped by
			// ExceptionUtils.
			if (ex instanceof CoreException) {
				throw (CoreException) ex;
			}

			throw ExceptionUtils.wrapException(ex);
		} finally {
			FileUtil.close(stream);
			// The monitor is closed on every path, so callers must not expect to report further
			// work on it.
			monitor.done();
		}
	}

	public Entry[] getAllShareableEntityEntries() {
		Entry[] assems = getEntriesFromMap(fIndex.fAsms);
		Entry[] sus = getEntriesFromMap(fIndex.fSUs);
		// Assemblies fill the front of the result and SUs follow; with 2 assemblies and 3 SUs the
		// SUs take slots 2 to 4.
		Entry[] ret = new Entry[assems.length + sus.length];
		System.arraycopy(assems, 0, ret, 0, assems.length);
		System.arraycopy(sus, 0, ret, assems.length, sus.length);
		return ret;
	}

	public Entry[] getAllShareableUnits() {
		return getEntriesFromMap(fIndex.fSUs);
	}

	public Entry[] getAllOfferings() {
		return getEntriesFromMap(fIndex.fOffs);
	}

	public Entry[] getAllSuFragmentEntries() {
		return getEntriesFromMap(fIndex.fFrags);
	}

	/**
	 * One entry per id of each kind, in the order offerings, assemblies, SUs, fragments, fixes; sz
	 * is the next free slot.
	 */
	public Entry[] getHighestContent() {
		Entry[] offs = getHighestFromMap(fIndex.fOffs);
		Entry[] asms = getHighestFromMap(fIndex.fAsms);
		Entry[] sus = getHighestFromMap(fIndex.fSUs);
		Entry[] frags = getHighestFromMap(fIndex.fFrags);
		Entry[] fixes = getHighestFromMap(fIndex.fFix);
		// With 1 offering id, 2 assembly ids and no others, the array has 3 slots and sz reaches 3
		// before copying the empty arrays.
		Entry[] ret = new Entry[offs.length + asms.length + frags.length
				+ sus.length + fixes.length];
		int sz = 0;
		System.arraycopy(offs, 0, ret, sz, offs.length);
		sz += offs.length;
		System.arraycopy(asms, 0, ret, sz, asms.length);
		sz += asms.length;
		System.arraycopy(sus, 0, ret, sz, sus.length);
		sz += sus.length;
		System.arraycopy(frags, 0, ret, sz, frags.length);
		sz += frags.length;
		System.arraycopy(fixes, 0, ret, sz, fixes.length);
		return ret;
	}

	/**
	 * Each id yields exactly one entry, the one VersionHolder.getHighest picks among its versions.
	 */
	public Entry[] getHighestFromMap(HashMap map) {
		ArrayList ret = new ArrayList(map.size());
		Iterator iter = map.values().iterator();
		while (iter.hasNext()) {
			VersionHolder holder = (VersionHolder) iter.next();
			ret.add(holder.getHighest());
		}
		Entry[] vals = new Entry[ret.size()];
		vals = (Entry[]) ret.toArray(vals);
		ret.clear();
		ret = null;
		return vals;
	}

	/**
	 * Unlike getHighestFromMap, every version of every id is returned, flattened into one array.
	 */
	private Entry[] getEntriesFromMap(HashMap map) {
		ArrayList ret = new ArrayList();
		Iterator iter = map.values().iterator();
		while (iter.hasNext()) {
			VersionHolder holder = (VersionHolder) iter.next();
			IVersioned[] vers = holder.getAll();
			for (int i = 0; i < vers.length; i++) {
				ret.add(vers[i]);
			}
		}
		Entry[] vals = new Entry[ret.size()];
		vals = (Entry[]) ret.toArray(vals);
		ret.clear();
		ret = null;
		return vals;
	}

	/**
	 * Six maps keyed by content id, each value a VersionHolder of Entry objects; addEntry routes
	 * by the entry's type code.
	 */
	private static class Index {

		private HashMap fAsms;

		private HashMap fOffs;

		private HashMap fFix;

		private HashMap fSUs;

		private HashMap fP2Units;

		private HashMap fFrags;

		Index() {
			// each id maps to a holder of its versions
			fAsms = new HashMap();
			fOffs = new HashMap();
			fFix = new HashMap();
			fSUs = new HashMap();
			fP2Units = new HashMap();
			fFrags = new HashMap();
		}

		void addEntry(Entry e) {
			// An entry whose Type is not 1 to 5, such as a file with an unknown extension, is
			// silently not indexed.
			switch (e.Type) {
			case 1:
				addToMap(e, fAsms);
				break;
			case 2:
				addToMap(e, fSUs);
				break;
			case 3:
				addToMap(e, fOffs);
				break;
			case 4:
				addToMap(e, fFix);
				break;
			case 5:
				addToMap(e, fFrags);
				break;
			}
		}

		private void addToMap(Entry e, HashMap theMap) {
			VersionHolder h = (VersionHolder) theMap.get(e.Id);
			if (h == null) {
				h = new VersionHolder();
				theMap.put(e.Id, h);
			}
			// Only one entry is kept per id and version. The first one stays unless the new one
			// comes from a local listing and the kept one from a remote listing; a local entry
			// added after a remote one for version 1.0.0 replaces it.
			Entry existing = (Entry) h.getExactMatch(e.Version);
			if (existing != null) {
				// If its local, prefer that over a remote repo.
				if (e.Owner != null && e.Owner.isLocal()
						&& existing.Owner != null && !existing.Owner.isLocal()) {
					h.remove(existing);
					h.addVersion(e);
				}
			} else {
				h.addVersion(e);
			}
		}

		private Entry getShareableEntityEntry(String id, VersionRange range,
				Version ver) {
			Entry seEntry = null;
			VersionHolder suHolder = (VersionHolder) fSUs.get(id);
			VersionHolder asmHolder = (VersionHolder) fAsms.get(id);
			// When only one kind holds the id, that kind's match is used directly.
			if (suHolder != null && asmHolder == null) {
				seEntry = (Entry) suHolder.get(range, ver);
			} else if (suHolder == null && asmHolder != null) {
				seEntry = (Entry) asmHolder.get(range, ver);
			} else if (suHolder != null && asmHolder != null) {
				Entry su = (Entry) suHolder.get(range, ver);
				Entry asm = (Entry) asmHolder.get(range, ver);
				// When both kinds match, VersionHolder.getHigher chooses; if only one matches
				// within the range, that one is returned.
				if (su != null && asm != null) {
					// an SU and an assembly share the id
					seEntry = (Entry) VersionHolder.getHigher(su, asm);
				} else if (su != null) {
					seEntry = su;
				} else {
					seEntry = asm;
				}
			}

			return seEntry;
		}

		public Entry getAssembly(String id, Version ver) {
			VersionHolder h = (VersionHolder) fAsms.get(id);
			if (h != null) {
				// A concrete version requires an exact match; null or the wildcard version falls
				// back to the holder's get with a null argument.
				if (ver != null
						&& !CoreNomenclature.WILDCARD_VERSION.equals(ver)) {
					return (Entry) h.getExactMatch(ver);
				}
				return (Entry) h.get(null);
			}
			return null;
		}

		public Entry getSU(String id, VersionRange tol, Version ver) {
			return getFromMap(id, tol, ver, fSUs);
		}

		private Entry getSuFragment(String id, VersionRange tol, Version ver) {
			return getFromMap(id, tol, ver, fFrags);
		}

		private Entry getFromMap(String id, VersionRange tol, Version ver,
				HashMap theMap) {
			VersionHolder h = (VersionHolder) theMap.get(id);
			// An unknown id gives null; otherwise the holder applies the range and version.
			if (h != null) {
				return (Entry) h.get(tol, ver);
			}

			return null;
		}

		public Entry getOffering(String id, VersionRange tol, Version ver) {
			return getFromMap(id, tol, ver, fOffs);
		}

		public Entry getFix(String id, VersionRange tol, Version ver) {
			return getFromMap(id, tol, ver, fFix);
		}

		public Entry getP2Unit(String id, VersionRange tolerance, Version ver) {
			return getFromMap(id, tolerance, ver, fP2Units);
		}

		private Entry findEntryInMap(HashMap map, IAuthorContent c) {
			VersionHolder holder = (VersionHolder) map.get(c.getId());
			if (holder == null) {
				return null;
			}
			// Looks up the content's own version with the holder's single-argument get.
			return (Entry) holder.get(c.getVersion());
		}

		public Entry findEntry(IAuthorContent c) {
			// Tested in this order; content that is an IAuthorShareableEntity but none of the
			// earlier types is looked up among the SUs.
			if (c instanceof IAuthorOffering) {
				return findEntryInMap(fOffs, c);
			} else if (c instanceof IAuthorFix) {
				return findEntryInMap(fFix, c);
			} else if (c instanceof IAuthorAssembly) {
				return findEntryInMap(fAsms, c);
			} else if (c instanceof IAuthorShareableEntity) {
				return findEntryInMap(fSUs, c);
			}
			return null;
		}

	}

	/**
	 * One indexed artifact: either a listed file to be fetched later (Owner and FileName set) or
	 * content added directly (Content set, Owner null).
	 */
	public static class Entry implements IVersioned {

		Version Version;

		String Id;

		/**
		 * Parse cache: filled by fetchAndParse and fetchOfferingFromJar, cleared by compact for
		 * entries with an Owner.
		 */
		IAuthorContent Content;

		String FileName;

		IMetadataListing Owner;

		/**
		 * Kind code: 1 assembly, 2 SU, 3 offering, 4 fix, 5 SU fragment; it stays 0 for
		 * unrecognised file names.
		 */
		byte Type;

		Entry(IMetadataListing listing, String fileName) {
			Owner = listing;
			FileName = fileName;
			// Id and version are parsed from the artifact name; a version string that fails to
			// parse leaves Version null and the entry invalid.
			Id = CoreNomenclature.getIdFromArtifactName(fileName);
			String ver = CoreNomenclature.getVersionFromArtifactName(fileName);
			if (ver != null) {
				Version = CoreNomenclature.safeToVersion(ver);
			}

			// the type follows from the file extension
			if (fileName.endsWith(".su")) { //$NON-NLS-1$
				Type = 2;
			} else if (fileName.endsWith(".assembly")) { //$NON-NLS-1$
				Type = 1;
			} else if (fileName.endsWith(OFFERING) || fileName.endsWith(JAR)) {
				Type = 3;
			} else if (fileName.endsWith(".fix")) { //$NON-NLS-1$
				Type = 4;
			} else if (fileName.endsWith(".suFragment")) { //$NON-NLS-1$
				Type = 5;
			}
		}

		Entry(IAuthorContent c, byte type) {
			Content = c;
			Type = type;
			Id = c.getId();
			// Type is taken from the caller and not checked against the content's class.
			Version = c.getVersion();
		}

		boolean isValid() {
			// Only entries with both an id and a version are indexed from listings.
			if (Id == null || Version == null) {
				return false;
			}
			return true;
		}

		public Version getVersion() {
			return Version;
		}

		public String getId() {
			return Id;
		}

		public byte getType() {
			return Type;
		}

	}

	/**
	 * Cached parsed content is dropped for every kind of entry that has an owning listing; the next
	 * lookup parses again from it. Content added directly is kept.
	 */
	public void compact() {
		// All five content maps are covered, so every parsed artifact with an owner can be fetched
		// again.
		releaseParsedContent(fIndex.fAsms);
		releaseParsedContent(fIndex.fFix);
		releaseParsedContent(fIndex.fOffs);
		releaseParsedContent(fIndex.fSUs);
		releaseParsedContent(fIndex.fFrags);
	}

	private void releaseParsedContent(HashMap map) {
		Iterator iter = map.values().iterator();
		while (iter.hasNext()) {
			VersionHolder v = (VersionHolder) iter.next();
			IVersioned[] vers = v.getAll();
			for (int i = 0; i < vers.length; i++) {
				Entry e = (Entry) vers[i];
				// Entries without an owner keep their content because there is no listing to parse
				// them from again.
				if (e.Owner != null) {
					e.Content = null;
				}
			}
		}
		// Collection is requested right after dropping the caches so the released content can be
		// reclaimed.
		System.gc();
		System.runFinalization();
		System.gc();
	}

	public boolean containsEntryTypeForID(Entry entry) {

		// True when the index holds any version of the entry's id for its type; the entry's
		// version is not compared. Unknown types give false.
		switch (entry.Type) {
		case 1:
			if (fIndex.fAsms.get(entry.Id) != null) {
				return true;
			}
			return false;
		case 2:
			if (fIndex.fSUs.get(entry.Id) != null) {
				return true;
			}
			return false;
		case 3:
			if (fIndex.fOffs.get(entry.Id) != null) {
				return true;
			}
			return false;
		case 4:
			if (fIndex.fFix.get(entry.Id) != null) {
				return true;
			}
			return false;
		case 5:
			if (fIndex.fFrags.get(entry.Id) != null) {
				return true;
			}
			return false;
		}
		return false;
	}

}
