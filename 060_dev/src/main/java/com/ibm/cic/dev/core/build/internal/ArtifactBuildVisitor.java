/*
 * Base for visitors that resolve artifact references against registered artifact sources, which
 * subclasses read through sourceIterator; create picks the subclass from the target version.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.build.IStatusCollector;
import com.ibm.cic.dev.core.simplified.api.IArtifactSource;

import java.util.ArrayList;
import java.util.Iterator;

import org.osgi.framework.Version;

public abstract class ArtifactBuildVisitor extends BuildVisitor {

	private ArrayList<IArtifactSource> fSources;

	private static Version VER_1_3_1 = new Version(1, 3, 1);

	public ArtifactBuildVisitor(String fileName, IStatusCollector collector) {
		super(fileName, collector);
		fSources = new ArrayList<IArtifactSource>();
	}

	public void addArtifactSource(IArtifactSource source) {
		fSources.add(source);
	}

	/**
	 * A missing attribute or any value other than feature or plugin falls through to 6.
	 */
	protected byte getArtifactType(IXMLTextModelItem art) {
		String type = art.getAttributeValue("type"); //$NON-NLS-1$
		if ("feature".equals(type)) //$NON-NLS-1$
			return 2;
		else if ("plugin".equals(type)) //$NON-NLS-1$
			return 1;

		return 6;

	}

	protected Iterator sourceIterator() {
		return fSources.iterator();
	}

	public static ArtifactBuildVisitor create(Version imTarget, String fileName, IStatusCollector collector) {
		// A null target, or a target of 1.3.1 or higher such as 2.0.0, gets ArtifactHandler; a
		// lower one such as 1.3.0 gets ArtifactKeyHandler.
		if (imTarget == null ||imTarget.compareTo(ArtifactBuildVisitor.VER_1_3_1) >= 0) {
			return new ArtifactHandler(fileName, collector);
		}

		return new ArtifactKeyHandler(fileName, collector);
	}

}
