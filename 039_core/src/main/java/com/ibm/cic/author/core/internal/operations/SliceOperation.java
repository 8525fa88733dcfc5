package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.PredefinedSelectors;
import com.ibm.cic.common.core.repository.RepositoryGroup;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Exports offerings and fixes sliced to one platform: each is limited to the platform by its
 * predefined selector properties (os, ws, arch), and only the artifacts of the installable units
 * those selectors choose are copied. A selector that is not set is left as the content has it.
 */
public class SliceOperation extends DeployablesExportOperation {

	private final IContent[] content;
	private String os;
	private String ws;
	private String arch;

	public SliceOperation(IContent[] content, File metadataDir, File artifactDir, RepositoryGroup service) {
		super(content, metadataDir, artifactDir, service);
		this.content = content;
	}

	/**
	 * @param os, ws, arch the platform's values, each null to keep the content's
	 */
	public void setPredefinedSelectors(String os, String ws, String arch) {
		this.os = os;
		this.ws = ws;
		this.arch = arch;
	}

	protected void doExecute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		for (int i = 0; i < content.length; i++) {
			if (!(content[i] instanceof IOfferingOrFix))
				continue;
			IOfferingOrFix oof = (IOfferingOrFix) content[i];
			set(oof, PredefinedSelectors.PROP_NAME_OS, os);
			set(oof, PredefinedSelectors.PROP_NAME_WS, ws);
			set(oof, PredefinedSelectors.PROP_NAME_ARCH, arch);
		}
		super.doExecute(monitor);
	}

	private static void set(IOfferingOrFix oof, String name, String value) {
		if (value != null)
			oof.getProperties().setProperty(name, value);
	}
}
