/*
 * Declares only a nested interface whose one method returns a list of changed SEs or SUFs.
 */
package com.ibm.cic.author.core.internal.operations;

import java.util.List;

public interface IUpdateOffering {

	public static interface IUpdateChangedMetadata {

		public List getChangedSEsOrSUFs();
		
	}
}
