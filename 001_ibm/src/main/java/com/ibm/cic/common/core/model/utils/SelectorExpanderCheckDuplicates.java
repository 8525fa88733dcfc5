package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.internal.CICWriter;
import com.ibm.cic.common.core.model.internal.NLS;

import java.util.Iterator;
import java.util.Set;

/**
 * A selector expander that reports entities and units met twice with the same id and version but
 * different contents, as when two repositories hold different metadata under the same version.
 */
public class SelectorExpanderCheckDuplicates extends SelectorExpander {

	private static final int ERROR_CODE_INCONSISTENT_DUPLICATES = 6;

	private CICWriter writer;

	public SelectorExpanderCheckDuplicates(IShareableEntity rootEntity, Set rootSelectors) {
		super(rootEntity, rootSelectors);
	}

	protected boolean putShareableEntity(IShareableEntity se, Set selection) {
		for (Iterator it = getAllShareableEntities(se.getIdentity()).iterator(); it.hasNext();) {
			IShareableEntity known = ((ShareableEntityAndSelection) it.next()).getSE();
			if (known.getVersion().equals(se.getVersion()))
				reportInconsistentDuplicates(se, known);
		}
		return super.putShareableEntity(se, selection);
	}

	protected boolean putInstallableUnitThrows(IInstallableUnit iu) throws Exception {
		for (Iterator it = getInstallableUnits(iu.getQualifiedId()).iterator(); it.hasNext();) {
			IInstallableUnit known = (IInstallableUnit) it.next();
			if (known.getVersion().equals(iu.getVersion()))
				reportInconsistentDuplicates(iu, known);
		}
		return super.putInstallableUnitThrows(iu);
	}

	/**
	 * Reports an error when the two contents of the same id and version are different objects
	 * whose metadata differ.
	 */
	protected void reportInconsistentDuplicates(IContent failed2add, IContent existing) {
		if (failed2add == existing)
			return;
		if (writer == null) {
			writer = new CICWriter();
			writer.setMode(CICWriter.MODE_NO_PROCESSING_INSTRUCTIONS | CICWriter.MODE_INCONSISTENT_IU_CHECK);
		}
		if (!CICWriter.toXML(writer, failed2add).equals(CICWriter.toXML(writer, existing))) {
			addError(ERROR_CODE_INCONSISTENT_DUPLICATES, NLS.SelectorExpander_Inconsistent_duplicates, new Object[] {
					getContainingEntityInfo(), failed2add.getIdentity(), failed2add.getVersion() });
		}
	}
}
