package com.ibm.cic.common.antAdapterData.ant;

import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

import java.util.ArrayList;
import java.util.List;

/**
 * Ant adapter operation that runs the Ant script at path in the base directory, with the
 * properties added to it.
 */
public class AntAntData extends ICommonNativeData {

	private String path;
	private String baseDir;
	private List properties = new ArrayList();

	public AntAntData(String path, String baseDir) {
		this.path = path;
		this.baseDir = baseDir;
	}

	public void addProperty(PropertyAntData property) {
		properties.add(property);
	}

	protected String getElementName() {
		return "ant"; //$NON-NLS-1$
	}

	protected String[] getAttrNameValuePairs() {
		if (baseDir == null) {
			return new String[] { "antfile", path }; //$NON-NLS-1$
		}
		return new String[] { "antfile", path, "dir", baseDir }; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public CommonAdapterData[] getChildren() {
		return (CommonAdapterData[]) properties.toArray(new CommonAdapterData[properties.size()]);
	}

	public String getPath() {
		return path;
	}

	public String getBaseDir() {
		return baseDir;
	}
}
