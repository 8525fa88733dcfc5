/*
 * A unit gets p2 adapter data holding one reference with a size, one reference with an empty
 * SizeInfo and one extra install-size record, and the computed install size must be their sum.
 * Worked through: 1000 from the sized reference, 0 from the empty one and 24 from the record give
 * 1024.
 */
package com.ibm.cic.common.core.model.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.IInstallSizeInfo;
import com.ibm.cic.common.core.model.internal.InstallableUnit;
import com.ibm.cic.common.downloads.SizeInfo;
import com.ibm.cic.common.p2EclipseAdapterData.P2EclipseAdapterData;
import com.ibm.cic.common.p2EclipseAdapterData.P2ReferenceData;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

/**
 * The install size of a unit of the p2 adaptor: its sizeInfo elements and the install sizes of its p2Unit elements.
 */
class InstallableUnitSizeUtilTest {

	@Test
	void p2UnitsAndSizeInfoElementsAddUp() {
		P2EclipseAdapterData data = new P2EclipseAdapterData();
		P2ReferenceData sized = new P2ReferenceData("com.example.a", "1.0.0");
		// The install size is the second constructor argument; the first is left undefined.
		sized.setSizeInfo(new SizeInfo(SizeInfo.UNDEFINED, 1000));
		data.addData(sized);
		P2ReferenceData unsized = new P2ReferenceData("com.example.b", "1.0.0");
		// An empty SizeInfo adds nothing to the total.
		unsized.setSizeInfo(new SizeInfo());
		data.addData(unsized);
		data.addInstallSizeInfo(new IInstallSizeInfo() {
			public long getInstallSize() {
				return 24;
			}
		}, true);
		InstallableUnit iu = new InstallableUnit(new SimpleIdentity("com.example.iu"), new Version(1, 0, 0));
		iu.setAdapterData(data);
		assertEquals(1024, InstallableUnitSizeUtil.getSizeInfo(iu).getInstallSize());
	}
}
