/*
 * Collects error statuses, given directly or built from a message with ERROR severity, and returns
 * them as an array in the order they were added.
 */
package com.ibm.cic.dev.core.build.internal;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ErrorCollector {
	
	private ArrayList fErrors = new ArrayList();

	public ErrorCollector( )
	{
		
	}
	
	public void addError( IStatus stat )
	{
		fErrors.add( stat );
	}
	
	public void addError( String msg )
	{
		Status s = new Status( IStatus.ERROR, "com.ibm.cic.dev.core", msg ); //$NON-NLS-1$
		fErrors.add( s );
	}
	
	public IStatus[] getErrors()
	{
		IStatus[] ret = new IStatus[fErrors.size()];
		ret = (IStatus[])fErrors.toArray( ret );
		return ret;
	}

}
