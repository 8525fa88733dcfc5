/*
 * Holds a fixed path and evaluate flag, set once by the constructor, and describes them as an
 * element named "file". Its two attributes, "path" and "evaluate", take their names from
 * IXMLConstants.
 */
package com.ibm.cic.common.executeAdapterData.execAdv;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.executeAdapterData.IExecuteData;
import com.ibm.cic.common.executeAdapterData.internal.IXMLConstants;

public class FileExecuteData extends IExecuteData {
	private final String path;
	private final boolean evaluate;

	/**
	 * Neither argument is checked, so a null path is stored and later handed to the attribute
	 * pairs unchanged.
	 */
	public FileExecuteData(String path, boolean evaluate) {
		this.path = path;
		this.evaluate = evaluate;
	}

	public String getPath() {
		return path;
	}

	public boolean isEvaluate() {
		return evaluate;
	}

	@Override
	public String getElementName() {
		return IXMLConstants.EXEC_ADV_FILE_NAME;
	}

	@Override
	protected CommonAdapterData.NameValuePairs getAttrNameValuePairs() {
		// Path is added first and evaluate second.
		return new CommonAdapterData.NameValuePairs().add(IXMLConstants.EXEC_ADV_FILE_PATH_NAME, path).add(
				IXMLConstants.EXEC_ADV_FILE_EVALUATE_NAME, evaluate);
	}
}
