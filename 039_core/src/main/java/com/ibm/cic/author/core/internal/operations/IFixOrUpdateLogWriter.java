/*
 * Declares a callback that writes a log for an offering or fix into a given directory.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.model.IOfferingOrFix;

import java.io.File;

public interface IFixOrUpdateLogWriter {

	public void writeLog(IOfferingOrFix offering, File directory);
}
