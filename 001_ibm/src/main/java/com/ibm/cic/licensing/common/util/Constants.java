package com.ibm.cic.licensing.common.util;

/**
 * Constants shared by the license check providers.
 */
public interface Constants {
}
