/*
 * Decides which base shareable entities are equivalent to a given target entity. Base entities are
 * grouped under a candidate key of id, version without qualifier and child count. findCandidates
 * looks up the target's key, and Candidates compares each base under that key by serialized XML
 * and, for assemblies, by the tolerance ranges of their sorted children. Each base/target result
 * is cached in two sets that all Candidates instances share, and getKnownNonEquivalentPair reads
 * those sets, so it relies on the comparisons having run first. When debug logging is on and a
 * dump directory is set, the compared XML is written to files.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.author.core.internal.Messages;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IncludedShareableEntity;
import com.ibm.cic.common.core.model.internal.CICWriter;
import com.ibm.cic.common.core.model.utils.FilterCollectionUtil;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.MapListUtil;
import com.ibm.cic.common.core.utils.VersionUtil;
import com.ibm.cic.common.logging.LogUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class ShareableEntitiesEquivalent {
	
	/**
	 * Receives the warnings raised when an included entity has no tolerance or no version.
	 */
	public static final Logger log = Logger.getLogger(ShareableEntitiesEquivalent.class, CicAuthorCorePlugin.getDefault());

	/**
	 * Debug logger whose enablement gates every XML dump; dumpDir must also be set for files to
	 * appear.
	 */
	static final Logger dump_log = Logger.getLoggerUsingDebug("com.ibm.cic.author.core/debug/ComputeFixSEs/dumpEquivalentXMLFiles"); //$NON-NLS-1$

	/**
	 * Null disables dump files even when dump_log is debug-loggable.
	 */
	private File dumpDir = null;
	
	/**
	 * Base entities indexed by candidate key, so only bases with a matching key are compared by
	 * XML.
	 */
	private EquivalentCandidates baseCandidates;
	
	/**
	 * Pairs known to be equivalent; with notEquivalent this forms a cache that
	 * isEquivalentFromCache checks before any XML comparison.
	 */
	private HashSet equivalent;
	private HashSet notEquivalent;
	/**
	 * Base entities indexed by identity, used to list every base that shares a target's identity,
	 * whatever its version or child count.
	 */
	private CreateFixFromTemplateOperation.ContentById baseById;
	
	/**
	 * Value object for one comparison; equality uses both entities, so a pair built fresh for a
	 * lookup matches the one stored in the cache.
	 */
	public static class SEPair {
		private IShareableEntity base;
		private IShareableEntity target;
		
		public SEPair(IShareableEntity base, IShareableEntity target) {
			this.base = base;
			this.target = target;
		}
		
		public IShareableEntity getBaseSE() {
			return base;
		}
		
		public IShareableEntity getTargetSE() {
			return target;
		}

		public int hashCode() {
			// Multiplying base by 17 makes (a, b) and (b, a) usually hash differently.
			return base.hashCode()*17 + target.hashCode();
		}
		
		public boolean equals(Object o) {
			if (o == this) return true;
				
			if (o instanceof SEPair) {
				SEPair rhs = (SEPair) o;
				if (base.equals(rhs.base) && target.equals(rhs.target)) {
					return true;
				}
				return false;
			}
			
			return false;
			
		}
		
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("base="); //$NON-NLS-1$
			sb.append(base);
			sb.append(" target="); //$NON-NLS-1$
			sb.append(target);
			return sb.toString();
		}
	}
	
	/**
	 * Maps each candidate key to the list of keys that equal it, keeping insertion order so
	 * candidates are later tried in the order the bases were given.
	 */
	static class EquivalentCandidates {
		private LinkedHashMap eckToSEs;
		
		EquivalentCandidates(Collection/*<IShareableEntity>*/ c) {
			eckToSEs = new LinkedHashMap(c.size());
			
			for (Iterator iter = c.iterator(); iter.hasNext();) {
				IShareableEntity se = (IShareableEntity) iter.next();
				ShareableEntityEquivalent.XMLEquivalentCandidateKey key = ShareableEntityEquivalent.INSTANCE.createXMLEquivalentCandidateKey(se);
				
				// add to collection of key -> list<XMLEquivalentCandidateKey>
				MapListUtil.ICollectionFactory factory = new MapListUtil.ICollectionFactory() {

					public Collection createCollection() {
						return new ArrayList();
					}
					
				};
				// The key is stored both as map key and as list value because equal keys can wrap
				// different entities; for example bases 1.0.0.a and 1.0.0.b with the same id and
				// no children share one key, and the list holds both so each entity stays
				// reachable through getShareableEntity.
				MapListUtil.addMapList(eckToSEs, factory, key, key);
			}
		}

		Collection getCandidates(ShareableEntityEquivalent.XMLEquivalentCandidateKey eck) {
			// findCandidates calls isEmpty on the result, so a missing key must yield an empty
			// collection, not null.
			return MapListUtil.getMapListEmptyIfNone(eckToSEs, eck);
		}
		
	}
	
	private ShareableEntitiesEquivalent(Collection/*IShareableEntity*/ baseSEs) {
		baseCandidates = new EquivalentCandidates(baseSEs);
		
		int capacityGuess = baseSEs.size();
		baseById = new CreateFixFromTemplateOperation.ContentById(baseSEs);
		// Sizes the caches assuming roughly one pair in ten is equivalent; 100 bases give
		// capacities 11 and 91.
		equivalent = new HashSet(1 + capacityGuess/10);
		notEquivalent = new HashSet(1 + capacityGuess*9/10);
	}
	
	public static ShareableEntitiesEquivalent createFromSECollection(Collection/*<IShareableEntity>*/ seCollection) {
		return new ShareableEntitiesEquivalent(seCollection);
	}
	
	private static Class shareableEntityClass;
	public static ShareableEntitiesEquivalent createFromContentCollection(Collection contentCollection) {
		// The class object is looked up once and kept in the static field for later calls.
		Class c = shareableEntityClass;
		if (c == null) {
			try {
				c = Class.forName("com.ibm.cic.common.core.model.IShareableEntity");
				shareableEntityClass = c;
			}
			catch (ClassNotFoundException e) {
				// Turns the checked lookup failure into an error, since the interface is part of
				// the model this code already links against.
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		// Keep only shareable entities
		Collection baseSEs = FilterCollectionUtil.filter(contentCollection, c);
		return createFromSECollection(baseSEs);
	}
	
	/**
	 * Dump files are written only when this is set and dump_log is debug-loggable.
	 */
	public void setDumpDir(File dumpDir) {
		this.dumpDir = dumpDir;
	}
 
	/**
	 * Precondition: both keys are equal, so both entities have the same id, major.minor.micro and
	 * child count. XML equality is checked first, and a mismatch is cached as not equivalent.
	 * Every path caches its verdict before returning.
	 */
	private boolean isEquivalent(SEPair pair, ShareableEntityEquivalent.XMLEquivalentCandidateKey baseECK, ShareableEntityEquivalent.XMLEquivalentCandidateKey targetECK) {
		assert(baseECK.equals(targetECK));
		IShareableEntity baseSE = baseECK.getShareableEntity();
		IShareableEntity targetSE = targetECK.getShareableEntity();
		
		if (!isEquivalentXML(baseSE, targetSE)) {
			addNotEquivalent(pair);
			return false;
		}
		
		if (baseSE instanceof IAssembly) {
			IAssembly baseAssembly = (IAssembly) baseSE;
			ArrayList sortedBaseIses = new ArrayList(baseAssembly.getChildren()); // copy to avoid side-effects
			// Sorting both child lists with the writer's comparator lines children up by position,
			// so index i compares matching includes.
			Collections.sort(sortedBaseIses, CICWriter.ISE_COMPARATOR);
			
			// The cast holds because equal keys give equal includeCount, and non-assemblies use
			// -1, which no child count can equal.
			IAssembly targetAssembly = (IAssembly) targetSE;
			ArrayList sortedTargetIses = new ArrayList(targetAssembly.getChildren());
			Collections.sort(sortedTargetIses, CICWriter.ISE_COMPARATOR);
			
			assert(sortedBaseIses.size() == sortedTargetIses.size()); // if not adjust following loop

			boolean isEquivalent = true;
			for (int i = 0; i < sortedTargetIses.size(); i++) {
				IncludedShareableEntity iseBase = (IncludedShareableEntity) sortedBaseIses.get(i);
				IncludedShareableEntity iseTarget = (IncludedShareableEntity) sortedTargetIses.get(i);
				
				// in the following two lines, need to compare the version tolerance ranges
				// if they are not equal, then the assemblies cannot be equivalent
				VersionRange baseTolerance = makeNonNullTolerance(baseAssembly, iseBase);
				VersionRange targetTolerance = makeNonNullTolerance(targetAssembly, iseTarget);
				
				if (!isEquivalentRange(baseTolerance, targetTolerance)) {
					isEquivalent = false;
					// One incompatible tolerance is enough to reject the assemblies, so the
					// remaining children are skipped.
					break;
				}
			}
			// The pair is cached as equivalent or not equivalent according to the tolerance
			// comparison, so a later cache lookup of this pair reports the same result.
			if (isEquivalent) {
				addEquivalent(pair);
			}
			else {
				addNotEquivalent(pair);
			}
			return isEquivalent;
		}
		
		addEquivalent(pair);
		return true;
	}

	/**
	 * True only when the intersection equals the target range, which means the target tolerance
	 * lies inside the base tolerance. Example: base [1.0.0,2.0.0) and target [1.2.0,1.5.0]
	 * intersect in the target, so true. Swapping them gives an intersection unequal to
	 * [1.0.0,2.0.0), so false.
	 */
	private boolean isEquivalentRange(VersionRange baseTolerance, VersionRange targetTolerance) {

		// if the intersection of the two is the targetRange, then the assemblies are equivalent
		VersionRange is = VersionUtil.computeIntersection(baseTolerance, targetTolerance);
		if (is == null) {
			return false; // not equivalent since the ranges are disjoint
		}
		
		// the tolerance ranges are equivalent if they are equal or the 
		// intersection of the two is the same as the target tolerance
		return targetTolerance.equals(is);
	}
	
	/**
	 * An include without a tolerance is treated as pinned to exactly its version, for example
	 * 2.1.0 becomes [2.1.0,2.1.0]. Without a version too, 1.0.0 is used. Each default is logged as
	 * a warning.
	 */
	private VersionRange makeNonNullTolerance(IAssembly asm, IncludedShareableEntity ise) {
		VersionRange tolerance = ise.getTolerance();
		if (tolerance == null) {
			Version version = ise.getVersion();
			if (version == null) {
				log.warning(Messages.ComputeFixSEs_warning_no_version_in_ise, new Object[] { ise, asm });
				version = new Version(1, 0, 0);
			}
			tolerance = new VersionRange(version, true, version, true);
			log.warning(Messages.ComputeFixSEs_no_tolerance_defaulting_to_strict, ise, asm, tolerance);
		}
		return tolerance;
	}

	/**
	 * Tri-state lookup: TRUE or FALSE if the pair was already decided, null if it was never
	 * compared.
	 */
	private Boolean isEquivalentFromCache(SEPair pair) {
		if (equivalent.contains(pair)) {
			return Boolean.TRUE;
		}
		else if (notEquivalent.contains(pair)) {
			return Boolean.FALSE;
		}
		return null;
	}
	private void addEquivalent(SEPair pair) {
		equivalent.add(pair);
	}
	private void addNotEquivalent(SEPair pair) {
		notEquivalent.add(pair);
	}
	
	/**
	 * Both entities are serialized by the same shared writer, and equal strings mean equivalent.
	 * When dumping, both files are filed under the same verdict.
	 */
	private boolean isEquivalentXML(IShareableEntity base, IShareableEntity target) {
		ShareableEntityEquivalent.XMLEquivalent baseXML = ShareableEntityEquivalent.INSTANCE.createXMLEquivalent(base);
		ShareableEntityEquivalent.XMLEquivalent targetXML = ShareableEntityEquivalent.INSTANCE.createXMLEquivalent(target);
				
		boolean b = baseXML.equals(targetXML);
		if (dump_log.isDebugLoggable()) {
			dumpFile(base, baseXML, "base", b);
			dumpFile(target, targetXML, "target", b);
		}
		return b;
	}

	/**
	 * Failures are logged only to the debug logger, so dumping never changes or aborts a
	 * comparison.
	 */
	private void dumpFile(IContent base, ShareableEntityEquivalent.XMLEquivalent baseXML, String role, boolean isEquivalent) {
		// This result is only meaningful if debugging is on
		if (dumpDir == null) return; // no dump directory set
		
		String text = isEquivalent ? "equivalent" : "not equivalent"; //$NON-NLS-1$ //$NON-NLS-2$
		File f = getDumpFile(base, role, isEquivalent);
		FileUtil.ensureDestinationDirectory(f);
		dump_log.debug("Writing {0} containing {1} XML output", f, text); //$NON-NLS-1$
		try {
			FileOutputStream fos = new FileOutputStream(f);
			// getBytes uses the platform default charset.
			fos.write(baseXML.toString().getBytes());
			fos.flush();
			fos.close();
		} catch (IOException e) {
			dump_log.debug(e);
		}
	}

	/**
	 * Replaces the real qualifier so it becomes a fixed file-name token: "qualifier" for the first
	 * file, "variantN" after that. Example: 1.2.3.x with n=3 becomes 1.2.3.variant3.
	 */
	private static Version getFileNoQualifierVersion(Version v, int n) {
		String qualifier;
		if (n > 1) {
			qualifier = new StringBuffer("variant") //$NON-NLS-1$
				.append(new Integer(n).toString()).toString(); 
		}
		else {
			qualifier = "qualifier"; //$NON-NLS-1$
		}
		Version vFileNoQualifier = new Version(v.getMajor(), v.getMinor(), v.getMicro(), qualifier);
		return vFileNoQualifier;
	}
	
	/**
	 * Builds dumpDir/is_equivalent|not_equivalent/role/id_version.SimpleClassName, for example
	 * not_equivalent/target/foo_1.0.0.qualifier.Assembly.
	 */
	private File getDumpFile(IContent content, int n, String role, boolean isEquivalent) {
		String dir = isEquivalent ? "is_equivalent/" : "not_equivalent/"; //$NON-NLS-1$ //$NON-NLS-2$
		dir = new StringBuffer(dir).append(role).append('/').toString();
		Version vFileNoQualifier = getFileNoQualifierVersion(content.getVersion(), n);
		File f = new File(dumpDir, new StringBuffer(dir).append(content.getIdentity().
				getId()).append('_').append(vFileNoQualifier.toString()).
					append('.').append(LogUtil.getSimpleName(content.getClass().getName())).
						toString());
		return f;
	}
	
	/**
	 * Probes n = 1, 2, ... until a name is free, so entities sharing id and major.minor.micro
	 * never overwrite each other's dumps. The real qualifier, dropped from the name, goes to a
	 * .qualifier.txt file beside it.
	 */
	private File getDumpFile(IContent content, String role, boolean isEquivalent) {
		int i = 1;
		while (true) {
			File dumpFileCandidate = getDumpFile(content, i, role, isEquivalent);
			if (!dumpFileCandidate.exists()) {
				// if there is no qualifier file, write the real qualifier to that file
				File aboutFile = new File(new StringBuffer(dumpFileCandidate.toString()).append(".qualifier.txt").toString()); //$NON-NLS-1$
				FileUtil.ensureDestinationDirectory(aboutFile);
				
				try {
					// Only opening the stream can raise IOException here; PrintWriter records
					// later write errors internally instead of throwing.
					FileOutputStream fos = new FileOutputStream(aboutFile);
					
					PrintWriter pw = new PrintWriter(fos);
					pw.print("qualifier="); //$NON-NLS-1$
					pw.write(content.getVersion().getQualifier());
					pw.write('\n');
					pw.close();
				} catch (IOException e) {
					dump_log.debug("Failed to write {0}", aboutFile.toString()); //$NON-NLS-1$
				}
				return dumpFileCandidate;
			}
			++i;
		}
	}

	/**
	 * Inner class so its comparisons read and fill the enclosing instance's shared caches.
	 */
	public class Candidates {
		private ShareableEntityEquivalent.XMLEquivalentCandidateKey targetECK;
		
		private Collection/*<XMLEquivalentCandidateKey>*/ candidates;
		
		Candidates(ShareableEntityEquivalent.XMLEquivalentCandidateKey targetECK, Collection/*<XMLEquivalentCandidateKey>*/ candidates) {
			this.targetECK = targetECK;
			this.candidates = candidates;
		}
		
		public int size() {
			return candidates.size();
		}
		
		public boolean isEmpty() {
			return candidates.isEmpty();
		}
		
		/**
		 * Returns the first equivalent pair in candidate order, or null when none is equivalent.
		 */
		public SEPair findEquivalentSEPair() {
			List atMostOnePair = findEquivalentSEPairs(true);
			if (atMostOnePair.isEmpty()) return null;
			return (SEPair) atMostOnePair.get(0);
		}
		
		public Collection/*<SEPair>*/ findEquivalentSEPairs() {
			return findEquivalentSEPairs(false);
		}
		
		/**
		 * When firstOnly is set, the loop stops at the first equivalent pair, so later candidates
		 * are neither compared nor cached.
		 */
		private List findEquivalentSEPairs(boolean firstOnly) {
			// At most one pair is kept in first-only mode, so capacity 1 is enough.
			List/*<SEPair>*/ equivalentPairs = new ArrayList(firstOnly ? 1 : candidates.size());
			
			for (Iterator j = candidates.iterator(); j.hasNext(); ) { // for each base ShareableEntity under the key, compare xml
				ShareableEntityEquivalent.XMLEquivalentCandidateKey baseECK = (ShareableEntityEquivalent.XMLEquivalentCandidateKey) j.next();
				SEPair pair = new SEPair(baseECK.getShareableEntity(), targetECK.getShareableEntity());
				Boolean knownEquivalent = isEquivalentFromCache(pair);  // null if not yet compared
				boolean isEquivalent;
				if (knownEquivalent == null) {
					// Compares and also caches the verdict, so the same pair is never serialized
					// twice.
					isEquivalent = isEquivalent(pair, baseECK, targetECK);
				}
				else {
					isEquivalent = knownEquivalent.booleanValue();
				}
				if (isEquivalent) {
					// the items are equivalent.
					equivalentPairs.add(pair);
					if (firstOnly) {
						break;
					}
				}

			}
			return equivalentPairs;
		}
	}
	
	/*
	 * Returns the base candidates matching the key of the target. If there are none,
	 * all pairs of base entities with the target's identity are recorded as not equivalent.
	 */
	public Candidates findCandidates(IShareableEntity targetSE) {
		// The pairs recorded here come from the identity index, not the key. Bases with the
		// target's identity but a different version or child count are therefore marked not
		// equivalent, for getKnownNonEquivalentPair to report later.
		ShareableEntityEquivalent.XMLEquivalentCandidateKey targetECK = ShareableEntityEquivalent.INSTANCE.createXMLEquivalentCandidateKey(targetSE);
		Collection c = baseCandidates.getCandidates(targetECK);		
		if (c.isEmpty()) {
			// Add all pairs to the not-equivalent list!
			if (dump_log.isDebugLoggable()) {
				dumpFile(targetSE, ShareableEntityEquivalent.INSTANCE.createXMLEquivalent(targetSE),
					"target", false);  //$NON-NLS-1$
			}
			for (Iterator iter = findPairs(targetSE).iterator(); iter.hasNext(); ) {
				SEPair pair = (SEPair) iter.next();
				IShareableEntity baseSE = pair.getBaseSE();
				addNotEquivalent(pair);
				if (dump_log.isDebugLoggable()) {
					dumpFile(baseSE, ShareableEntityEquivalent.INSTANCE.createXMLEquivalent(baseSE),
						"base", false); 
				}
			}
			// An empty Candidates is returned rather than null, so callers can test isEmpty.
			return new Candidates(targetECK, Collections.EMPTY_LIST);
		}
		return new Candidates(targetECK, c);
	}

	/*
	 * Returns the first known non-equivalent pair for the target, null if only
	 * equivalent pairs are known, or a pair with a null base if there are none.
	 */
	public SEPair getKnownNonEquivalentPair(IShareableEntity targetSE) {
		
		// Every pair is expected to be cached already, as the assertion below states. Example:
		// bases A (cached equivalent) then B (cached not equivalent) give (B, target). Only A
		// gives null, and no bases give (null, target).
		Collection baseSEs = baseById.getById(targetSE.getIdentity());
		
		boolean hasEquivalentPair = false;
		for (Iterator iter = baseSEs.iterator(); iter.hasNext();) {
			IShareableEntity baseSE = (IShareableEntity) iter.next();
			SEPair pair = new SEPair(baseSE, targetSE);
			Boolean knownEquivalent = isEquivalentFromCache(pair); // pair is either equivalent or not equivalent
			assert(knownEquivalent != null);
			if (Boolean.FALSE.equals(knownEquivalent)) {
				return pair;
			}
			// With assertions disabled an uncached pair counts as neither, so all-uncached bases
			// also yield a null-base pair.
			hasEquivalentPair |= Boolean.TRUE.equals(knownEquivalent);
		}
		if (hasEquivalentPair) return null;
		return new SEPair(null, targetSE);
	}
	
	private Collection/*<SEPair>*/ findPairs(IShareableEntity targetSE) {
		// One pair per base sharing the target's identity; no such bases give an empty list.
		Collection baseSEs = baseById.getById(targetSE.getIdentity());
		Collection/*<SEPair>*/pairs = new ArrayList(baseSEs.size());
		for (Iterator iter = baseSEs.iterator(); iter.hasNext(); ) {
			IShareableEntity baseSE = (IShareableEntity) iter.next();
			pairs.add(new SEPair(baseSE, targetSE));
		}
		return pairs;
	}

}
