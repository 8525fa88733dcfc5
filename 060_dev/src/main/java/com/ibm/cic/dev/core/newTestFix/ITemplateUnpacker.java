/*
 * Contract for writing a set of templates into a project's file-system location.
 */
package com.ibm.cic.dev.core.newTestFix;

import java.io.File;
import java.io.IOException;

public interface ITemplateUnpacker {

	public void unpackTemplates( File projectLocation ) throws IOException;
}
