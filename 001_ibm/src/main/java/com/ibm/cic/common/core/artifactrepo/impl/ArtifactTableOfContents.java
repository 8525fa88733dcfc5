/*
 * Keeps an artifact table of contents as a tree of contained sets, nested by namespace, qualifier,
 * id, version pattern and path, with artifacts as the leaves. Each level carries a summary of
 * artifact count, total size and per-algorithm digest counts. Static synchronized entry points
 * open the toc file under the repository's toc directory, parse it into a TocHolder, apply a batch
 * of additions, updates or removals, and write it back. Sets may be stored in separate files
 * reached through href references, which are resolved lazily through ElementHolder. Every artifact
 * change is pushed up through each enclosing summary and recorded on the owning holder, and the
 * write step uses those records or fresh ETags to decide which files to rewrite.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTocModel.AbstractContainedSet;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTocModel.Artifact;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTocModel.ContainedSet;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTocModel.ContainedSetReference;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTocModel.Summary;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTocModel.Toc;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTocWriter.ContainedSetFile;
import com.ibm.cic.common.core.artifactrepo.impl.ContentInfoUtil.MessageDigestComparison;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.internal.downloads.TransferUtils;
import com.ibm.cic.common.core.internal.utils.CicCommonCorePluginTrace;
import com.ibm.cic.common.core.internal.utils.WrappedCoreIOException;
import com.ibm.cic.common.core.model.adapterdata.AbstractArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.model.adapterdata.impl.ArtifactKey;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.IndentWriter;
import com.ibm.cic.common.core.utils.PathUtil;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.SimpleContentInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;
import org.xml.sax.Attributes;

/**
 * Reads and updates the artifact table of contents (atoc) of a repository,
 * optionally split into contained set files referenced by href.
 */
public class ArtifactTableOfContents {

    private static final CicCommonCorePluginTrace trace = ComIbmCicCommonCorePlugin.getTrace();
    /**
     * Default name of the toc file. It sits inside the toc directory, so the default location is
     * atoc/atoc.xml under the repository.
     */
    private static final String ATOC_XML = "atoc.xml";
    private static final String ATOC_DIR = "atoc/";
    /**
     * Suffix appended to every href built by getContainedSetHref. That method uses this constant
     * rather than the Parameters csetExt value.
     */
    private static final String CSET_XML = ".xml";

    /**
     * Bundles the file names and writer switches for one toc layout. It also holds hooks for
     * reading and writing extra artifact attributes, whose names are given in attrNames.
     */
    public static class Parameters {
       private final String atocXml;
       private final String atocDir;
       private final String csetExt;
       private final boolean useETag;
       private final boolean useSummary;
       private final boolean writeIdHolder;
       private final boolean writeQualHolder;
       private final String[] attrNames;
       /**
        * Shared empty array, so a null attrNames gives zero extra attributes and the loops below
        * need no null checks.
        */
       private final static String[] EMPTY_NAMES=new String[0];
       /**
        * The constructor takes writeQualHolder before writeIdHolder, which is the reverse of the
        * field order, so callers must pass the two flags in the constructor's order.
        */
       public Parameters(String atocXml, String atocDir, String csetExt, boolean useETag, boolean useSummary, boolean writeQualHolder, boolean writeIdHolder, String[] attrNames) {
          this.atocXml=atocXml;
          this.atocDir=atocDir;
          this.csetExt=csetExt;
          this.useETag=useETag;
          this.useSummary=useSummary;
          this.writeIdHolder = writeIdHolder;
          this.writeQualHolder = writeQualHolder;
          this.attrNames=attrNames != null ? attrNames : EMPTY_NAMES;
       }
       public String getAtocXml() {
          return atocXml;
       }
       public String getAtocDir() {
          return atocDir;
       }
       public String getCsetExt() {
          return csetExt;
       }
       public boolean useETag() {
          return useETag;
       }
       public boolean useSummary() {
          return useSummary;
       }
       public boolean writeIdHolder() {
          return writeIdHolder;
       }
       public boolean writeQualHolder() {
         return writeQualHolder;
      }
       /**
        * Hook called by addOrUpdateArtifact after a new toc artifact is built. It does nothing
        * here, and subclasses may override it.
        */
       public void artifactCreated(Artifact artifact, IArtifact iartifact) {  
       }
       public String[] getExtraArtifactAttrNames() {
          return attrNames;
       }
       /**
        * Prints only extra info of type ExtraInfo, in attrNames order, and skips names that have
        * no value. For example, names {a, b} with a map {b=2} print only the b attribute.
        */
       public void printExtraArtifactAttr(PrintWriter writer, Artifact artifact) {
          Object objExtraInfo=artifact.getExtraInfo();
          if (objExtraInfo instanceof ExtraInfo) {
              ExtraInfo extraInfo=(ExtraInfo)objExtraInfo;
              Map map=extraInfo.getAttributeMap();
              for (int i=0;i<attrNames.length;i++) {
                 String name=attrNames[i];
                 String value=(String)map.get(name);
                 if (value != null) {
                    ArtifactTocWriter.printAttr(writer, name, value);
                 }
              }
          }
       }
       /**
        * Hook for extra child content of an artifact element. It writes nothing here, and
        * subclasses may override it.
        */
       public void printExtraArtifactContent(PrintWriter writer, Artifact artifact) {
       }
       /**
        * Creates the map only when at least one configured name is present, so an element with
        * none of them leaves the artifact's extra info untouched. For example, names {a, b} with
        * only b="2" on the element give the artifact ExtraInfo {b=2}.
        */
       public void readExtraAttributes(Attributes attributes, Artifact artifact) {
          TreeMap treeMap=null;
          for (int i=0;i<attrNames.length;i++) {
              String name=attrNames[i];
              String value=attributes.getValue(name);
              if (value != null) {
                 if (treeMap == null) {
                    treeMap=new TreeMap();
                 }
                 treeMap.put(name, value);
              }
          }
          if (treeMap != null) {
             ExtraInfo extraInfo=new ExtraInfo(treeMap);
             artifact.setExtraInfo(extraInfo);
          }
       }
    }
    
    /**
     * Holds extra artifact attributes in a sorted map, so toString and the writer see them in key
     * order.
     */
    public static class ExtraInfo {
       private SortedMap attributeMap;
       public ExtraInfo(SortedMap attributeMap) {
          this.attributeMap=attributeMap;
       }
       public ExtraInfo() {
          this.attributeMap=new TreeMap();
       }
       public SortedMap getAttributeMap() {
          return attributeMap;
       }
       /**
        * Builds "ExtraInfo " followed by key='value' pairs in key order, each followed by a space.
        * For example, {a=1} gives "ExtraInfo a='1' ".
        */
       public String toString() {
          StringBuffer sb=new StringBuffer();
          sb.append("ExtraInfo ");
          Iterator iter=attributeMap.entrySet().iterator();
          while (iter.hasNext()) {
             Map.Entry me=(Map.Entry)iter.next();
             sb.append(me.getKey());
             sb.append("='");
             sb.append(me.getValue());
             sb.append("' ");
          }
          return sb.toString();
       }
    }
    
    /**
     * Lets a caller add an artifact together with extra toc attributes. The key, content info and
     * paths come from the wrapped artifact, and createArtifactAtPathContainer copies the ExtraInfo
     * onto the new toc entry.
     */
    public static class ArtifactWithExtraTocInfo extends AbstractArtifact {
       private IArtifact artifact;
       private ExtraInfo extraInfo;
       public ArtifactWithExtraTocInfo(IArtifact artifact,  ExtraInfo extraInfo) {
          this.artifact=artifact;
          this.extraInfo=extraInfo;
       }
       /**
        * Starts with an empty attribute map rather than null, so getExtraInfo never returns null
        * for this constructor.
        */
       public ArtifactWithExtraTocInfo(IArtifact artifact) {
          this(artifact, new ExtraInfo());
       }
       public IContentInfo getContentInfo() {
          return artifact.getContentInfo();
       }
       public IArtifactKey getKey() {
          return artifact.getKey();
       }
       public IPath toNamespaceUniquePath() {
          return artifact.toNamespaceUniquePath();
       }
       public String toUserString() {
          return artifact.toUserString();
       }
       public ExtraInfo getExtraInfo() {
          return extraInfo;
       }
    }
    /**
     * Only the static entry points and nested types are used; the class itself is never
     * instantiated.
     */
    private ArtifactTableOfContents() {
    }

    /**
     * The defaults use atoc.xml inside atoc/, .xml set files, no ETags and summaries on. Qualifier
     * sets are split into their own files and id sets stay inline, with no extra attribute names.
     */
    public static final Parameters DEFAULT_ATOC_PARAMS=new Parameters(ATOC_XML, ATOC_DIR, CSET_XML, false, true, true, false, null);
    /**
     * In-memory root of one toc: the parsed Toc plus either a local path pair or a URL pair,
     * depending on which constructor was used. That choice decides how href references are
     * resolved and where split files are written.
     */
    public static class TocHolder extends ElementHolder implements IReadArtifactRepo.IArtifactToc, ElementHolder.PathElementHolder, ElementHolder.URLElementHolder {
        /**
         * Directory against which contained-set hrefs are resolved and written. It is set only by
         * the path constructor.
         */
        private IPath tocBasePath;
        private URL tocBaseUrl;
        /**
         * Location of the toc file itself, used in the user string and the location.
         */
        private IPath tocPath;
        private URL tocUrl;
        /**
         * Starts empty and owned by this holder. ArtifactTocReader.parseToc fills it when a file
         * is read.
         */
        private Toc toc = new Toc(this);
        private final Parameters params;
        public TocHolder(Parameters params, IPath basePath, IPath tocPath) {
            super(null);
            this.params=params;
            this.tocBasePath = basePath;
            this.tocPath = tocPath;
         }
        public TocHolder(Parameters params, URL baseUrl, URL tocUrl) {
            super(null);
            this.params=params;
            this.tocBaseUrl = baseUrl;
            this.tocUrl = tocUrl;
        }
        public Parameters getParams() {
            return params;
        }
        public Toc getToc() {
           return toc;
        }
        /**
         * Resolves a reference if needed and returns the set's children. It returns an empty list
         * when the reference's holder carries an error.
         */
        public List getContents(AbstractContainedSet acs) throws IOException {
            AbstractContainedSet acsResolved=resolveContainedSet(acs);
            if (acsResolved instanceof ContainedSet) {
                ContainedSet cs=(ContainedSet)acsResolved;
                return cs.getContained();
            }
            return Collections.EMPTY_LIST;
        }
        /**
         * Reads only the summary count, so a reference can report contents without its file being
         * loaded. A count of 0 gives false.
         */
        public boolean hasContents(AbstractContainedSet acs) {
           if (acs.getSummary().getCount()>0) {
              return true;
           }
           return false;
        }

        /**
         * Result of a key lookup: the deepest matching container and, when the key was found, the
         * artifact plus the live iterator that just returned it. remove() uses that iterator to
         * delete the entry in place.
         */
        static class ArtifactPos {
           private ContainedSet cset;
           private Iterator iter;
           private Artifact artifact;
           public ArtifactPos(ContainedSet container, Iterator iter, Artifact artifact) {
              this.cset=container;
              this.iter=iter;
              this.artifact=artifact;
           }
           public ContainedSet getContainer() {
              return cset;
           }
           public Artifact getArtifact() {
              return artifact;
           }
           public Iterator getIter() {
              return iter;
           }
        }
        /**
         * Descends only into sets whose own attribute matches the key. It returns null when the
         * attribute doesn't match or the set cannot be resolved. Otherwise it returns a position
         * whose artifact is null when the key is absent, telling the caller below which container
         * the missing levels must be built.
         */
        private ArtifactPos getArtifactPos(AbstractContainedSet acs, IArtifactKey key) {
            Map attrs=acs.getAttributes();
            if (Artifact.matches(attrs, key)) {
                // An IOException while resolving a reference is logged, and the set is then
                // treated as not matching.
                try {
                    AbstractContainedSet acsResolved=resolveContainedSet(acs);
                    if (acsResolved instanceof ContainedSet) {
                        ContainedSet cs=(ContainedSet)acsResolved;
                        // A set holding only artifacts is a leaf path set, so it is searched entry
                        // by entry instead of recursively.
                        if (cs.containsOnly(Artifact.class)) {
                            ArtifactPos apos=findArtifactPos(key, cs);
                            if (apos != null) {
                               return apos;
                            }
                            Version effectiveVersion=cs.getEffectiveVersion();
                            // Unless atoc compatibility is kept, an eclipse-namespace key with an
                            // empty path also matches an entry stored with the path ".jar".
                            if (!UserOptions.maintainAtocCompatibility() && "eclipse".equals(key.getNamespace()) && "".equals(key.getPath().toString())) {
                               IArtifactKey jarKey=new ArtifactKey(new Path(".jar"), key.getNamespace(), key.getQualifier(), key.getId(), key.getVersion());
                               apos=findArtifactPos(jarKey, cs);
                               if (apos != null) {
                                  return apos;
                               }
                            }
                            // For a set whose effective atoc version is version 1, the reverse
                            // applies: an eclipse ".jar" key also matches an entry stored with an
                            // empty path.
                            if (AtocVersionInfo.ATOC_VERSION_1.equals(effectiveVersion) && "eclipse".equals(key.getNamespace()) && ".jar".equals(key.getPath().toString())) {
                               IArtifactKey emptyPathKey=new ArtifactKey(Path.EMPTY, key.getNamespace(), key.getQualifier(), key.getId(), key.getVersion());
                               apos=findArtifactPos(emptyPathKey, cs);
                               if (apos != null) {
                                  return apos;
                               }
                            }
                            // No entry matched, so the leaf itself is returned and a new artifact
                            // can be appended directly to it.
                            return new ArtifactPos(cs, null, null);
                        }
                        // Non-leaf sets contain sets; the first child whose subtree matches wins,
                        // and later children are not visited.
                        for (Iterator containedIter = cs.getContained().iterator(); containedIter.hasNext();) {
                            AbstractContainedSet childSet=(AbstractContainedSet)containedIter.next();
                            ArtifactPos match=getArtifactPos(childSet, key);
                            if (match != null) {
                                return match;
                            }
                        }
                        // No child matched the key, so new levels will be built below this set.
                        return new ArtifactPos(cs, null, null);
                    }
                } catch (IOException e) {
                    ComIbmCicCommonCorePlugin.log(e.toString());
                }
            }
            return null;
        }
        /**
         * Compares the full key of each entry. The returned iterator stays positioned on the
         * match, which is what makes its remove() delete that entry.
         */
        private ArtifactPos findArtifactPos(IArtifactKey key, ContainedSet cs) {
           for (Iterator iter = cs.getContained().iterator(); iter.hasNext();) {
              Artifact artifact=(Artifact)iter.next();
              if (artifact.toArtifactKey().equals(key)) {
                   return new ArtifactPos(cs, iter, artifact);
              }
           }
           return null;
        }
        /**
         * Walks the top-level namespace sets in toc order and returns the first non-null position,
         * or null when no namespace matches.
         */
        private ArtifactPos getArtifactPos(IArtifactKey key) {
           for (Iterator iter=toc.getContents().iterator();iter.hasNext();) {
              AbstractContainedSet cset=(AbstractContainedSet)iter.next();
              ArtifactPos artifactPos=getArtifactPos(cset, key);
              if (artifactPos != null) {
                 return artifactPos;
              }
           }
           return null;
        }
        public Artifact getArtifact(IArtifactKey key) {
            ArtifactPos found=getArtifactPos(key);
            if (found != null) {
                return found.getArtifact();
            }
            return null;
        }
        /**
         * A reference held directly by the toc resolves with this holder as the root.
         */
        protected ElementHolder doResolveRef(IHasHREF ref) throws IOException {
            return doResolveContainedSetRef(this, ref);
        }
        /**
         * Loads the file behind a reference and checks it against the reference. When called with
         * null (from ContainedSetHolder), the toc holder is taken from the reference's root
         * holder. The URL base is tried before the path base, and a holder with neither fails with
         * an AssertionError.
         */
        static ElementHolder doResolveContainedSetRef(TocHolder tocHolder, IHasHREF ref) throws IOException {
            ElementHolder parentHolder=ElementHolder.getHolder(ref);
            if (tocHolder==null) {
                tocHolder=(TocHolder)getRootHolder(ref);
            }
            ContainedSetReference csr=(ContainedSetReference)ref;
            final ContainedSetHolder csh;
            if (tocHolder.tocBaseUrl!=null) {
                csh=getContainedSet(tocHolder.getParams(), parentHolder, tocHolder.tocBaseUrl, csr);
            } else if (tocHolder.tocBasePath!=null) {
                csh=getContainedSet(tocHolder.getParams(), parentHolder, tocHolder.tocBasePath, csr);
            } else {
                throw new AssertionError();
            }
            // Every attribute of the loaded set must equal the reference's value for the same
            // name. The first mismatch stores an error on the new holder and ends the check, and
            // resolveContainedSetRef then returns null for that holder.
            Map attrs=csr.getAttributes();
            Map attrResolved=csh.getContainedSet().getAttributes();
            Iterator iter=attrResolved.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry me=(Map.Entry)iter.next();
                String name=(String)me.getKey();
                String valResolved=(String)me.getValue();
                String val=(String)attrs.get(name);
                if (!val.equals(valResolved)) {
                    ElementHolder refHolder=ElementHolder.getHolder(ref);
                    String holderUserString = refHolder.getHolderUserString();
                    csh.setErrorObject(new IOException("Resolved contained set inconsistent '" + holderUserString) + "'");
                    break;
                }
            }
            return csh;
        }
        /**
         * Returns a set as it is, the set behind a resolved reference, or null when the
         * reference's holder carries an error. Any other subtype raises an AssertionError.
         */
        private static AbstractContainedSet resolveContainedSet(AbstractContainedSet acs) throws IOException {
            ContainedSet cs=null;
            if (acs instanceof ContainedSetReference) {
                ContainedSetHolder csh = resolveContainedSetRef((ContainedSetReference)acs);
                if (csh != null) {
                    cs = csh.getContainedSet();
                }
            } else if (acs instanceof ContainedSet) {
                cs=(ContainedSet)acs;
            } else {
                throw new AssertionError();
            }
            return cs;
        }
        /**
         * Resolves through the holder that owns the reference. A holder that recorded an error
         * yields null rather than an exception, so callers treat it as empty or unmatched.
         */
        public static ContainedSetHolder resolveContainedSetRef(ContainedSetReference csr) throws IOException {
           ElementHolder csrHolder = ElementHolder.getHolder(csr);
       	   ElementHolder eh = csrHolder.resolveRef(csr);
           if (eh.getErrorObject() == null) {
        	   ContainedSetHolder csh = (ContainedSetHolder) eh;
        	   return csh;
           } else {
        	   return null;
           }
        }
        /**
         * Pairs an artifact with a container object. releaseContainer returns the container once
         * and clears it, so a second call returns null.
         */
        static class ArtifactWrapper implements ElementHolder.IElementHasContainer {
           IArtifact artifact;
           Object container;
           public ArtifactWrapper(Object container, IArtifact artifact) {
              this.container=container;
              this.artifact=artifact;
           }
           public IArtifact getArtifact() {
              return artifact;
           }
           public Object getContainerObject() {
              return container;
           }
           public Object releaseContainer() {
              Object obj=container;
              container=null;
              return obj;
           }
        }
        /**
         * Removes only an entry that exists, and returns false when the key is not in the toc.
         * Summaries are reduced while the artifact still knows its container, and the removal is
         * recorded on the leaf set's holder before the iterator deletes the entry.
         */
        public boolean remove(IArtifact iartifact) {
           ArtifactPos artifactPos=getArtifactPos(iartifact.getKey());
           if (artifactPos != null && artifactPos.getArtifact() != null) {
              Artifact artifact=artifactPos.getArtifact();
              modifyParentSummary(artifact.getContainerObject(), artifact, false);
              ElementHolder holder=ElementHolder.getHolder(artifactPos.getContainer());
              ElementHolder.recordRemoveElements(holder);
              // Relies on the set's list being unchanged since findArtifactPos left the iterator
              // on this artifact.
              artifactPos.getIter().remove();
              return true;
           }
           return false;
        }
        
        /**
         * Prints the toc to standard output without following references.
         */
        public void dump() {
            PrintWriter pw=new PrintWriter(System.out);
            IndentWriter iw=new IndentWriter(pw);
            dump(iw, false);
        }
        public String dumpToString() {
            StringWriter sw=new StringWriter();
            IndentWriter iw=new IndentWriter(new PrintWriter(sw));
            dump(iw, false);
            return sw.toString();
        }
        public String toString() {
           return dumpToString();
        }
        
        /**
         * Prints the hash code, location and toc through the indent writer. resolve is passed on
         * to control whether references are followed, and leave runs even if printing throws.
         */
        public void dump(IndentWriter iw, boolean resolve) {
            iw.enter();
            try {
                PrintWriter pw=iw.getPrintWriter();
                pw.print("hashCode=");
                pw.println(Integer.toHexString(hashCode()));
                pw.print("location=");
                pw.print(getLocation());
                pw.print("toc>");
                if (toc==null) {
                    pw.print(toc);
                } else {
                    toc.dump(iw, resolve);
                }
            } finally {
                iw.leave();
            }
        }
        /**
         * Adds a new artifact, or brings an existing entry's digests, exploded flag and size in
         * line with the given artifact. Returning true tells the TocUpdate that the toc must be
         * written.
         */
        public boolean addOrUpdateArtifact(IArtifact iartifact) {
            trace.entering(iartifact);
            ArtifactPos artifactPos=getArtifactPos(iartifact.getKey());
            Artifact artifact=artifactPos != null ? artifactPos.getArtifact() : null;
            boolean isDirty=false;

            int digestChangeCount=0;
            if (artifact!=null) {
               IContentInfo aContentInfo=iartifact.getContentInfo();
               // Holds the entry's current content info, taken before the loops below change the
               // entry's digests.
               IContentInfo tocContentInfo=new SimpleContentInfo(artifact.getContentInfo());
                String[] aAlgorithms=aContentInfo.getAvailableMessageDigestAlgorithms();
                List digestAdds=Collections.EMPTY_LIST;
                List digestChanges=Collections.EMPTY_LIST;

                // Each digest of the incoming artifact is either missing from the entry, which
                // counts as an add, or differs from it, which counts as a change. Both cases
                // overwrite the entry's digest.
                for (int j=0;j<aAlgorithms.length;j++) {
                    String aAlgorithm=aAlgorithms[j];
                    byte aDigest[]=aContentInfo.getMessageDigest(aAlgorithm);
                    byte tocDigest[]=tocContentInfo.getMessageDigest(aAlgorithm);
                    if (tocDigest==null) {
                        if (digestAdds==Collections.EMPTY_LIST)
                            digestAdds=new ArrayList();
                        digestAdds.add(aAlgorithm);
                        digestChangeCount++;
                        artifact.setContentDigest(aAlgorithm, aDigest);
                    } else {
                        // MessageDigestComparison decides equality for this algorithm between the
                        // stored and incoming digest.
                        MessageDigestComparison mdc=new MessageDigestComparison(aAlgorithm, tocDigest, aDigest);
                        if (!mdc.isEqual()) {
                            if (digestChanges==Collections.EMPTY_LIST) {
                                digestChanges=new ArrayList();
                            }
                            digestChanges.add(aAlgorithm);
                            digestChangeCount++;
                            artifact.setContentDigest(aAlgorithm, aDigest);
                        }
                    }
                }
                // Digests that the entry has but the incoming artifact lacks are removed from the
                // entry and counted as removals.
                List digestRemovals=Collections.EMPTY_LIST;
                String[] tocAlgorithms=tocContentInfo.getAvailableMessageDigestAlgorithms();
                for (int i=0;i<tocAlgorithms.length;i++) {
                    String tocAlgorithm=tocAlgorithms[i];
                    byte aDigest[]=aContentInfo.getMessageDigest(tocAlgorithm);
                    if (aDigest==null) {
                        if (digestRemovals==Collections.EMPTY_LIST)
                            digestRemovals=new ArrayList();
                        digestRemovals.add(tocAlgorithm);
                        digestChangeCount++;
                        artifact.removeContentDigest(tocAlgorithm);
                    }
                }
                // The XOR is true only when the two exploded flags differ, and in that case the
                // entry takes the incoming value.
                boolean explodedChanged=artifact.isExploded()^iartifact.isExploded();
                if (explodedChanged) {
                    artifact.setExploded(iartifact.isExploded());
                }
                // For example, a toc size of 100 and an incoming size of 150 give a sizeDelta of
                // 50. The entry stores 150, and 50 is added to every enclosing total.
                long aSize=iartifact.getContentInfo().getSizeInfo().getDownloadSize();
                long tocSize=tocContentInfo.getSizeInfo().getDownloadSize();
                long sizeDelta=aSize-tocSize;
                if (sizeDelta != 0) {
                    artifact.setContentSize(aSize);
                }
                if (digestChangeCount > 0 || sizeDelta != 0 || explodedChanged) {
                    // A changed digest leaves the per-algorithm counts as they are, so parents are
                    // touched only for added or removed digests or a size change. An exploded-only
                    // change still marks the holder modified.
                    if ((digestAdds.size() > 0) || (digestRemovals.size() > 0) || (sizeDelta != 0)) {
                        modifyParentDigests(artifact.getContainerObject(), artifact, digestAdds, digestRemovals, sizeDelta);
                    }
                    ElementHolder holder=ElementHolder.getHolder(artifact);
                    ElementHolder.recordModifiedElements(holder);
                    isDirty = true;
                }
            } else {
               // For a missing artifact, the entry is built under the deepest matched container,
               // or under a new namespace set when artifactPos is null.
               Artifact newArtifact=createArtifact(artifactPos, iartifact);
               params.artifactCreated(newArtifact, iartifact);
               ElementHolder holder=ElementHolder.getHolder(newArtifact);
               ElementHolder.recordAddElements(holder);
               isDirty=true;
            }
            trace.exiting(Boolean.valueOf(isDirty));
            return isDirty;
        }
        /**
         * Adds one artifact's count, size and digest counts to obj (or subtracts them when add is
         * false), then does the same for each enclosing set up to the Toc. The Toc leaves
         * nextParent null, which ends the recursion.
         */
        private static void modifyParentSummary(Object obj, Artifact artifact, boolean add) {
            int delta = add ? 1 : -1;
            Object nextParent = null;
            Summary summary;
            if (obj instanceof AbstractContainedSet) {
               AbstractContainedSet cs=(AbstractContainedSet)obj;
               summary=cs.getMutableSummary();
               nextParent=ElementHolder.getContainer(cs, true, false);
            } else if (obj instanceof Toc) {
              Toc toc=(Toc)obj;
              summary=toc.getSummary();
            } else {
               throw new AssertionError();
            }
         
            summary.incrCount(delta);

            IContentInfo ci=artifact.getContentInfo();
            long size=ci.getSizeInfo().getDownloadSize();
            // A size of Long.MIN_VALUE is left out of the totals, while the count still changes.
            if (size != Long.MIN_VALUE) {
                summary.incrTotalSize(delta * size);
            }
            String[] das=ci.getAvailableMessageDigestAlgorithms();
            for (int i=0;i<das.length;i++) {
                String da=das[i];
                // Only algorithms that actually have a digest are counted. For example, one SHA
                // digest on a removed artifact lowers each SHA count by 1.
                if (ci.getMessageDigest(da)!=null) {
                    summary.incrDigestCount(da, delta);
                }
            }
            if (nextParent!=null) {
                modifyParentSummary(nextParent, artifact, add);
            }
        }
        /**
         * Applies digest count changes and a size delta from obj up to the Toc. For example, adds
         * {SHA} with a delta of -20 raise each SHA count by 1 and lower each total size by 20
         * along the chain.
         */
        private static void modifyParentDigests(Object obj, Artifact artifact, List digestAdds, List digestRemovals, long diffSize) {
           Object nextParent = null;
           Summary summary;
           if (obj instanceof AbstractContainedSet) {
              AbstractContainedSet cs=(AbstractContainedSet)obj;
              summary=cs.getMutableSummary();
              nextParent=ElementHolder.getContainer(cs, true, false);
           } else if (obj instanceof Toc) {
              Toc toc=(Toc)obj;
              summary=toc.getSummary();
           } else {
              throw new AssertionError();
           }
            
            for (Iterator iter=digestAdds.iterator();iter.hasNext();) {
                String algorithm=(String)iter.next();
                summary.incrDigestCount(algorithm, 1);
            }

            for (Iterator iter=digestRemovals.iterator();iter.hasNext();) {
                String algorithm=(String)iter.next();
                summary.incrDigestCount(algorithm, -1);
            }

            // The check reads the artifact's size after setContentSize, so a size of
            // Long.MIN_VALUE leaves the totals unchanged at every level.
            if (diffSize != 0) {
               IContentInfo ci=artifact.getContentInfo();
               long size=ci.getSizeInfo().getDownloadSize();
               if (size != Long.MIN_VALUE) {
                   summary.incrTotalSize(diffSize);
               }
            }
            if (nextParent!=null) {
                modifyParentDigests(nextParent, artifact, digestAdds, digestRemovals, diffSize);
            }
        }
        /**
         * Creates the toc entry from the key's id, path and version, plus the exploded flag and
         * content info. It links the entry to the path set and appends it there.
         */
        private static Artifact createArtifactAtPathContainer(IContentInfo contentInfo, ContainedSet csPathSet, IArtifact iartifact,
              IArtifactKey key) {
           Artifact artifact=new Artifact();
           artifact.setIdString(key.getId().getId());
           artifact.setPath(key.getPath());
           artifact.setVersionString(key.getVersion().toString());
           artifact.setExploded(iartifact.isExploded());
           artifact.setContentInfo(contentInfo);
           if (iartifact instanceof ArtifactWithExtraTocInfo) {
              ArtifactWithExtraTocInfo artifactWithExtraInfo=(ArtifactWithExtraTocInfo)iartifact;
              artifact.setExtraInfo(artifactWithExtraInfo.getExtraInfo());
           }
           artifact.initContainer(csPathSet);
           csPathSet.getContained().add(artifact);
           return artifact;
        }
        /**
         * Creates a path set matching "*" with an empty summary, links it under the version set,
         * then adds the artifact to it.
         */
        private static Artifact createArtifactAtVersionContainer(IContentInfo contentInfo, ContainedSet csVerSet, IArtifact iartifact,
              IArtifactKey key) {
           ContainedSet csPathSet=new ContainedSet();
           csPathSet.setAttr(XMLConstants.ATT_PATH, "*");
           csPathSet.setSummary(new Summary());
           csPathSet.initContainer(csVerSet);
           csVerSet.getContained().add(csPathSet);
           return createArtifactAtPathContainer(contentInfo, csPathSet, iartifact, key);
        }
        /**
         * The version set covers every version with the same major number. For example, version
         * 3.2.1 yields the pattern "3.*".
         */
        private static Artifact createArtifactAtIdContainer(IContentInfo contentInfo, ContainedSet csIdSet, IArtifact iartifact,
              IArtifactKey key) {
           String versionPattern=new StringBuffer().append(Integer.toString(key.getVersion().getMajor())).append(".*").toString();
           ContainedSet csVerSet=new ContainedSet();
           csVerSet.setAttr(XMLConstants.ATT_VERSION, versionPattern);
           csVerSet.setSummary(new Summary());
           csVerSet.initContainer(csIdSet);
           csIdSet.getContained().add(csVerSet);
           return createArtifactAtVersionContainer(contentInfo, csVerSet, iartifact, key);
        }
        /**
         * The id set's pattern comes from ArtifactTocUtil.getIdPattern applied to the key's id.
         */
        private static Artifact createArtifactAtQualContainer(IContentInfo contentInfo, ContainedSet csQual, IArtifact iartifact,
              IArtifactKey key) {
           String id=key.getId().getId();
           String idPattern= ArtifactTocUtil.getIdPattern(id);
           ContainedSet csIdSet=new ContainedSet();
           csIdSet.setAttr(XMLConstants.ATT_ID, idPattern);
           csIdSet.setSummary(new Summary());
           csIdSet.initContainer(csQual);
           csQual.getContained().add(csIdSet);
           return createArtifactAtIdContainer(contentInfo, csIdSet, iartifact, key);
        }
        /**
         * The qualifier set holds the key's qualifier as its value.
         */
        private static Artifact createArtifactAtNsContainer(IContentInfo contentInfo, ContainedSet csNs, IArtifact iartifact, IArtifactKey key) {
           String qual=key.getQualifier();
           ContainedSet csQual=new ContainedSet();
           csQual.setAttr(XMLConstants.ATT_QUALIFIER, qual);
           csQual.setSummary(new Summary());
           csQual.initContainer(csNs);
           csNs.getContained().add(csQual);
           return createArtifactAtQualContainer(contentInfo, csQual, iartifact, key);
        }
        /**
         * Each createArtifactAt*Container call builds the levels below the given one. A new
         * artifact therefore always ends up under namespace, qualifier, id, version and path sets.
         */
        private static Artifact createArtifactInternal(ArtifactPos artifactPos, IArtifact iartifact) {
           IContentInfo contentInfo=iartifact.getContentInfo();
           IArtifactKey key=iartifact.getKey();

           if (artifactPos != null) {
              // continue below the deepest existing container that matched the key
              String attrName=artifactPos.getContainer().getAttrName();
              if (attrName.equals(XMLConstants.ATT_NAMESPACE)) {
                 return createArtifactAtNsContainer(contentInfo, artifactPos.getContainer(), iartifact, key);
              } else if (attrName.equals(XMLConstants.ATT_QUALIFIER)) {
                   return createArtifactAtQualContainer(contentInfo, artifactPos.getContainer(), iartifact, key);
              } else if (attrName.equals(XMLConstants.ATT_ID)) {
                 return createArtifactAtIdContainer(contentInfo, artifactPos.getContainer(), iartifact, key);
              } else if (attrName.equals(XMLConstants.ATT_VERSION)) {
                 return createArtifactAtVersionContainer(contentInfo, artifactPos.getContainer(), iartifact, key);
             } else if (attrName.equals(XMLConstants.ATT_PATH)) {
                return createArtifactAtPathContainer(contentInfo, artifactPos.getContainer(), iartifact, key);
             }
           }
           // Reached when there was no match, or when the container's attribute is none of the
           // five names. The new namespace set is not yet part of the toc; createArtifact attaches
           // it.
           String ns=key.getNamespace();
           ContainedSet csNs=new ContainedSet();
           csNs.setAttr(XMLConstants.ATT_NAMESPACE, ns);
           csNs.setSummary(new Summary());
           
           return createArtifactAtNsContainer(contentInfo, csNs, iartifact, key);
        }
        /**
         * When the new artifact has no holder, its root object is the new namespace set, which is
         * attached to the toc here before summaries are raised, so modifyParentSummary can climb
         * all the way to the Toc. Newly built sets start with empty summaries, so each of them
         * ends with a count of 1.
         */
        private Artifact createArtifact(ArtifactPos artifactPos, IArtifact iartifact) {
            trace.entering();
            Artifact artifact=createArtifactInternal(artifactPos, iartifact);
            ElementHolder holder=ElementHolder.getHolder(artifact);
            if (holder==null) {
                Object root=ElementHolder.getRootObject(artifact);
                ContainedSet csNs=(ContainedSet)root;
                csNs.initContainer(toc);
                toc.getContents().add(csNs);
            }
            modifyParentSummary(artifact.getContainerObject(), artifact, true);
            trace.exiting();
            return artifact;
        }
        /**
         * Names the toc by its file path, or else its URL, or else an empty string, inside the
         * localized message.
         */
        public String getHolderUserString() {
          String msg;
          if (tocPath!=null) {
             msg=NLS.bind(Messages.artifact_toc_user_string, tocPath.toString());
          } else if (tocUrl!=null) {
             msg=NLS.bind(Messages.artifact_toc_user_string, tocUrl.toString());
          } else {
             msg=NLS.bind(Messages.artifact_toc_user_string, "");
          }
          return msg;
        }

        public IPath getPath() {
            return tocPath;
        }
        public URL getURL() {
            return tocUrl;
        }
        /**
         * The location is derived by ElementHolder from this holder's path or URL.
         */
        public String getLocation() {
            return ElementHolder.getLocation(this);
        }
        /**
         * The toc is the top holder, so it has no parent.
         */
        public ElementHolder getParentHolder() {
            return null;
        }

        public IReadArtifactRepo.ISummary getSummary() {
            return toc.getSummary();
        }
        public Version getVersion() {
            return toc.getVersion();
        }

        /**
         * The top-level categories are the namespace sets.
         */
        public List getContainedCategories() {
            return toc.getContents();
        }
        /**
         * An IOException is logged on the session as an error status with the category's user
         * string and then raised as a CoreException.
         */
        public List getContents(IArtifactSession session, IReadArtifactRepo.ICategory category, IProgressMonitor monitor) throws CoreException {
            try {
                return getContents((AbstractContainedSet)category);
            } catch (IOException e) {
               String msg=NLS.bind(Messages.get_category_contents_failed, category.toUserString());
               IStatus status=StatusUtil.getError(IStatusCodes.ERROR_STATUS_CANT_GET_CATEGORY_CONTENTS, msg, e);
               session.log(status);
               throw new CoreException(status);
            }
        }
        /**
         * Returns null when the key has no entry.
         */
        public IArtifact getTocArtifact(IArtifactSession session, IArtifactKey key, IProgressMonitor monitor) {
            Artifact artifact=getArtifact(key);
            return artifact;
        }
        /**
         * Returns null when the key has no entry, otherwise that entry's content info.
         */
        public IContentInfo getArtifactInfo(IArtifactSession session, IArtifactKey key, IProgressMonitor monitor) {
            IArtifact artifact=getTocArtifact(session,key, monitor);
            IContentInfo ci=artifact==null ? null : artifact.getContentInfo();
            return ci;
        }
        /**
         * Builds a set's file name from the chain of sets from the top level down to it. The
         * attribute names are concatenated with a slash before the third, then a slash is added,
         * then the values joined by underscores with one trailing "*" dropped, then ".xml". For
         * example, namespace "eclipse", qualifier "plugins" and id "org.foo*" give
         * "nq/id/eclipse_plugins_org.foo.xml", while the qualifier set alone gives
         * "nq/eclipse_plugins.xml".
         */
        private String getContainedSetHref(AbstractContainedSet cs) {
            ArrayList valuePath=new ArrayList();
            ArrayList attrPath=new ArrayList();
            for (AbstractContainedSet current=cs;current!=null;current=AbstractContainedSet.as(ElementHolder.getContainer(current, true, true))) {
                String value=current.getAttrValue();
                if (value.endsWith("*")) {
                    value=value.substring(0,value.length()-1);
                }
                // Inserting at the front reverses the upward walk, so the outermost set comes
                // first.
                valuePath.add(0, value);
                attrPath.add(0, current.getAttrName());

            }
            StringBuffer sb=new StringBuffer();
            int i=0;
            for (Iterator iter=attrPath.iterator();iter.hasNext();) {
                String attrName=(String)iter.next();
                if (i==2) {
                    sb.append('/');
                }
                sb.append(attrName);
                i++;
            }
            sb.append('/');
            boolean first=true;
            for (Iterator iter=valuePath.iterator();iter.hasNext();) {
                String value=(String)iter.next();
                if (!first) {
                    sb.append('_');
                }
                sb.append(value);
                first=false;
            }
            sb.append(CSET_XML);
            return sb.toString();
        }
        /**
         * Writes the set to its href file under the toc base path, closing the file even if
         * writing fails.
         */
        private void writeIdHolder(ContainedSet cs) throws IOException {
           ContainedSetFile csetFile=null;
            try {
                String href=getContainedSetHref(cs);
                csetFile=ContainedSetFile.create(tocBasePath, href, false);
                ArtifactTocWriter.writeContainedSetFile(params, csetFile, cs);
            } finally {
               if (csetFile!=null) {
                  csetFile.close();
               }
            }
        }
        /**
         * Builds the reference that replaces a written set. It carries the same attribute, a
         * summary built from the set's summary, the href, and the set's ETag when ETags are used.
         */
        private ContainedSetReference createContainedSetReference(ContainedSet cs) {
           String href=getContainedSetHref(cs);
           ContainedSetReference csr=new ContainedSetReference();
            if (params.useETag()) {
                csr.setETag(cs.getETag());
            }
            csr.setSummary(new Summary(cs.getMutableSummary()));
            csr.setAttr(cs.getAttrName(), cs.getAttrValue());
            csr.initHREF(href);
            return csr;
        }
        /**
         * Writes a qualifier set to its own file. When id sets are split too, each inline id set
         * is written out and replaced by a reference, and each open referenced id set with
         * recorded changes is rewritten. The qualifier file itself is skipped when no sub-file
         * changed under ETags and its holder has no recorded changes.
         */
        private void writeQualHolder(ContainedSet cs) throws IOException {
            boolean changedSubFiles=false;
            if (params.writeIdHolder()) {
               ArrayList written=new ArrayList();
               for (Iterator idIter=cs.getContained().iterator();idIter.hasNext();) {
                  AbstractContainedSet acsId=(AbstractContainedSet)idIter.next();
                  if (acsId instanceof ContainedSet) {
                     ContainedSet csId=(ContainedSet)acsId;
                     if (params.useETag()) {
                        String etag=ETagUtil.newETag(csId.getETag());
                        csId.setETag(etag);
                     }
                     writeIdHolder(csId);
                     if (params.useETag()) {
                         changedSubFiles=true;
                     }
                     ContainedSetReference csr=createContainedSetReference(csId);
                     // Written sets are removed through the iterator, and their references are
                     // appended only after the loop, so the list is not changed by other means
                     // while it is being iterated.
                     idIter.remove();
                     csId.releaseContainer();
                     written.add(csr);
                  } else if (acsId instanceof ContainedSetReference) {
                     ContainedSetReference csrId=(ContainedSetReference)acsId;
                     ElementHolder refHolder=ElementHolder.getHolder(csrId);
                     ContainedSetHolder holder=(ContainedSetHolder)refHolder.getOpenHolder(csrId);
                     // A reference whose holder is not open has not been loaded, so there is
                     // nothing to rewrite.
                     if (holder==null) {
                        continue;
                     }
                     // Changes may be recorded on the referring holder or on the set's own holder;
                     // the first non-null update is used.
                     ElementHolder.Update update=refHolder.getHolderUpdate(holder);
                     if (update == null) {
                        update=holder.getHolderUpdate(holder);
                     }
                     if (update!=null && update.hasChanges()) {
                        if (params.useETag()) {
                           String etag=ETagUtil.newETag(csrId.getETag());
                           csrId.setETag(etag);
                           ContainedSet containedSet=holder.getContainedSet();
                           containedSet.setETag(etag);
                        }
                        writeIdHolder(holder.getContainedSet());
                        if (params.useETag()) {
                           changedSubFiles=true;
                        }
                     }
                     // The holder is closed and its set detached whether or not it was rewritten.
                     holder.closeHolder();
                     holder.getContainedSet().releaseContainer();
                  }
               }
               List idContained=cs.getContained();
               for (Iterator writtenIter=written.iterator();writtenIter.hasNext();) {
                  ContainedSetReference csr=(ContainedSetReference)writtenIter.next();
                  idContained.add(csr);
                  csr.initContainer(cs);
               }
            }
            // Under ETags, a rewritten id file changes that reference's etag inside this set, so
            // the qualifier file is always rewritten in that case.
            if (!changedSubFiles) {
                ElementHolder holder=ElementHolder.getHolder(cs);
                ElementHolder.Update update=getHolderUpdate(holder);
                // An inline set's changes are recorded on this toc holder; a loaded set's changes
                // may be on its own holder.
                if (update==null && holder!=this) {
                    update=holder.getHolderUpdate(holder);
                }
                if (update==null || !update.hasChanges()) {
                    return;
                }
            }
           ContainedSetFile csetFile=null;
            try {
                String href=getContainedSetHref(cs);
                csetFile=ContainedSetFile.create(tocBasePath, href, false);
                ArtifactTocWriter.writeContainedSetFile(params, csetFile, cs);
            } finally {
               if (csetFile!=null) {
                  csetFile.close();
               }
            }
        }
        /**
         * Splits each namespace's qualifier sets into their own files. Empty qualifier sets lose
         * both their file and their entry, inline sets are written and replaced by references, and
         * references are rewritten only when loaded and changed. Replacements are appended after
         * each namespace's loop.
         */
        private void writeTocWithHolder(Toc newToc) throws IOException {
            for (Iterator nsIter=newToc.getContents().iterator();nsIter.hasNext();) {
                ContainedSet csNs=(ContainedSet)nsIter.next();
                ArrayList written=new ArrayList();
                for (Iterator qualIter=csNs.getContained().iterator();qualIter.hasNext();) {
                    AbstractContainedSet acsQual=(AbstractContainedSet)qualIter.next();
                    // A summary count of 0 means the qualifier set holds no artifacts, so it is
                    // dropped rather than written.
                    if (acsQual.getSummary().getCount()==0) {
                        removeQualHolder(acsQual);
                        qualIter.remove();
                        acsQual.releaseContainer();
                        continue;
                    }
                    if (acsQual instanceof ContainedSet) {
                        ContainedSet csQual=(ContainedSet)acsQual;
                        if (params.useETag()) {
                           String etag=ETagUtil.newETag(csQual.getETag());
                            csQual.setETag(etag);
                        }
                        writeQualHolder(csQual);
                        ContainedSetReference csr=createContainedSetReference(csQual);
                        qualIter.remove();
                        csQual.releaseContainer();
                        written.add(csr);
                    } else if (acsQual instanceof ContainedSetReference) {
                        ContainedSetReference csrQual=(ContainedSetReference)acsQual;
                        // A reference that was never opened has not changed, so it is left as it
                        // is.
                        ElementHolder holder=getOpenHolder(csrQual);
                        if (holder==null) {
                            continue;
                        }
                        ElementHolder.Update update=getHolderUpdate(holder);
                        if (update==null) {
                            update=holder.getHolderUpdate(holder);
                        }
                        if (update!=null && update.hasChanges()) {
                           ContainedSetHolder csh=(ContainedSetHolder)holder;
                            if (params.useETag()) {
                               String etag=ETagUtil.newETag(csrQual.getETag());
                                csrQual.setETag(etag);
                                csh.getContainedSet().setETag(etag);
                            }
                            writeQualHolder(csh.getContainedSet());
                        }
                        // Open qualifier holders are closed after this pass, whether or not they
                        // were rewritten.
                        holder.closeHolder();
                    }
                }
                List nsContained=csNs.getContained();
                for (Iterator writtenIter=written.iterator();writtenIter.hasNext();) {
                    ContainedSetReference csr=(ContainedSetReference)writtenIter.next();
                    nsContained.add(csr);
                    csr.initContainer(csNs);
                }
            }
        }
        /**
         * Finds the file of an empty qualifier set: a reference uses its href, and an inline set
         * uses its computed href. An open holder is closed before the file is deleted.
         */
        private void removeQualHolder(AbstractContainedSet acsQual) {
            File file;
            if (acsQual instanceof ContainedSetReference) {
                ContainedSetReference csr=(ContainedSetReference)acsQual;
                ElementHolder holder=getOpenHolder(csr);
                if (holder!=null) {
                    holder.closeHolder();
                }
                file=tocBasePath.append(csr.getHREF()).toFile();
                
            } else {
                String href=getContainedSetHref(acsQual);
                file=tocBasePath.append(href).toFile();
            }
            FileUtil.rm(file);
        }
        /**
         * Writes only when the update reports a change, so a batch that already matched the stored
         * entries leaves every file untouched.
         */
        private void writeToc(TocFile tocFile, TocUpdate tocUpdate) throws IOException {
            if (tocUpdate.doUpdate()) {
                Toc newToc=tocUpdate.getTocHolder().getToc();
                writeToc(tocFile, newToc, false);
            }
        }
        /**
         * With ETags, the toc etag is always renewed, so the toc file is always written. Otherwise
         * the write is skipped when the toc holder has no recorded changes, unless force is set.
         * Split files are written first, so the toc records their new references and etags.
         */
        private void writeToc(TocFile tocFile, Toc newToc, boolean force) throws IOException {
            if (params.useETag()) {
                String newETag=ETagUtil.newETag(newToc.getETag());
                newToc.setETag(newETag);
            }
            if (params.writeQualHolder()) {
               writeTocWithHolder(newToc);
            }
            if (!force && !params.useETag()) {
                ElementHolder newTocHolder=ElementHolder.getHolder(newToc);
                ElementHolder.Update update=newTocHolder.getHolderUpdate(newTocHolder);
                if (update==null || !update.hasChanges()) {
                    return;
                }
            }
            ArtifactTocWriter.writeTocFile(params, tocFile, newToc);
        }
    }

    /**
     * Holder for one contained-set file. References inside it resolve against the root TocHolder's
     * base, which is found by passing null.
     */
    abstract static class ContainedSetHolder extends ElementHolder {
        private ContainedSet cset;

        ContainedSetHolder(ElementHolder parentHolder) {
            super(parentHolder);
        }
        public ContainedSet getContainedSet() {
            return cset;
        }
        public void setContainedSet(ContainedSet cs) {
            cset=cs;
        }
        protected ElementHolder doResolveRef(IHasHREF ref) throws IOException {
            return TocHolder.doResolveContainedSetRef(null, ref);
        }

        /**
         * Prints the held set, or "null" when nothing was parsed, through the indent writer.
         */
        public void dump(IndentWriter iw, boolean resolve) {
            iw.enter();
            try {
                PrintWriter pw=iw.getPrintWriter();
                pw.print("contained cset=");
                if (cset==null) {
                    pw.println(cset);
                } else {
                    cset.dump(iw, resolve);
                }

            } finally {
                iw.leave();
            }
        }
    }

    /**
     * Holder for a contained set loaded from a URL; its user string is that URL.
     */
    static class ContainedSetURL extends ContainedSetHolder implements ElementHolder.URLElementHolder {
        private URL url;
        ContainedSetURL(ElementHolder parentHolder, URL url) {
            super(parentHolder);
            this.url = url;
        }

        public URL getURL() {
            return url;
        }
        public String getHolderUserString() {
            return url.toString();
        }
        public String getLocation() {
            return ElementHolder.getLocation(this);
        }
    }
    /**
     * Holder for a contained set loaded from a local file; its user string is that path.
     */
    static class ContainedSetPath extends ContainedSetHolder implements ElementHolder.PathElementHolder {
      private IPath path;
      ContainedSetPath(ElementHolder parentHolder, IPath path) {
         super(parentHolder);
          this.path = path;
      }

      public IPath getPath() {
          return path;
      }
      public String getHolderUserString() {
          return path.toString();
      }
      public String getLocation() {
         return ElementHolder.getLocation(this);
      }
    }

    /**
     * Element and attribute names used in the toc XML.
     */
    public static interface XMLConstants {
        static final String ELEM_ATOC="atoc";
        static final String ATT_ETAG="etag";

        static final String ELEM_CONTAINED_SET="cset";
        static final String ATT_HREF="href";

        static final String ELEM_SUMMARY_SET="summary";
        static final String ATT_COUNT="count";
        static final String ATT_TOTAL_SIZE="totalSize";

        static final String ELEM_DIGEST_SUMMARY="digs";

        static final String ELEM_ARTIFACT="af";

        static final String ATT_NAMESPACE="n";
        static final String ATT_QUALIFIER="q";
        static final String ATT_ID="id";
        static final String ATT_VERSION="v";
        static final String ATT_PATH="p";

        static final String ATT_EXPLODED="ex";
        static final String ATT_SIZE="sz";


        static final String ELEM_DIGEST="dig";
        static final String ATT_DIGEST_ALGORITHM="da";
        static final String ATT_DIGEST_VALUE="dv";

        /**
         * The five set attributes in nesting order from outermost to innermost, matching the
         * levels built by the createArtifactAt*Container chain.
         */
        static final String[] CONTAINED_SET_CAPTURED_ATTRIBUTES=new String[] {
            ATT_NAMESPACE,
            ATT_QUALIFIER,
            ATT_ID,
            ATT_VERSION,
            ATT_PATH
        };
    }

    /**
     * Loads a local toc read-only. The holder comes back with an empty toc when the file gives no
     * stream, and null is returned on FileNotFoundException. The file is closed in every case, and
     * this method is synchronized on the class like the other entry points.
     */
    public static synchronized TocHolder getToc(Parameters params, IPath contentFolderPath) throws Exception {
        trace.entering(contentFolderPath);
        TocFile tocFile = null;
        try {
            tocFile=TocFile.create(params, contentFolderPath, true);
            // The holder's base is the toc directory, so split-set hrefs resolve beside atoc.xml.
            TocHolder tocHolder=new TocHolder(params, TocFile.getTocBase(params, contentFolderPath), new Path(tocFile.getLocation()));
            InputStream input=tocFile.getInputStream();
            if (input!=null) {
                ArtifactTocReader.parseToc(params, tocHolder, input);
            }
            trace.exiting();
            return tocHolder;
        } catch (FileNotFoundException e) {
            trace.catching(e);
            return null;
        } finally {
           if (tocFile!=null) {
              tocFile.close();
           }
        }
    }

    /**
     * Opens the file at base plus href read-only and parses it into a new path holder whose parent
     * is parentHolder. A missing stream leaves the holder without a set.
     */
    private static synchronized ContainedSetPath getContainedSet(Parameters params, ElementHolder parentHolder, IPath base, ElementHolder.IHasHREF ref) throws IOException {
        trace.entering();
        ContainedSetFile csetFile=null;
        try {
            csetFile=ContainedSetFile.create(base, ref.getHREF(), true);
            ContainedSetPath csetp=new ContainedSetPath(parentHolder, new Path(csetFile.getLocation()));
            InputStream input=csetFile.getInputStream();
            if (input!=null) {
                ArtifactTocReader.parseContainedSet(params, ref, csetp, csetFile.getLocation(),input);
            }
            trace.exiting();
            return csetp;
        } finally {
           if (csetFile!=null) {
              csetFile.close();
           }
        }
    }
    /**
     * Fetches base plus href over the transfer layer and parses it into a URL holder. A
     * FileNotFoundException passes through unchanged, and a CoreException whose status carries an
     * IOException is unwrapped, so callers only see IOExceptions.
     */
    private static synchronized ContainedSetURL getContainedSet(Parameters params, ElementHolder parentHolder,
          URL base, ElementHolder.IHasHREF ref) throws IOException {
        trace.entering();
        URL contentSetUrl=new URL(PathUtil.concatPathSegments(base.toString(), ref.getHREF()));
        ContainedSetURL cseturl=new ContainedSetURL(parentHolder, contentSetUrl);
        try {
            InputStream is=TransferUtils.getStreamForURL(contentSetUrl, null);
            ArtifactTocReader.parseContainedSet(params, ref, cseturl, contentSetUrl.toString(), is);
            trace.exiting();
            return cseturl;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (CoreException e) {
            if (e.getStatus().getException() instanceof IOException) {
                IOException ioe=(IOException)e.getStatus().getException();
                throw ioe;
            }
            // A CoreException without an IOException cause is wrapped so that it still fits the
            // IOException signature.
            throw new WrappedCoreIOException(e);
        }

    }

    /**
     * For a remote toc, the toc file is at base plus atocDir plus atocXml, and references resolve
     * against base plus atocDir. A missing file gives null, and every other exception is traced
     * and rethrown as it is.
     */
    public static synchronized TocHolder getToc(Parameters params, URL contentFolderUrl) throws IOException, CoreException, Exception {
        trace.entering(contentFolderUrl);
        try {
            URL tocBaseUrl=new URL(PathUtil.concatPathSegments(contentFolderUrl.toString(), params.getAtocDir()));
            URL tocUrl=new URL(PathUtil.concatPathSegments(contentFolderUrl.toString(), new StringBuffer().append(params.getAtocDir()).append(params.getAtocXml()).toString()));
            TocHolder tocHolder=new TocHolder(params, tocBaseUrl, tocUrl);
            InputStream is=TransferUtils.getStreamForURL(tocUrl, null);
            ArtifactTocReader.parseToc(params, tocHolder, is);
            trace.exiting();
            return tocHolder;
        } catch (MalformedURLException e) {
            trace.catching(e);
            throw e;
        } catch (FileNotFoundException e) {
           trace.exiting("null");
           return null;
        } catch (CoreException e) {
            trace.catching(e);
            throw e;
        } catch (IOException e) {
            trace.catching(e);
            throw e;
        } catch (Exception e) {
            trace.catching(e);
            throw e;
        }
    }

    /**
     * Writes a new toc. force set to true makes the write happen even though nothing was recorded
     * as changed.
     */
    public static synchronized void createToc(Parameters params, IPath contentFolderPath) throws Exception {
      trace.entering(contentFolderPath);
      TocFile tocFile=null;
      try {
         tocFile=TocFile.create(params, contentFolderPath, false);
         TocHolder tocHolder=new TocHolder(params, TocFile.getTocBase(params, contentFolderPath), new Path(tocFile.getLocation()));
         Toc newToc=tocHolder.getToc();
         tocHolder.writeToc(tocFile, newToc, true);
      } finally {
         if (tocFile != null) {
            tocFile.close();
         }
      }
      trace.exiting();
   }

   /**
    * Deletes the toc file, then removes empty directories under its directory. A failure to remove
    * those directories is ignored.
    */
   public static synchronized void removeEmptyToc(Parameters params, IPath repoPath) {
      trace.entering(repoPath);
      File file=TocFile.getTocPath(params, repoPath).toFile();
      FileUtil.rm(file);
      File dir=file.getParentFile();
      if (dir.isDirectory()) {
         try {
            com.ibm.cic.common.core.utils.Util.deleteEmptyDirs(dir);
         } catch (IOException e) {
            // if there is a problem deleting some directories we live with it.
         }
      }
      trace.exiting();
   }

    /**
     * Opens the toc for writing, loads the existing entries, applies addOrUpdateArtifact to each
     * given artifact, and writes only if any of them changed.
     */
    public static synchronized void addOrUpdateTocArtifacts(Parameters params, IPath contentFolderPath, final IArtifact[] artifacts)
            throws Exception {

        trace.entering(contentFolderPath);
        if (trace.traceEntering) {
            // The trace shows at most the first three artifacts. For example, 5 artifacts print
            // entries 0 to 2 and then "2 more".
            int n=artifacts.length > 3 ? 3 : artifacts.length;
            for (int i=0;i<n;i++) {
                IArtifact artifact=artifacts[i];
                trace.println(".. {0}: {1}", Integer.toString(i), artifact.toString()); //$NON-NLS-1$
            }
            int notShown=artifacts.length-n;
            if (notShown>0) {
                trace.println(".. {0} more ommitted", Integer.toString(notShown)); //$NON-NLS-1$
            }
        }
        TocFile tocFile=null;
        try {
           tocFile=TocFile.create(params, contentFolderPath, false);
            TocHolder tocHolder=new TocHolder(params, TocFile.getTocBase(params, contentFolderPath), new Path(tocFile.getLocation()));
            TocUpdate tocUpdate=new TocUpdate(tocHolder, artifacts) {
                @Override
				public boolean doUpdate() {
                   boolean isDirty=false;
                    for (int i=0;i<artifactsToUpdate.length;i++) {
                        IArtifact iartifact=artifactsToUpdate[i];
                        if (this.tocHolder.addOrUpdateArtifact(iartifact)) {
                           isDirty=true;
                        }
                    }
                    return isDirty;
                }
            };
            updateToc(params, tocHolder, tocFile, tocUpdate);

        } finally {
           if (tocFile!=null) {
              tocFile.close();
           }
        }
        trace.exiting();
    }

    /**
     * Works like addOrUpdateTocArtifacts but removes entries. After the toc is closed, it prunes
     * empty directories under the toc file's directory, which deleted split files can leave
     * behind.
     */
    public static synchronized void removeTocEntries(Parameters params, IPath contentFolderPath, final IArtifact[] artifactsToRemove)
          throws Exception {
       trace.entering(contentFolderPath);
       TocFile tocFile=null;
       try {
          tocFile=TocFile.create(params, contentFolderPath, false);
          TocHolder tocHolder=new TocHolder(params, TocFile.getTocBase(params, contentFolderPath), new Path(tocFile.getLocation()));
          TocUpdate tocUpdate=new TocUpdate(tocHolder, artifactsToRemove) {
             @Override
			public boolean doUpdate() {
                boolean isDirty=false;
                for (int i=0;i<artifactsToUpdate.length;i++) {
                    IArtifact iartifact=artifactsToUpdate[i];
                    if (this.tocHolder.remove(iartifact)) {
                       isDirty=true;
                    }
                }
                return isDirty;
             }
          };
          updateToc(params, tocHolder, tocFile, tocUpdate);

       } finally {
          if (tocFile!=null) {
              tocFile.close();
              File file=new File(tocFile.getLocation());
              File dir=file.getParentFile();
              if (dir.isDirectory()) {
                 com.ibm.cic.common.core.utils.Util.deleteEmptyDirs(dir);
              }
          }
       }
       trace.exiting();
    }

    /**
     * Existing content must be parsed before the update runs. Otherwise lookups would find nothing
     * and every artifact would be treated as new.
     */
    private static void updateToc(Parameters params, final TocHolder tocHolder, final TocFile tocFile, final TocUpdate tocUpdate)
          throws IOException, Exception {
       InputStream input=tocFile.getInputStream();
       if (input != null) {
             ArtifactTocReader.parseToc(params, tocHolder, input);
       }
       tocHolder.writeToc(tocFile, tocUpdate);
    }

    /**
     * Locates the toc file and its directory under a repository path, using the layout given by
     * Parameters.
     */
    private static class TocFile extends AdvisoryLockedFile {
        public static IPath getTocBase(final Parameters params, IPath repoPath) {
           return repoPath.append(params.getAtocDir());
        }
        public static IPath getTocPath(final Parameters params, IPath repoPath) {
           return repoPath.append(new StringBuffer().append(params.getAtocDir()).append(params.getAtocXml()).toString());
        }
        public TocFile(File file, boolean forReadingOnly) throws IOException {
           super(file, forReadingOnly);
        }
        /**
         * When the file is opened for writing, the toc directory is created first, and a failure
         * to create it raises an IOException.
         */
        public static TocFile create(Parameters params, IPath repoPath, boolean forReadingOnly) throws IOException {
           File file=getTocPath(params, repoPath).toFile();
           if (!forReadingOnly) {
              File parent=file.getParentFile();
              if (!parent.exists() && !parent.mkdirs()) {
                 throw new IOException("Failed to mkdirs directory:" + parent.toString());
              }
           }
           return new TocFile(file, forReadingOnly);
        }
     }

    /**
     * Holds one batch of artifacts and the holder to apply them to. doUpdate returns true if any
     * of them changed the toc.
     */
    private abstract static class TocUpdate {
        TocHolder tocHolder;
        IArtifact[] artifactsToUpdate;
        public TocUpdate(TocHolder tocHolder, IArtifact[] artifactsToUpdate) {
            this.tocHolder=tocHolder;
            this.artifactsToUpdate=artifactsToUpdate;
        }
        public abstract boolean doUpdate();

        public TocHolder getTocHolder() {
            return tocHolder;
        }

    }
}
