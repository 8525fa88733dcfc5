package com.ibm.cic.common.core.internal.l10n;

/**
 * Base of the resource managers: the resources of a manager are named after the package of its
 * concrete class.
 */
public abstract class AbstractResourceManager
{
	protected String getPackageName()
	{
		String name = getClass().getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(0, dot); //$NON-NLS-1$
	}
}
