/*
 * A checked exception carrying a feature id, readable through getFeatureId; no message is passed
 * to Exception, so getMessage returns null.
 */
package com.ibm.cic.common.core.model.utils;

public class InvalidFeatureIdException extends Exception
{
	private String featureId;

	public InvalidFeatureIdException(String featureId)
	{
		this.featureId = featureId;
	}

	public String getFeatureId()
	{
		return featureId;
	}

}
