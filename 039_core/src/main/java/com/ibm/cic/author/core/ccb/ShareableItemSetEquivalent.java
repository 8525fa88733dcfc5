package com.ibm.cic.author.core.ccb;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.author.core.internal.operations.AbstractCreateFixOperation;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IShareableItem;
import com.ibm.cic.common.core.model.internal.CICWriter;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.MapListUtil;
import com.ibm.cic.common.core.utils.VersionUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Decides which base shareable items (entities or SU fragments) are equivalent to target ones.
 * Candidates are first grouped by the loose key of {@link ShareableItemEquivalent} (id, version
 * without qualifier, include count), then compared by their written XML and, for assemblies, by
 * the tolerances of their includes. Each result is kept per base/target pair.
 */
public class ShareableItemSetEquivalent {

	public static final Logger log = Logger.getLogger(ShareableItemSetEquivalent.class, CicAuthorCorePlugin.getDefault());

	public static final Logger dump_log = Logger.getLoggerUsingDebug("com.ibm.cic.author.core/debug/ComputeFixSEs/dumpEquivalentXMLFiles"); //$NON-NLS-1$

	private File dumpDir;
	private final LinkedHashMap keyToBaseKeys;
	private final HashSet equivalent;
	private final HashSet notEquivalent;
	private final AbstractCreateFixOperation.ContentById baseById;

	/** A base item (null when the target has none) and a target item. */
	public static class ShareableItemPair {
		private final IShareableItem base;
		private final IShareableItem target;

		public ShareableItemPair(IShareableItem base, IShareableItem target) {
			this.base = base;
			this.target = target;
		}

		public IShareableItem getBaseItem() {
			return base;
		}

		public IShareableItem getTargetItem() {
			return target;
		}

		public int hashCode() {
			return (base == null ? 0 : base.hashCode() * 17) + target.hashCode();
		}

		public boolean equals(Object o) {
			if (!(o instanceof ShareableItemPair))
				return false;
			ShareableItemPair rhs = (ShareableItemPair) o;
			return (base == null ? rhs.base == null : base.equals(rhs.base)) && target.equals(rhs.target);
		}

		public String toString() {
			return "base=" + base + " target=" + target; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private ShareableItemSetEquivalent(Collection/*<IShareableItem>*/ baseItems) {
		keyToBaseKeys = new LinkedHashMap(baseItems.size());
		MapListUtil.ICollectionFactory factory = new MapListUtil.ICollectionFactory() {
			public Collection createCollection() {
				return new ArrayList();
			}
		};
		for (Iterator iter = baseItems.iterator(); iter.hasNext();) {
			ShareableItemEquivalent.XMLEquivalentCandidateKey key = ShareableItemEquivalent.INSTANCE
					.createXMLEquivalentCandidateKeyFromContent((IShareableItem) iter.next());
			MapListUtil.addMapList(keyToBaseKeys, factory, key, key);
		}
		baseById = new AbstractCreateFixOperation.ContentById(baseItems);
		equivalent = new HashSet(1 + baseItems.size() / 10);
		notEquivalent = new HashSet(1 + baseItems.size() * 9 / 10);
	}

	/**
	 * @param baseItems the shareable items of the base
	 */
	public static ShareableItemSetEquivalent createFromSICollection(Collection/*<IShareableItem>*/ baseItems) {
		return new ShareableItemSetEquivalent(baseItems);
	}

	/** Sets where the compared XML is written when dump_log is debug-loggable; null writes none. */
	public void setDumpDir(File dumpDir) {
		this.dumpDir = dumpDir;
	}

	/** The base candidates of a target item, found by its loose key. */
	public class Candidates {
		private final IShareableItem target;
		private final Collection/*<XMLEquivalentCandidateKey>*/ candidates;

		Candidates(IShareableItem target, Collection candidates) {
			this.target = target;
			this.candidates = candidates;
		}

		public int size() {
			return candidates.size();
		}

		public boolean isEmpty() {
			return candidates.isEmpty();
		}

		/** @return the first candidate pair that is equivalent, or null */
		public ShareableItemPair findEquivalentPair() {
			for (Iterator i = candidates.iterator(); i.hasNext();) {
				IShareableItem base = ((ShareableItemEquivalent.XMLEquivalentCandidateKey) i.next()).getSC();
				ShareableItemPair pair = new ShareableItemPair(base, target);
				boolean isEquivalent;
				if (equivalent.contains(pair))
					isEquivalent = true;
				else if (notEquivalent.contains(pair))
					isEquivalent = false;
				else
					isEquivalent = compare(pair);
				if (isEquivalent)
					return pair;
			}
			return null;
		}
	}

	/**
	 * Returns the base candidates of the target. With none, every base item of the target's
	 * identity is recorded as not equivalent to it.
	 */
	public Candidates findCandidates(IShareableItem target) {
		ShareableItemEquivalent.XMLEquivalentCandidateKey key = ShareableItemEquivalent.INSTANCE.createXMLEquivalentCandidateKeyFromContent(target);
		Collection c = MapListUtil.getMapListEmptyIfNone(keyToBaseKeys, key);
		if (c.isEmpty()) {
			for (Iterator iter = baseById.getById(target.getIdentity()).iterator(); iter.hasNext();)
				notEquivalent.add(new ShareableItemPair((IShareableItem) iter.next(), target));
			return new Candidates(target, Collections.EMPTY_LIST);
		}
		return new Candidates(target, c);
	}

	/**
	 * Returns the first pair of a base item with the target's identity that was found not
	 * equivalent, null when one was found equivalent, or a pair with a null base when the base has
	 * no item of that identity.
	 */
	public ShareableItemPair getKnownNonEquivalentPair(IShareableItem target) {
		boolean hasEquivalentPair = false;
		for (Iterator iter = baseById.getById(target.getIdentity()).iterator(); iter.hasNext();) {
			ShareableItemPair pair = new ShareableItemPair((IShareableItem) iter.next(), target);
			if (notEquivalent.contains(pair))
				return pair;
			hasEquivalentPair |= equivalent.contains(pair);
		}
		if (hasEquivalentPair)
			return null;
		return new ShareableItemPair(null, target);
	}

	private boolean compare(ShareableItemPair pair) {
		IShareableItem base = pair.getBaseItem();
		IShareableItem target = pair.getTargetItem();
		ShareableItemEquivalent.XMLEquivalent baseXML = ShareableItemEquivalent.INSTANCE.createXMLEquivalentFromContent(base);
		ShareableItemEquivalent.XMLEquivalent targetXML = ShareableItemEquivalent.INSTANCE.createXMLEquivalentFromContent(target);
		boolean isEquivalent = baseXML.equals(targetXML);
		if (dump_log.isDebugLoggable()) {
			dumpFile(base, baseXML, "base", isEquivalent); //$NON-NLS-1$
			dumpFile(target, targetXML, "target", isEquivalent); //$NON-NLS-1$
		}
		if (isEquivalent && base instanceof IAssembly)
			isEquivalent = isEquivalentTolerances((IAssembly) base, (IAssembly) target);
		(isEquivalent ? equivalent : notEquivalent).add(pair);
		return isEquivalent;
	}

	/**
	 * The includes of both assemblies, sorted alike, are equivalent when each target tolerance
	 * lies within the base tolerance.
	 */
	private boolean isEquivalentTolerances(IAssembly base, IAssembly target) {
		List baseIses = new ArrayList(base.getChildren());
		Collections.sort(baseIses, CICWriter.ISE_COMPARATOR);
		List targetIses = new ArrayList(target.getChildren());
		Collections.sort(targetIses, CICWriter.ISE_COMPARATOR);
		for (int i = 0; i < targetIses.size() && i < baseIses.size(); i++) {
			if (!(baseIses.get(i) instanceof IIncludedShareableEntity) || !(targetIses.get(i) instanceof IIncludedShareableEntity))
				continue;
			VersionRange baseTolerance = makeNonNullTolerance(base, (IIncludedShareableEntity) baseIses.get(i));
			VersionRange targetTolerance = makeNonNullTolerance(target, (IIncludedShareableEntity) targetIses.get(i));
			VersionRange intersection = VersionUtil.computeIntersection(baseTolerance, targetTolerance);
			if (intersection == null || !targetTolerance.equals(intersection))
				return false;
		}
		return true;
	}

	private VersionRange makeNonNullTolerance(IAssembly asm, IIncludedShareableEntity ise) {
		VersionRange tolerance = ise.getTolerance();
		if (tolerance == null) {
			Version version = ise.getVersion();
			if (version == null) {
				log.warning(Messages.FixDiff_warning_no_version_in_ise, new Object[] { ise, asm });
				version = new Version(1, 0, 0);
			}
			tolerance = new VersionRange(version, true, version, true);
			log.warning(Messages.FixDiff_no_tolerance_defaulting_to_strict, new Object[] { ise, asm, tolerance });
		}
		return tolerance;
	}

	private void dumpFile(IShareableItem item, ShareableItemEquivalent.XMLEquivalent xml, String role, boolean isEquivalent) {
		if (dumpDir == null)
			return;
		String dir = (isEquivalent ? "is_equivalent/" : "not_equivalent/") + role + '/'; //$NON-NLS-1$ //$NON-NLS-2$
		File f = new File(dumpDir, dir + item.getIdentity().getId() + '_' + item.getVersion() + ".xml"); //$NON-NLS-1$
		FileUtil.ensureDestinationDirectory(f);
		dump_log.debug("{0}: {1}", new Object[] { isEquivalent ? Messages.ShareableItemSetEquivalent_equivalentXMLOutput //$NON-NLS-1$
				: Messages.ShareableItemSetEquivalent_notEquivalentXMLOutput, f });
		try {
			FileOutputStream fos = new FileOutputStream(f);
			try {
				fos.write(xml.toString().getBytes("UTF-8")); //$NON-NLS-1$
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			dump_log.debug(Messages.ShareableItemSetEquivalent_failedToWriteFile, e);
		}
	}
}
