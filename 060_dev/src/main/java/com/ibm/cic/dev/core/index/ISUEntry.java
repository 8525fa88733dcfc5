/*
 * Marker type for SU entries, adding nothing to the shareable-entity contract.
 */
package com.ibm.cic.dev.core.index;

public interface ISUEntry extends ISEEntry {

}
