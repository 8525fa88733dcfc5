package com.ibm.cic.common.eclipseAdapterData;

import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.utils.XMLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter data of the eclipse adapter: its elements in document order, plus the artifacts.
 */
public class EclipseAdapterData extends IAdapterData {

	/**
	 * Identifier of this adapter data type.
	 */
	public static final String ID = "eclipse"; //$NON-NLS-1$

	private List<IEclipseData> dataElements = new ArrayList<IEclipseData>();

	public void addData(IEclipseData data) {
		dataElements.add(data);
	}

	/**
	 * The live list, in the order the elements were added.
	 */
	public Collection<IEclipseData> getDataElements() {
		return dataElements;
	}

	/**
	 * The element added last, or null when there is none.
	 */
	public IEclipseData getLastData() {
		if (dataElements.isEmpty())
			return null;
		return dataElements.get(dataElements.size() - 1);
	}

	/**
	 * Plug-in and feature artifacts are configured where they were fetched to (config.ini and
	 * platform.xml point into the cache), so they are active; root files are unzipped and are not.
	 */
	public boolean isActiveArtifact(IArtifact artifact) {
		return artifact instanceof EclipseArtifact
				&& (((EclipseArtifact) artifact).getType() == 2 || ((EclipseArtifact) artifact).getType() == 3);
	}

	public String toXML(boolean forInconsistentIUCheck) {
		StringBuffer result = new StringBuffer();
		// the artifacts first, as the parser reads them: the key names the artifact's path
		for (Iterator a = getArtifacts().iterator(); a.hasNext();) {
			EclipseArtifact artifact = (EclipseArtifact) a.next();
			XMLUtil.unterminatedElement("artifact", new String[] { "key", artifact.toNamespaceUniquePath().toString(), //$NON-NLS-1$ //$NON-NLS-2$
					"type", artifact.getKey().getQualifier(), "exploded", String.valueOf(artifact.isExploded()) }, result, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			result.append("/>\n"); //$NON-NLS-1$
		}
		Iterator<IEclipseData> i = dataElements.iterator();
		while (i.hasNext()) {
			result.append(i.next().toXML(forInconsistentIUCheck)).append('\n');
		}
		return result.toString();
	}
}
