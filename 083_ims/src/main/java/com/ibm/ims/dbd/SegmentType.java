package com.ibm.ims.dbd;

import java.util.ArrayList;
import java.util.List;

/**
 * The SEGMENT element of a DBD: its field, mapping and logical child elements in DBD order.
 */
public class SegmentType {
	private List<Object> fieldOrMappingOrLchild = new ArrayList<Object>();

	public List<Object> getFieldOrMappingOrLchild() {
		return fieldOrMappingOrLchild;
	}
}
