/*
 * Holds an ordered list of program arguments, each wrapped in an EclipseVMArgumentData, filled
 * from a comma-separated string or appended one at a time. The list is exposed both as an array
 * and as the element's children under the programargs element name.
 */
package com.ibm.cic.common.eclipseAdapterData;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.eclipseAdapterData.internal.IXMLConstants;

import java.util.ArrayList;

public class EclipseAddProgramArgumentsData extends IEclipseData
{
	private final ArrayList commandLineArgs = new ArrayList();
	
	public EclipseAddProgramArgumentsData(){};
	
	public EclipseAddProgramArgumentsData(String arguments)
	{
		// Null or blank input leaves the list empty.
		if (arguments == null || arguments.trim().length() == 0)
			return;
		// Example: " -clean , -debug" splits into " -clean " and " -debug ", which are trimmed to
		// "-clean" and "-debug"; String.split drops trailing empty pieces, so a trailing comma
		// adds no argument.
		String[] args = arguments.split(","); //$NON-NLS-1$
		for (String rawArg : args)
		{	
			String arg = rawArg.trim();
			commandLineArgs.add(new EclipseVMArgumentData(arg));
		}
	}
	
	static public String getKind()
	{
		return IXMLConstants.PROGRAMARGS_ELEMENT_NAME;
	}
	
	public EclipseVMArgumentData[] getArguments()
	{
		return (EclipseVMArgumentData[]) commandLineArgs.toArray(new EclipseVMArgumentData[commandLineArgs.size()]);
	}
	
	public void addArgument(EclipseVMArgumentData arg)
	{
		commandLineArgs.add(arg);
	}
	
	public EclipseVMArgumentData getLastArgument()
	{
		// An empty list gives null rather than an exception.
		if (commandLineArgs.isEmpty())
			return null;
		return (EclipseVMArgumentData) commandLineArgs.get(commandLineArgs.size() - 1);
	}

	public CommonAdapterData[] getChildren()
	{
		return getArguments();
	}

	public String getElementName()
	{
		return EclipseAddProgramArgumentsData.getKind();
	}
}
