package com.ibm.cic.common.core.internal.artifactrepo;

/**
 * Factory for creating IStatus objects
 */
public class StatusUtil extends com.ibm.cic.common.core.utils.StatusUtil {
}
