/*
 * Holds an ordered list of VM arguments, parsed from a comma-separated string or appended later,
 * and reports them as children of a vmargs element. Parsing and access work the same way as for
 * program arguments; only the list and element name differ.
 */
package com.ibm.cic.common.eclipseAdapterData;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.eclipseAdapterData.internal.IXMLConstants;

import java.util.ArrayList;

public class EclipseAddVMArgumentsData extends IEclipseData
{
	private final ArrayList vmArgs = new ArrayList();
	
	public EclipseAddVMArgumentsData(String arguments)
	{
		// Null or blank input yields no arguments.
		if (arguments == null || arguments.trim().length() == 0)
			return;
		String[] args = arguments.split(","); //$NON-NLS-1$
		// Each piece is trimmed before wrapping, so "-Xmx512m, -Dx=1" gives "-Xmx512m" and
		// "-Dx=1".
		for (String rawArg : args)
		{	
			String arg = rawArg.trim();
			vmArgs.add(new EclipseVMArgumentData(arg));
		}
	}
		
	public static String getKind()
	{
		return IXMLConstants.VMARGS_ELEMENT_NAME;
	}
	
	public EclipseVMArgumentData[] getArguments()
	{
		return (EclipseVMArgumentData[]) vmArgs.toArray(new EclipseVMArgumentData[vmArgs.size()]);
	}
	
	public void addArgument(EclipseVMArgumentData arg)
	{
		vmArgs.add(arg);
	}
	
	public EclipseVMArgumentData getLastArgument()
	{
		if (vmArgs.isEmpty())
			return null;
		return (EclipseVMArgumentData) vmArgs.get(vmArgs.size() - 1);
	}

	public CommonAdapterData[] getChildren()
	{
		return getArguments();
	}

	public String getElementName()
	{
		return EclipseAddVMArgumentsData.getKind();
	}
}
