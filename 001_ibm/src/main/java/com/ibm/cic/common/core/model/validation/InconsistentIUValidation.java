/*
 * Finds installable units that share an identity and version under more than one parent but
 * serialize to different XML, and reports each as a warning tree in the caller's MultiStatus.
 * Units are first indexed in a TwoTierMap by IdAndVersion and then by parent. Each id and version
 * with several parents is compared by its CICWriter XML. Matching copies only bump a counter,
 * while differing ones get one child status per variant listing its parents. If rule 9 is
 * suppressed, nothing is done, and cancellation at any point returns early with partial results.
 */
package com.ibm.cic.common.core.model.validation;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnitContainer;
import com.ibm.cic.common.core.model.internal.CICWriter;
import com.ibm.cic.common.core.model.internal.IdAndVersion;
import com.ibm.cic.common.core.model.internal.validation.Messages;
import com.ibm.cic.common.core.model.utils.TwoTierMap;
import com.ibm.cic.common.core.utils.MapListUtil;
import com.ibm.cic.common.core.utils.MultiStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class InconsistentIUValidation {

	private static final String PLUGIN_ID = ComIbmCicCommonCorePlugin.getPluginId();

	protected IProgressMonitor progressMonitor;

	/**
	 * Supplied by the caller; receives one child MultiStatus per inconsistent id and version.
	 */
	private MultiStatus multiStatus;
	/**
	 * Used for the suppression check, the CICWriter mode, the status codes and the warning text.
	 */
	private final int rule = 9;
	/**
	 * Rebuilt on each public call: first key IdAndVersion, second key parent container.
	 */
	private TwoTierMap mapIuToParents;
	/**
	 * These counters are reset on each unsuppressed call and incremented once per id and version.
	 */
	private int equalDuplicateCount;
	private int noDuplicatesCount;
	private int inconsistentCount;
	private CICWriter cicWriter;

	public InconsistentIUValidation(MultiStatus mainStatus, IProgressMonitor progress) {
		this.multiStatus = mainStatus;
		this.progressMonitor = progress;
	}

	/**
	 * Created lazily and reused, so every unit is serialized with the same writer in the rule's
	 * mode.
	 */
	private CICWriter getCICWriter() {
		if (cicWriter == null) {
			cicWriter = new CICWriter();
			cicWriter.setMode(rule);
		}
		return cicWriter;
	}

	public void checkInconsistentIUs(Collection ius) {

		// Returns before the counters are reset, so values from any earlier call stay.
		if (ValidationUtil.isRuleSuppressed(rule))
			return;
		this.progressMonitor.subTask(
				ValidationUtil.formatMessage(Messages.InconsistentIUValidation_TaskInconsistentIUs, new Integer(ius.size())));

		equalDuplicateCount = 0; // duplicates with no significant difference
		noDuplicatesCount = 0;
		inconsistentCount = 0;

		// all IUs, keyed by ID and version, then by parent
		mapIuToParents = new TwoTierMap(ius.size(), 3);

		// build mapIuToParents
		Iterator it = ius.iterator();
		while (it.hasNext()) {
			if (progressMonitor.isCanceled())
				return;
			IInstallableUnit iu = (IInstallableUnit) it.next();
			IdAndVersion idv = new IdAndVersion(iu.getIdentity(), iu.getVersion());
			IInstallableUnitContainer parent = iu.getParent();
			this.mapIuToParents.put(idv, parent, iu);
		}

		Iterator idvIterator = this.mapIuToParents.keySet().iterator();
		// count up and report inconsistent duplicates
		while (idvIterator.hasNext()) {
			if (progressMonitor.isCanceled())
				return;
			IdAndVersion idv = (IdAndVersion) idvIterator.next();
			Collection parents = this.mapIuToParents.keySet(idv);
			// Only ids found under two or more distinct parents are compared, e.g. the same id at
			// 1.0 in parents A and B gives size 2.
			if (parents.size() > 1) {
				Collection duplicateIus = this.mapIuToParents.getAll(idv);
				this.checkInconsistentIUs(idv, duplicateIus);
			} else
				this.noDuplicatesCount++;
		}
	}

	/**
	 * Equality and hash come from the XML text alone, so two copies with identical serialization
	 * become the same HashMap key.
	 */
	class ContentEquals {
		private IInstallableUnit iu;
		private String content;

		public ContentEquals(IInstallableUnit iu) {
			this.iu = iu;
			content = CICWriter.toXML(getCICWriter(), iu);
		}

		@Override
		public int hashCode() {
			return this.content.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof ContentEquals))
				return false;
			if (!this.getClass().equals(obj.getClass()))
				return false;
			ContentEquals that = (ContentEquals) obj;
			return this.content.equals(that.content);
		}

		public IInstallableUnit getIu() {
			return this.iu;
		}

		@Override
		public String toString() {
			return this.content;
		}
	}

	private void checkInconsistentIUs(IdAndVersion idv, final Collection duplicateIus) {

		Map map = new HashMap();
		Iterator iter = duplicateIus.iterator();
		while (iter.hasNext()) {
			if (progressMonitor.isCanceled())
				return;
			IInstallableUnit iu = (IInstallableUnit) iter.next();
			ContentEquals ce = new ContentEquals(iu);
			// Each copy is both key and element; the factory sizes each new list to the duplicate
			// count.
			MapListUtil.addMapList(map, new MapListUtil.ICollectionFactory() {
				public Collection createCollection() {
					return new ArrayList(duplicateIus.size());
				}
			}, ce, ce);
		}
		// One distinct key means every copy has the same XML, e.g. three identical copies give
		// size 1 and no status.
		if (map.size() <= 1) {
			equalDuplicateCount++;
			return;
		}

		this.inconsistentCount++;

		String msg = ValidationUtil.formatMessage(Messages.InconsistentIUValidation_InconsistentIUs, idv.getIdentity().getId(), idv
				.getVersion().toString());
		msg = ValidationUtil.warning(msg, rule);
		// Groups the variant statuses under a message naming the id and version.
		org.eclipse.core.runtime.MultiStatus msInconsistentIUs = new org.eclipse.core.runtime.MultiStatus(PLUGIN_ID, rule, msg, null);

		// Variant numbers follow HashMap iteration order, not the order of the input.
		int i = 1;
		Iterator keyIterator = map.keySet().iterator();
		while (keyIterator.hasNext()) {
			if (progressMonitor.isCanceled())
				return;
			ContentEquals key = (ContentEquals) keyIterator.next();
			Collection collection = MapListUtil.getMapList(map, key);

			String variantMsg = ValidationUtil.formatMessage(Messages.InconsistentIUValidation_InconsistentIUsVariant, Integer
					.toString(i));
			// The variant's status message is its full XML.
			org.eclipse.core.runtime.MultiStatus msInconsistentVariant = new org.eclipse.core.runtime.MultiStatus(PLUGIN_ID, rule,
					ValidationUtil.warning(key.toString(), rule), null);

			variantMsg = ValidationUtil.warning(variantMsg, rule);
			msInconsistentVariant.add(ValidationUtil.newWarningStatus(variantMsg, PLUGIN_ID, rule));

			Iterator iterator = collection.iterator();
			while (iterator.hasNext()) {
				if (progressMonitor.isCanceled())
					return;
				ContentEquals ce = (ContentEquals) iterator.next();
				// Adds one warning per parent holding this variant, with line and location
				// appended.
				IInstallableUnitContainer parent = ce.getIu().getParent();
				String parentMsg = ValidationUtil.formatMessage(Messages.InconsistentIUValidation_InconsistentIUParent, parent.toString());
				parentMsg = ValidationUtil.appendLineAndLocationToMessage(parentMsg, parent);
				msInconsistentVariant.add(ValidationUtil.newWarningStatus(parentMsg, PLUGIN_ID, rule));
			}
			msInconsistentIUs.add(msInconsistentVariant);

			i++;
		}
		// Added only after all variants are built, so cancelling midway drops this group's report.
		multiStatus.add(msInconsistentIUs);
	}
}
