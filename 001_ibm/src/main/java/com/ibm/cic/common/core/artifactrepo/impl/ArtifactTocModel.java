/*
 * Models a repository table of contents as a tree that can be listed, searched by attributes and
 * dumped as text. A Toc holds top-level contained sets. A ContainedSet holds Artifacts and further
 * sets, while a ContainedSetReference points by href to content held elsewhere. Each set carries
 * one attribute name/value pair, and an Artifact with no explicit id, version or path inherits
 * them by walking up the container chain through ElementHolder.getContainer. Summary keeps counts,
 * total sizes and per-algorithm digest counts. Traversal goes through Visitor callbacks, and the
 * dump methods write nested text through IndentWriter for toString.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.internal.artifactrepo.ArtifactRepositoryAdapters;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.AbstractArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.model.adapterdata.impl.ArtifactKey;
import com.ibm.cic.common.core.utils.IndentWriter;
import com.ibm.cic.common.downloads.ContentInfo;
import com.ibm.cic.common.downloads.IContentInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * Just information with very little semantic interpretation -
 * mostly used for listing the toc entries.
 */
public class ArtifactTocModel {

	/**
	 * Toc.accept and ContainedSet.accept call these hooks in tree order. The defaults continue
	 * everywhere and do nothing, so a subclass overrides only the hooks it needs.
	 */
	public static class Visitor {
		
		/**
		 * @param toc
		 * @return true to continue visiting, false to skip to end.
		 */
		public boolean beginToc(Toc toc) {
			return true;
		}
		public void endToc(Toc toc) {
		}
		public boolean beginContainedSet(ContainedSet cs) {
			return true;
		}
		public boolean endContainedSet(ContainedSet cs) {
			return true;
		}
		public void visitContainedSetRef(ContainedSetReference csr) {
		}
		public void visitArtifact(Artifact artifact) {
		}
	}
	
	/**
	 * TOC contained by a container (either a ToCReceiver or a ContainedSet)
	 */
	public static class Toc implements ElementHolder.IElementHasContainer{

		/**
		 * The container is set once by the constructor and can only be cleared by
		 * releaseContainer, which returns the old value and leaves null behind.
		 */
		private Object /*TocReceiver or ContainedSet*/ container;
		private String etag;
		private Summary summary;
		private Version version;
		/**
		 * accept casts each entry to AbstractContainedSet, but dump casts each to ContainedSet, so
		 * dump expects only ContainedSet entries at top level.
		 */
		private List /*AbstractContainedSet*/contents = new ArrayList();

		public Toc(Object container) {
			this.container = container;
		}

		public Object getContainerObject() {
			return container;
		}

		public Object releaseContainer() {
			Object obj = container;
			container = null;
			return obj;
		}

		public List getContents() {
			return contents;
		}

		/**
		 * Looks only at the given set, not at this toc. A set still holding the shared NO_SUMMARY
		 * has count 0 and reports false.
		 */
		public boolean hasContents(AbstractContainedSet acs) {
			if (acs.getSummary().getCount() > 0 ){
				// likely to have some contents
				return true;
			}
			return false;
		}

		public Summary getSummary() {
			// Created lazily, so callers never get null. After setSummary(null), a fresh empty
			// Summary is made on the next call.
			if (summary == null) summary = new Summary();
			return summary;
		}

		public String getETag() {
			return etag;
		}
		public void setETag(String etag) {
			this.etag = etag;
		}

		public void setSummary(Summary summary) {
			this.summary = summary;
		}

		public void setVersion(Version version) {
			this.version = version;
		}

		public Version getVersion() {
			return version;
		}

		public void accept(Visitor visitor) {
			// endToc runs in the finally block even when beginToc returns false or a child throws.
			// The boolean from each child's accept is ignored, so one set returning false does not
			// stop its siblings.
			try {
				boolean cont = visitor.beginToc(this);
				if (!cont) return;
				Iterator iter = contents.iterator();
				while (iter.hasNext()) {
					AbstractContainedSet acs = (AbstractContainedSet)iter.next();
					acs.accept(visitor);
				}
			}
			finally {
				visitor.endToc(this);
			}
		}

		public void dump(IndentWriter iw, boolean resolve) {
			// enter and leave are paired in try/finally so the indentation level is restored even
			// if a child dump throws. etag and "summary:" are printed with no separator between
			// them.
			iw.enter();
			try {
				PrintWriter pw = iw.getPrintWriter();
				pw.print("hashCode="); //$NON-NLS-1$
				pw.println(Integer.toHexString(hashCode()));
				pw.print("etag="); //$NON-NLS-1$
				pw.print(etag);
				pw.print("summary:"); //$NON-NLS-1$
				if (summary != null){
					summary.dump(pw);
				}
				else {
					pw.print("null"); //$NON-NLS-1$
				}
				Iterator iter = getContents().iterator();
				while (iter.hasNext()) {
					ContainedSet cs = (ContainedSet)iter.next(); // assume all top-level
					cs.dump(iw, resolve);
				}
			}
			finally {
				iw.leave();
			}
		}

		public String dumpToString() {
			StringWriter sw = new StringWriter();
			IndentWriter iw = new IndentWriter(new PrintWriter(sw));
			dump(iw, false);
			return sw.toString();
		}

		public String toString() {
			return dumpToString();
		}
	}
	
	/**
	 * Used for both artifacts directly contained in the toc as well as artifacts within category nodes.
	 * Mapping to IArtifactkey, is delayed until the key is required.
	 */
	public static class Artifact extends AbstractArtifact implements ElementHolder.IElementHasContainer{
		private ContainedSet container;
		/**
		 * The fields start as sentinel objects, and the getters compare them by identity (==).
		 * Only the exact sentinel instance triggers inheritance from the container chain, and any
		 * other string, even equal text, counts as an explicit value.
		 */
		private String idString=INHERIT_STRING;
		private String versionString =INHERIT_STRING;
		private IPath path=UNKNOWN_PATH;
		private Object extraInfo;

		
		/**
		 * new String makes an instance distinct from the interned literal, so a literal
		 * "INHERIT_STRING" passed to setIdString is kept as a real id and not mistaken for the
		 * sentinel.
		 */
		static final public String INHERIT_STRING = new String("INHERIT_STRING");
		static final public IPath UNKNOWN_PATH = new Path("UNKNOWN_PATH");
		
		public IArtifactKey toArtifactKey(){
			// Builds a new key on every call by walking the container chain for each part. If no
			// version is set or inherited, getVersionString returns the ATTR_VALUE_NULL text,
			// which the OSGi Version constructor rejects with IllegalArgumentException.
			return new ArtifactKey(getPath(), getNamespace(), getQualifier(), new SimpleIdentity(getIdString()), new Version(getVersionString()));			
		}
		
		public void dump(IndentWriter iw) {
			// getKey rebuilds the key here, so dumping also walks the container chain. Digest
			// pairs are written as " alg=value" only when the content info reports at least one
			// digest.
			iw.enter();
			try {
				PrintWriter pw = iw.getPrintWriter();
				pw.print("key="); //$NON-NLS-1$
				pw.print(getKey().toString());
				IContentInfo ci = getContentInfo();
				pw.print(" sizeInfo="); //$NON-NLS-1$
				pw.print(ci.getSizeInfo().toString());
				if (ci.getAvailableDigestsCount() > 0){
					String[] digests = ci.getAvailableMessageDigestAlgorithms();
					for (int i=0; i<digests.length; i++){
						String digest = digests[i];
						pw.print(" "); //$NON-NLS-1$
						pw.print(digest);
						pw.print("="); //$NON-NLS-1$
						pw.print(ci.getMessageDigestAsString(digest));
					}
					
				}
			}
			finally {
				iw.leave();
			}
		}
		
		public ContainedSet getContainer() {
			return container;
		}

		public Object releaseContainer() {
			Object obj = container;
			container = null;
			return obj;
		}

		public Object getContainerObject() {
			return container;
		}

		public Object getExtraInfo() {
			return extraInfo;
		}
		
		public void setExtraInfo(Object extraInfo) {
			this.extraInfo = extraInfo;
		}
		
		public void setContentSize(long size) {
			getMutableContentInfo().setSize(size);
		}

		public void setContentDigest(String algorithm, byte[] value) {
			getMutableContentInfo().setDigestValue(algorithm, value);
		}
		public void removeContentDigest(String algorithm) {
			getMutableContentInfo().removeDigest(algorithm);			
		}
		/**
		 * work up the category chain looking for a category with attrName as name
		 * and a value without a trailing wildcard
		 */
		public static String getFixedAttributeValue(AbstractContainedSet cs, String attrName){
			// A set matches only when its value has no trailing '*' and its name equals attrName.
			// Otherwise the walk moves to the enclosing set, and it ends with ATTR_VALUE_NULL when
			// as() returns null, for example at a Toc. Example: an artifact in set id=com.foo*
			// inside set n=bundles asks for "n"; the first set's name is "id", so the walk moves
			// up and returns "bundles". Asking for "id" skips the wildcard value too. cs must be
			// non-null, and each set on the chain must have had setAttr called, because its name
			// and value are dereferenced.
			if (!cs.getAttrValue().endsWith("*") && cs.getAttrName().equals(attrName)) { //$NON-NLS-1$
				return cs.getAttrValue();
			}
			AbstractContainedSet containedSet = AbstractContainedSet.as(ElementHolder.getContainer(cs, true, true));
			if (containedSet != null){
				return getFixedAttributeValue(containedSet, attrName);
			}
			return AbstractContainedSet.ATTR_VALUE_NULL;
		}
		
		
		private static boolean matchWithWildCard(String s, String p){
			// Only a trailing '*' acts as a wildcard and turns the test into a prefix match. For
			// example, p="1.0.*" matches "1.0.3" but not "1.1.0", and p="*" matches any string. A
			// '*' anywhere else is compared literally.
			if (p.endsWith("*")) { //$NON-NLS-1$
				return s.startsWith(p.substring(0, p.length()-1));
			}
			return s.equals(p);
		}
		
		/**
		 * @param attrs attribute constraints
		 * @param key
		 * @return true if the key matches all constraints
		 */
		public static boolean matches(Map attrs, IArtifactKey key){
			// A key that is absent from attrs places no constraint, so an empty map matches every
			// key. Namespace and qualifier must match exactly, while id, version and path are
			// compared by their string form and allow a trailing wildcard.
			String ns = (String)attrs.get("n"); //$NON-NLS-1$
			if (ns != null && !ns.equals(key.getNamespace())){
				return false;
			}
			String qual = (String)attrs.get("q"); //$NON-NLS-1$
			if (qual != null && !qual.equals(key.getQualifier())){
				return false;
			}
			String id = (String)attrs.get("id"); //$NON-NLS-1$
			if (id != null && !matchWithWildCard(key.getId().toString(), id)){
				return false;
			}
			String ver = (String)attrs.get("v"); //$NON-NLS-1$
			if (ver != null && !matchWithWildCard(key.getVersion().toString(), ver)){
				return false;
			}
			String strPath = (String)attrs.get("p"); //$NON-NLS-1$
			if (strPath != null && !matchWithWildCard(key.getPath().toString(), strPath)){
				return false;
			}
			return true;
		}
		
		/**
		 * Package-private. This must be called before any inherited getter, because getNamespace,
		 * getQualifier and the sentinel cases pass this container straight into
		 * getFixedAttributeValue.
		 */
		void initContainer(ContainedSet cntainer){
			container = cntainer;
		}

		public void setIdString(String idString) {
			this.idString = idString;
		}

		public void setPath(IPath path) {
			this.path = path;
		}

		public void setVersionString(String versionString) {
			this.versionString = versionString;
		}

		public String getNamespace(){
			return Artifact.getFixedAttributeValue(container, "n"); //$NON-NLS-1$
		}
		
		public String getQualifier(){
			return Artifact.getFixedAttributeValue(container, "q"); //$NON-NLS-1$
		}
		
		public String getIdString(){
			// The identity comparison here is why INHERIT_STRING is a distinct instance. When
			// nothing on the chain gives a fixed "id", the ATTR_VALUE_NULL sentinel string is
			// returned.
			if (idString == INHERIT_STRING){
				String attrValue = Artifact.getFixedAttributeValue(container, "id"); //$NON-NLS-1$
				return attrValue;
			}
			return idString;
		}
		
		public String getVersionString(){
			if (versionString == INHERIT_STRING){
				String attrValue = Artifact.getFixedAttributeValue(container, "v"); //$NON-NLS-1$
				return attrValue;
			}
			return versionString;
		}
		
		public IPath getPath(){
			// If the path is still UNKNOWN_PATH and no fixed "p" attribute is found, the
			// UNKNOWN_PATH sentinel itself is returned. The ATTR_VALUE_NULL check is by identity,
			// like the other sentinels.
			if (path == UNKNOWN_PATH){
				String attrValue = Artifact.getFixedAttributeValue(container, "p"); //$NON-NLS-1$
				if (attrValue != AbstractContainedSet.ATTR_VALUE_NULL){
					return new Path(attrValue);
				}
			}
			return path;
		}

		public IArtifactKey getKey() {
			return toArtifactKey();
		}

		public String toUserString() {
			// Both this and toNamespaceUniquePath rebuild the key each time, so they reflect the
			// current container chain.
			IArtifactKey key = toArtifactKey();
			return ArtifactRepositoryAdapters.toUserString(key);
		}

		public IPath toNamespaceUniquePath() {
			IArtifactKey key = toArtifactKey();
			return ArtifactPathMapperUtil.toNamespaceUniquePath(key);
		}
	}

	/**
	 * digestAlgorithms and digestCount are parallel arrays of equal length: digestCount[i] is the
	 * count for digestAlgorithms[i]. Every constructor and setDigestCount keeps the two lengths in
	 * step.
	 */
	static class Summary implements IReadArtifactRepo.ISummary{

		/**
		 * This default is shared by every AbstractContainedSet until setSummary is called. A
		 * change made through getMutableSummary on such a set therefore shows up in all of them.
		 */
		static final public Summary NO_SUMMARY = new Summary();
		private int count;
		private long totalSize;
		private String[] digestAlgorithms;
		private int[] digestCount;
		
		public Summary(int count, long totalSize, IContentInfo ci){
			super();
			this.count = count;
			this.totalSize = totalSize;
			// Each algorithm available in ci starts with a digest count of 1, whatever the count
			// argument is.
			digestAlgorithms = ci.getAvailableMessageDigestAlgorithms();
			digestCount = new int[digestAlgorithms.length];
			for (int i=0; i<digestCount.length; i++){
				this.digestCount[i]=1;
			}
		}
		public Summary(Summary s) {
			this.count = s.getCount();
			this.totalSize = s.getTotalSize();
			// The algorithm array is shared but the counts are copied. setDigestCount only writes
			// into digestCount and never into digestAlgorithms, replacing the array when it adds
			// one, so the shared array is never changed.
			this.digestAlgorithms = s.digestAlgorithms;
			this.digestCount = new int[digestAlgorithms.length];
			for (int i=0; i<digestCount.length; i++){
				this.digestCount[i]=s.digestCount[i];
			}
		}
		public Summary(IContentInfo ci) {
			// The count starts at 0, but totalSize takes the download size of ci and each of its
			// algorithms starts at 1.
			this.count = 0;
			this.totalSize = ci.getSizeInfo().getDownloadSize();
			this.digestAlgorithms = ci.getAvailableMessageDigestAlgorithms();
			this.digestCount = new int[digestAlgorithms.length];
			for (int i=0; i<digestCount.length; i++){
				this.digestCount[i]=1;
			}
		}
		public Summary() {
			this(0, 0, ContentInfo.EMPTY_CONTENT_INFO);
		}
		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public long getTotalSize() {
			return totalSize;
		}

		public void setTotalSize(long totalSize) {
			this.totalSize = totalSize;
		}

		public String[] getAvailableDigests() {
			return digestAlgorithms;
		}

		private int findDigestIndex(String algorithm){
			// A linear search that returns the first equal name, or -1 when the algorithm is
			// absent.
			for (int i=0; i<digestAlgorithms.length; i++){
				String da = digestAlgorithms[i];
				if (da.equals(algorithm)){
					return i;
				}
			}
			return -1;
		}
		
		public int getAvailableDigestsCount(String algorithm) {
			int i = findDigestIndex(algorithm);
			if (i != -1) return digestCount[i];
			return 0;
		}
		public void setDigestCount(String algorithm, int count){
			int i = findDigestIndex(algorithm);
			// An unknown algorithm is appended to the end of both arrays. For example, algorithms
			// [A] with counts [3] followed by setDigestCount("B", 2) gives [A, B] and [3, 2]. A
			// known algorithm has its count overwritten in place.
			if (i == -1){
				String[] newAlgorithms = new String[digestAlgorithms.length+1];
				for (int j=0; j<digestAlgorithms.length; j++){
					String al = digestAlgorithms[j];
					newAlgorithms[j] = al;
				}
				newAlgorithms[digestAlgorithms.length] = algorithm;
				int[] newDigestCounts = new int[digestCount.length+1];
				for (int j=0; j<digestCount.length; j++){
					int x = digestCount[j];
					newDigestCounts[j] = x;
				}
				newDigestCounts[digestCount.length] = count;
				digestAlgorithms = newAlgorithms;
				digestCount = newDigestCounts;
			}
			else {
				digestCount[i] = count;
			}
		}
		
		public void incrCount(int delta){
			this.count+=delta;
		}
		
		public void incrTotalSize(long size){
			this.totalSize+=size;
		}
		
		public void incrDigestCount(String algorithm, int delta){
			// An absent algorithm counts as 0, so incrDigestCount("B", 1) on [A] appends B with a
			// count of 1.
			int digestCnt = getAvailableDigestsCount(algorithm);
			digestCnt += delta;
			setDigestCount(algorithm, digestCnt);
		}
		
		public void dump(PrintWriter pw) {
			pw.print("count="); //$NON-NLS-1$
			pw.print(count);
			pw.print(" totalSize="); //$NON-NLS-1$
			pw.print(totalSize);
			pw.print(" digests:");//$NON-NLS-1$
			// Every pair, including the last one, is followed by a comma.
			for (int i=0; i<digestAlgorithms.length; i++){
				String algorithm = digestAlgorithms[i];
				pw.print(algorithm);
				pw.print("="); //$NON-NLS-1$
				pw.print(digestCount[i]);
				pw.print(",");//$NON-NLS-1$
			}
		}

	}
	
	interface IHolderContainsSet {
		ContainedSet getContainedSet();
	}

	/**
	 * Each set has a single name/value attribute, and its parent is another set or a Toc.
	 * Attribute lookups cross to the parent through ElementHolder.getContainer rather than reading
	 * the container field directly.
	 */
	static abstract class AbstractContainedSet implements ElementHolder.IElementHasContainer, IReadArtifactRepo.ICategory {
		private String etag;
		private Summary summary = Summary.NO_SUMMARY;
		private Object /*AbstractContainedSet or Toc */container;
		private String attrName;
		
		public static AbstractContainedSet as(Object obj) {
			if (obj instanceof AbstractContainedSet) {
				return (AbstractContainedSet) obj;
			}
			return null;
		}

		void initContainer(Object obj){
			this.container = obj;
		}
		
		public Object releaseContainer() {
			Object obj = container;
			container = null;
			return obj;
		}

		public Object getContainerObject() {
			return container;
		}


		public String getETag() {
			return etag;
		}

		public void setETag(String etag) {
			this.etag = etag;
		}

		public IReadArtifactRepo.ISummary getSummary() {
			return summary;
		}

		public Summary getMutableSummary() {
			return summary;
		}

		public void setSummary(Summary summary) {
			this.summary = summary;
		}

		public String getAttrName() {
			return attrName;
		}

		/**
		 * This is a distinct instance, so callers such as Artifact.getPath can tell "no value"
		 * apart from any real string by identity.
		 */
		static final public String ATTR_VALUE_NULL = new String("ATTR_VALUE_NULL");
		private String attrValue = ATTR_VALUE_NULL;
		
		public String getAttrValue() {
			return attrValue;
		}

		public void setAttr(String attrName, String attrValue){
			this.attrName = attrName;
			this.attrValue = attrValue;
		}

		public void addAttributes(Map attrs) {
			// Ancestors are added first, so the LinkedHashMap lists attributes from root to leaf.
			// A nearer set with the same name overwrites the value but keeps the key's original
			// position. Example: root n=x, child id=a.*, grandchild id=a.b gives {n=x, id=a.b}.
			AbstractContainedSet c = as(ElementHolder.getContainer(container, true, true));
			if (c != null){
				c.addAttributes(attrs);
			}
			attrs.put(attrName, attrValue);
		}
		
		public Map getAttributes() {
			Map attrs = new LinkedHashMap();
			addAttributes(attrs);
			return attrs;
		}
		
		public String getAttributeValue(String attributeName){
			// Returns the nearest set's value for the name, even a wildcard value such as "com.*",
			// unlike Artifact.getFixedAttributeValue, which skips those. attrName must have been
			// set, because equals is called on it.
			if (this.attrName.equals(attributeName)){
				return attrValue;
			}
			AbstractContainedSet containedSet = as(ElementHolder.getContainer(container, true, true));
			if (containedSet != null){
				return containedSet.getAttributeValue(attributeName);
			}
			return ATTR_VALUE_NULL;
		}
		
		public abstract boolean accept(Visitor visitor);

		public String toUserString() {
			return NLS.bind(Messages.category_user_string, attrName, attrValue);
		}

		/* start: Dump support */
		public abstract void dump(IndentWriter iw, boolean resolve);

		public String dumpToString() {
			StringWriter sw = new StringWriter();
			IndentWriter iw = new IndentWriter(new PrintWriter(sw));
			dump(iw, false);
			return sw.toString();
		}

		public String toString() {
			return dumpToString();
		}
		/* end:Dump support */
		
	}
	
	/**
	 * The reference holds only an href. accept reports it through visitContainedSetRef and does
	 * not descend into the referenced content, so visitors see only what they resolve themselves.
	 */
	static class ContainedSetReference extends AbstractContainedSet implements ElementHolder.IHasHREF {

		private String href;
		
		public void initHREF(String anHref) {
			this.href = anHref;
		}

		public String getHREF() {
			return href;
		}

		public boolean accept(Visitor visitor) {
			visitor.visitContainedSetRef(this);
			return true;
		}
		
		public void dump(IndentWriter iw, boolean resolve) {
			iw.enter();
			try {
				PrintWriter pw = iw.getPrintWriter();
				pw.print("href="); //$NON-NLS-1$
				pw.print(href);
				pw.print(" ");// last attribute //$NON-NLS-1$

				// The output shows how far resolution has gone: no holder yet, a holder whose href
				// is not open, or an open holder whose location and identity hash are printed
				// before it dumps itself one level deeper.
				ElementHolder csrHolder = ElementHolder.getHolder(this);
				if (csrHolder == null){
					pw.print("no holder yet");
				}
				else {
					ElementHolder openHolder = csrHolder.getOpenHolder(this);
					if (openHolder == null){
						pw.print("href not open");
					}
					else {
						iw.enter();
						pw = iw.getPrintWriter();
						pw.print("location="); //$NON-NLS-1$
						pw.print(openHolder.getLocation());
						pw.print(" hashCode="); //$NON-NLS-1$
						pw.print(new StringBuffer("@").append(Integer.toHexString(openHolder.hashCode())).toString()); //$NON-NLS-1$
						openHolder.dump(iw, resolve);
					}
				}
			}
			finally {
				iw.leave();
			}
		}
		
	}

	static class ContainedSet extends AbstractContainedSet {
		
		private Version version;
		private List /*Artifact and subclasses of AbstractContainedSet*/contained = new ArrayList();  
		
		public ContainedSet() {
			super();
		}

		public boolean containsOnly(Class cls){
			// Only the last entry is inspected, and its exact class must equal cls, so a subclass
			// does not count. An empty set reports true for any class.
			if (!contained.isEmpty()){
				Object last = contained.get(contained.size()-1);
				return last.getClass().equals(cls);
			}
			return true;
		}
		
		public List getContained(){
			return contained;
		}
		
		public Version getVersion() {
			return version;
		}

		public void setVersion(Version version) {
			this.version = version;
		}

		/**
		 * @see ArtifactTocModel.Visitor
		 */
		public boolean accept(Visitor visitor){
			// endContainedSet runs in the finally block and its result replaces cont, so even when
			// beginContainedSet returns false, the value returned comes from endContainedSet.
			// Results of nested accept calls are ignored, and entries that are neither Artifact
			// nor AbstractContainedSet are skipped.
			boolean cont=false;
			try {
				cont = visitor.beginContainedSet(this);
				if (!cont) return cont;
				Iterator iter = contained.iterator();
				while (iter.hasNext()) {
					Object obj = iter.next();
					if (obj instanceof Artifact){
						Artifact artifact = (Artifact)obj;
						visitor.visitArtifact(artifact);
					}
					else if (obj instanceof AbstractContainedSet){
						AbstractContainedSet acs = (AbstractContainedSet)obj; 
						acs.accept(visitor);
					}
				}
			}
			finally {
				cont = visitor.endContainedSet(this);
			}
			return cont;
		}

		public void dump(IndentWriter iw, boolean resolve) {
			iw.enter();
			try {
				PrintWriter pw = iw.getPrintWriter();
				pw.print(getAttrName());
				pw.print("="); //$NON-NLS-1$
				pw.print(getAttrValue());

				Iterator iter = getContained().iterator();
				while(iter.hasNext()){
					Object obj = iter.next();
					if (obj instanceof Artifact){
						Artifact artifact = (Artifact) obj;
						artifact.dump(iw);
					}
					else if (obj instanceof ContainedSetReference){
						ContainedSetReference csr  = (ContainedSetReference)obj;
						csr.dump(iw, resolve);
					}
					else if (obj instanceof ContainedSet){
						ContainedSet csChild = (ContainedSet)obj;
						csChild.dump(iw, resolve);
					}
				}
			}
			finally {
				iw.leave();
			}
		}
		
		/**
		 * @return the version of the category, i.e. closest version in the model holder
		 */
		public Version getEffectiveVersion() {
			// The walk climbs only through direct ContainedSet parents via getContainerObject.
			// When it reaches a Toc or any other container without finding a version, it returns
			// null.
			if (version != null){
				return version;
			}
			Object containerObject = getContainerObject();
			if (containerObject instanceof ContainedSet){
				ContainedSet cset = (ContainedSet)containerObject;
				return cset.getEffectiveVersion();
			}
			return version;
		}

	}
	
}
