/*
 * Builds an in-memory index of assemblies, shareable units, offerings and fixes from the file
 * listings of each repository's metadata. It answers lookups from that index and loads actual
 * content only when a match is requested. The constructor registers every repository location of
 * the group, and openAndIndex must then run to read each location's policy reader and feed its
 * shareable-entity, offering and fix listings into the index; addRawContent puts known content
 * straight into the index. A lookup resolves an Entry, then fetchAndParse or the group's
 * repositories turn it into content that is cached on the Entry for later calls, while findFix
 * scans the group's full fix list instead of the index.
 */
package com.ibm.cic.author.core.repo;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.author.core.IRepositorySearchProvider;
import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.ProgressUtils;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.author.core.tools.IVersioned;
import com.ibm.cic.author.core.tools.VersionHolder;
import com.ibm.cic.common.core.downloads.TransferUtils;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.internal.CICParser;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.utils.FileUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * This search provider reads the metadata found in repositories and uses that
 * data to search. Lazy matching of actual contents is compared to the indexed
 * data so that it only retrieves contents when it needs it.
 */
public class StandardSearchProvider implements IRepositorySearchProvider {

    /**
     * Type codes stored in Entry.Type; Index.addEntry routes each code to its own map, and an
     * Entry whose Type stays at the default 0 matches none of them and is not indexed.
     */
    final static byte ASM = 1;
    final static byte SU = 2;
    final static byte OFF = 3;
    final static byte FIX = 4;

    /**
     * One indexed artifact, either described by a listing file name (Owner and FileName set,
     * Content loaded later) or wrapping already-known content (Content set, Owner null); it
     * implements IVersioned so VersionHolder can order entries by Version.
     */
    private static class Entry implements IVersioned {
        Version Version;
        String Id;
        IContent Content; // if we cached the actual content
        String FileName;
        IMetadataListing Owner;
        byte Type; // ASM, SU, OFF, FIX

        Entry(IMetadataListing listing, String fileName) {
            Owner = listing;
            FileName = fileName;
            // Id and version come from the file name alone; if the name yields no version, Version
            // stays null and isValid rejects the entry.
            Id = CoreNomenclature.getIdFromArtifactName(fileName);
            String ver = CoreNomenclature.getVersionFromArtifactName(fileName);
            if (ver != null) {
                Version = CoreNomenclature.safeToVersion(ver);
            }
            // The suffix decides the type, with a .jar name counting as an offering; a name with
            // none of these suffixes keeps Type 0 and Index.addEntry ignores it.
            if (fileName.endsWith(".su")) {
                Type = SU;
            } else if (fileName.endsWith(".assembly")) {
                Type = ASM;
            }
            else if (fileName.endsWith(".offering") || fileName.endsWith(".jar")) {
                Type = OFF;
            }
            else if (fileName.endsWith(".fix")) {
                Type = FIX;
            }
        }

        /**
         * Used by addRawContent: Owner and FileName stay null, and such an entry is never
         * downloaded because fetchAndParse returns the cached Content first.
         */
        Entry(IContent c, byte type) {
            Content = c;
            Type = type;
            Id = c.getIdentity().getId();
            Version = c.getVersion();
        }

        /**
         * Listing names whose id or version could not be parsed fail here, and index() drops them
         * before they reach the maps.
         */
        boolean isValid() {
            if (Id == null || Version == null) {
                return false;
            }
            return true;
        }

        /**
         * Implementation of IVersioned
         */
        public Version getVersion() {
            return Version;
        }
    }

    /**
     * Four maps, one per type, each from id to a VersionHolder of Entries, so a lookup first
     * selects the map by kind and then the version within that id's holder.
     */
    private static class Index {

        private final HashMap fAsms = new HashMap();
        private final HashMap fUnits = new HashMap();
        private final HashMap fOffs;
        private final HashMap fFix;

        Index() {
            fOffs = new HashMap();
            fFix = new HashMap();
        }

        void addEntry(Entry e) {
            if (e.Type == ASM) {
                addToMap(e, fAsms);
            } else if (e.Type == SU) {
                addToMap(e, fUnits);
            } else if (e.Type == OFF) {
                addToMap(e, fOffs);
            } else if (e.Type == FIX) {
                addToMap(e, fFix);
            }
        }

        /**
         * Add to the map:
         * - if there is no version holder for the ID, then make one
         * - add the entry to the holder
         */
        private void addToMap(Entry e, HashMap theMap) {
            VersionHolder h = (VersionHolder) theMap.get(e.Id);
            if (h == null) {
                h = new VersionHolder();
                theMap.put(e.Id, h);
            }
            // if the entry that already exists, is remote, and
            // the new entry is local, replace it
            Entry existing = (Entry) h.getExactMatch(e.Version);
            // Duplicates of the same id and version keep the first entry unless a locally owned
            // entry meets one owned by a remote listing; e.g. remote 1.0.0 indexed first, then
            // local 1.0.0 arrives, and the remote one is removed. Entries with a null Owner, as
            // from addRawContent, never replace and are never replaced.
            if (existing != null) {
                // if this is a remote index, and existing is local, then we're ok.
                // otherwise, we want to replace an existing non-local with a new local
                // to prefer a local cache entry over a remote repository
                if (e.Owner != null && e.Owner.isLocal() && existing.Owner != null && !existing.Owner.isLocal()) {
                    h.remove(existing);
                    h.addVersion(e);
                }
            } else {
                h.addVersion(e);
            }
        }

        /**
         * Shareable entities may be stored as units or assemblies under the same id; when only one
         * map has the id its holder answers alone, and when both do the two candidates go to
         * VersionHolder.getHigher. Returns null when neither map knows the id.
         */
        private Entry getShareableEntityEntry(String id, VersionRange range, Version ver) {
            VersionHolder suHolder = (VersionHolder) fUnits.get(id);
            VersionHolder asmHolder = (VersionHolder) fAsms.get(id);

            if (suHolder != null && asmHolder == null) {
                return (Entry) suHolder.get(range, ver);
            } else if (suHolder == null && asmHolder != null) {
                return (Entry) asmHolder.get(range, ver);
            } else if (suHolder != null && asmHolder != null) {
                // both of them...
                // so choose the highest version
                Entry su = (Entry) suHolder.get(range, ver);
                Entry asm = (Entry) asmHolder.get(range, ver);
                return (Entry) VersionHolder.getHigher(su, asm);
            }
            return null;
        }

        /**
         * Assemblies take no tolerance range: a concrete version must match exactly, while a null
         * or wildcard version asks the holder for its highest entry.
         */
        public Entry getAssembly(String id, Version ver) {
            VersionHolder h = (VersionHolder) fAsms.get(id);
            if (h != null) {
                if (ver == null || CoreNomenclature.WILDCARD_VERSION.equals(ver)) {
                    // we want the one with the HIGHEST version
                    return (Entry) h.get(null); // null means highest
                } else {
                    // fairly exact
                    return (Entry) h.getExactMatch(ver);
                }
            }
            return null;
        }

        /**
         * Shared lookup for one map: an unknown id gives null, otherwise the holder resolves
         * tolerance and version.
         */
        private Entry getFromMap(String id, VersionRange tol, Version ver, HashMap theMap) {
            VersionHolder h = (VersionHolder) theMap.get(id);
            if (h != null) {
                return (Entry) h.get(tol, ver);
            }
            return null;
        }

        public Entry getOffering(String id, VersionRange tol, Version ver) {
            return getFromMap(id, tol, ver, fOffs);
        }
    }

    /**
     * Metadata repository locations to index, in insertion order and without duplicates;
     * openAndIndex walks them.
     */
    private final ArrayList fMetadata = new ArrayList();
    private final Index fIndex = new Index();
    /**
     * Kept for findOffering and findFix, which query the group's repositories at lookup time.
     */
    private final IRepositoryGroup fGroup;

    /**
     * 
     * @param group the repository group whose repositories are searched
     */
    public StandardSearchProvider(IRepositoryGroup group) {
        fGroup = group;
        // Only registers the locations; nothing is read or indexed until openAndIndex is called.
        Collection repos = group.getRepositories();
        for (Iterator iter = repos.iterator(); iter.hasNext();) {
            IRepository next = (IRepository) iter.next();
            String loc = next.getLocationStr();
            this.addMetadataRepository(loc);
        }
    }

    /**
     * The instanceof checks run in this order, so content implementing several of these interfaces
     * is indexed under the first that matches, e.g. content that is both IFix and IOffering goes
     * into the fix map; content of any other kind is ignored.
     */
    public void addRawContent(IContent c) {
        if (c instanceof IFix) {
            Entry e = new Entry(c, FIX);
            fIndex.addEntry(e);
        } else if (c instanceof IOffering) {
            Entry e = new Entry(c, OFF);
            fIndex.addEntry(e);
        } else if (c instanceof IAssembly) {
            Entry e = new Entry(c, ASM);
            fIndex.addEntry(e);
        } else if (c instanceof IShareableUnit) {
            Entry e = new Entry(c, SU);
            fIndex.addEntry(e);
        }

    }

    /**
     * Indicate that this metadata repository will be used in searching
     */
    public void addMetadataRepository(String location) {
        // Duplicates are detected by exact string equality of the location.
        if (!fMetadata.contains(location)) {
            fMetadata.add(location);
        }
    }

    public void openAndIndex(IProgressMonitor monitor) throws CoreException {
        monitor = ProgressUtils.checkMonitor(monitor);

        Iterator iter = fMetadata.iterator();
        // Cancellation is checked only between locations, so a location already being read
        // finishes first; a location whose config has no policy reader contributes nothing.
        while (!monitor.isCanceled() && iter.hasNext()) {
            String root = (String) iter.next();
            RepositoryConfig conf = new RepositoryConfig(root);
            conf.read(monitor);

            IPolicyReader reader = conf.getPolicyReader();
            if (reader != null) {
                reader.read(monitor);

                // All three listings go through the same index(), which sorts each file name into
                // a map by its suffix rather than by the listing it came from.
                index(reader.getShareableEntityListing());
                index(reader.getOfferingListing());
                index(reader.getFixListing());
            }
        }
    }

    public boolean assemblyExists(String id, Version ver) {
        if (fIndex.getAssembly(id, ver) != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the parsed assembly, reusing Content cached on the entry by an earlier call.
     */
    public IAssembly findAssembly(String id, Version ver, IProgressMonitor monitor) throws CoreException {
        Entry e = fIndex.getAssembly(id, ver);
        if (e != null) {
            return (IAssembly) fetchAndParse(e, monitor);
        }
        return null;
    }

    public IShareableEntity findShareableEntity(IIncludedShareableEntity ise, IProgressMonitor monitor)
            throws CoreException {

        // Wildcard range and wildcard version are normalised to null so the index treats them as
        // unconstrained.
        VersionRange range = ise.getTolerance();
        if (range != null && CoreNomenclature.WILDCARD_VERSION_RANGE.equals(range)) {
            range = null;
        }
        String id = ise.getIdentity().getId();
        Version ver = ise.getVersion();
        if (ver != null && CoreNomenclature.WILDCARD_VERSION.equals(ver)) {
            ver = null;
        }
        return findShareableEntity(id, range, ver, monitor);
    }

    public IShareableEntity findShareableEntity(String id, VersionRange range, Version ver, IProgressMonitor monitor)
            throws CoreException {
        // Only the index is searched; a hit is loaded through fetchAndParse, which throws if the
        // parsed version differs from the indexed one.
        Entry e = fIndex.getShareableEntityEntry(id, range, ver);
        if (e != null) {
            return (IShareableEntity) fetchAndParse(e, monitor);
        }
        return null;
    }

    public IOffering findOffering(String id, VersionRange tolerance, Version ver, IProgressMonitor monitor) {
        Entry e = fIndex.getOffering(id, tolerance, ver);
        if (e != null) {
            // Offerings are not parsed from the listing URL: the owner's root (local directory
            // path or remote root) is matched against the group's repository locations, and the
            // matching repository loads the offering.
            if (e.Content != null) {
                return (IOffering) e.Content;
            } else {
                String loc = null;
                if (e.Owner.isLocal()) {
                    loc = e.Owner.getReader().getLocalRoot().getAbsolutePath();
                } else {
                    loc = e.Owner.getReader().getRoot();
                }
                // The root must equal a repository's location string exactly for any lookup to
                // happen; otherwise null is returned and nothing is cached.
                if (loc != null) {
                    // take advantage of Repository info that was setup
                    // during init here
                    // WE MUST NOT HOLD ON TO THIS REFERENCE
                    Collection repos = fGroup.getRepositories();
                    for (Iterator iter = repos.iterator(); iter.hasNext();) {
                        IRepository r = (IRepository) iter.next();
                        String cicLoc = r.getLocationStr();
                        if (loc.equals(cicLoc)) {
                            IOffering o = r.findOffering(new SimpleIdentity(e.Id), e.Version, monitor);
                            // A null result is stored too, but since only non-null Content
                            // short-circuits above, a later call repeats this repository search.
                            e.Content = o;
                            return o; // the first repository at this location
                                      // decides, even if it returns null
                        }
                    }
                }
            }
        }
        return null;
    }

    public IFix findFix(String id, VersionRange tolerance, Version ver, IProgressMonitor monitor) {
        // The full fix list is fetched from the group and scanned on every call.
        List fixes = fGroup.getAllFixes(monitor);
        return (IFix) findContent(fixes, id, ver, tolerance);
    }

    /**
     * Matches on id; a concrete version needs exact equality and returns the first such item,
     * while a null or wildcard version picks the highest version inside the tolerance, or any
     * version when the tolerance is null or wildcard. Example: versions 1.0, 1.2 and 2.0 with
     * tolerance [1.0,2.0) give 1.2. A null list gives null.
     */
    private IContent findContent(List content, String id, Version ver, VersionRange tol) {
        IContent match = null;
        if (content == null) {
            return null;
        }
        for (Iterator iter = content.iterator(); iter.hasNext();) {
            IContent next = (IContent) iter.next();
            if (id.equals(next.getIdentity().getId())) {
                if (ver != null && !ver.equals(CoreNomenclature.WILDCARD_VERSION)) {
                    if (ver.equals(next.getVersion())) {
                        return next; // exact match
                    }
                } else {
                    if (tol != null && !CoreNomenclature.WILDCARD_VERSION_RANGE.equals(tol)) {
                        if (!tol.isIncluded(next.getVersion())) {
                            continue;
                        }
                    }

                    // determine the highest version that is still inside
                    // the range
                    if (match == null) {
                        match = next;
                    } else {
                        // Ties keep the earlier item, since only a strictly higher version
                        // replaces the match.
                        if (match.getVersion().compareTo(next.getVersion()) < 0) {
                            match = next;
                        }
                    }
                }
            }
        }
        return match;
    }

    private void index(IMetadataListing listing) {
        String[] files = listing.getNames();
        for (String file : files) {
            // Each name becomes an Entry owned by this listing, which later supplies its URL and
            // local or remote status.
            Entry e = new Entry(listing, file);
            if (e.isValid()) {
                fIndex.addEntry(e);
            }
        }
    }

    /**
     * Fetch the entity using the fields
     * 
     * @param e
     * @return unique content instance
     * @throws CoreException
     */
    private IContent fetchAndParse(Entry e, IProgressMonitor monitor) throws CoreException {
        // Cached content is returned before anything else, so raw-content entries and already
        // fetched ones are never downloaded again.
        if (e.Content != null) {
            return e.Content; // we've cached an actual content instance
        }

        InputStream stream = null;
        try {
            // The owning listing turns the file name into a full URL, from which the file is
            // downloaded and parsed.
            String url = e.Owner.toURL(e.FileName);
            CICParser parser = new CICParser(CicAuthorCorePlugin.getDefault().getBundle().getBundleContext());
            stream = TransferUtils.getStreamForURL(new URL(url), monitor);
            // A missing stream or failed parse returns null and leaves Content unset, so a later
            // call tries the download again.
            if (stream == null) {
                return null; // guess it's not there
            }
            IContent content = null;
            content = parser.parse(stream, url);
            if (content == null) {
                return null; // parser failed
            }
            e.Content = content;
            // now for a final checkup, the parsed version must match the indexed one
            if (!e.Content.getVersion().equals(e.Version)) {
                IStatus err = new Status(IStatus.ERROR, "com.ibm.cic.author.core",
                        Messages.bind(Messages.StandardSearchProvider_errTOCMismatch, new Object[] { e.Id,
                                e.Version.toString(), content.getIdentity().getId(), content.getVersion().toString(),
                                url }));
                throw new CoreException(err);
            }
            return content;
        } catch (Exception e1) {
            e1.printStackTrace();
            // CoreExceptions, including the mismatch error above, pass through unchanged; any
            // other exception is wrapped.
            if (e1 instanceof CoreException) {
                throw (CoreException) e1;
            }
            throw ExceptionUtils.wrapException(e1);
        } finally {
            FileUtil.close(stream);
            // The monitor is finished on every path past the cache check at the top.
            monitor.done();
        }
    }
}
