package com.ibm.cic.author.core.fame.params;

/**
 * A parameter whose value is given for an info type: -name infoType="type" infoValue="value".
 */
public class InfoTypeParameter extends FameParameterType {
	private String infoType;
	private String infoValue;

	public InfoTypeParameter(String name, String infoType, String infoValue) {
		this.name = name;
		this.infoType = infoType;
		this.infoValue = infoValue;
	}

	public String getInfoType() {
		return infoType;
	}

	public String getInfoValue() {
		return infoValue;
	}

	public String createTemplateSingleLine() {
		return parameterizeName() + " infoType=\"" + infoType + "\" infoValue=\"" + infoValue + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
