/*
 * Loads a class named in the unit's data from a classpath built out of that data, then calls its
 * public "run" method. It looks for run(String[], PrintWriter, IProgressMonitor) first, then
 * shorter prefixes of that parameter list, and supplies the matching leading values. doPerform
 * drives this: it wraps the supplementary log writer in an auto-flushing PrintWriter and calls
 * invoke, then flushes in a finally block whether or not the call failed. Exceptions raised by the
 * custom code are caught, stored and rethrown as a CoreException only after the call has returned.
 */
package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.commonNativeAdapterData.InvokeCommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.logging.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class InvokeInstallOperation extends AbstractExecInstallOperation {
	private final static Logger log = Logger.getLogger(InvokeInstallOperation.class);
	/**
	 * Given to the constructor; doPerform wraps it for each run but never closes it, so it stays
	 * open for its owner.
	 */
	private ICommonNativeInstallAdapter.SupplementaryLogWriter writer;
	
	/**
	 * The only method name getRunMethod looks up, for every parameter list it tries.
	 */
	private static final String RUN_METHOD_NAME = "run";  //$NON-NLS-1$


	public InvokeInstallOperation(int phase, IInstallableUnit unit, InstallContext profileCtx, InvokeCommonNativeData data, ICommonNativeInstallAdapter.SupplementaryLogWriter writer){
		super(phase, unit, profileCtx, data);
		this.writer = writer;
	}

	@Override
	protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
		PrintWriter printWriter = null;
		try {
			String[] args = getArguments();
			// With autoflush on, each println reaches the supplementary log writer at once.
			printWriter = new PrintWriter(new BufferedWriter(writer), true);
			invoke(args, printWriter, monitor);
		}
		finally {
			// Runs even if invoke threw, so output already written by the custom operation still
			// reaches the log.
			if (printWriter != null) {
				printWriter.flush();
				//Don't close the PrintWriter as it will close the writer (stream)
			}
			// hint to the gc, twice with a short pause in between
			System.gc();
			try {
				Thread.sleep(100L);
			}
			catch (InterruptedException ignore) {
				//ignore
			}
			System.gc();
		}
		return Status.OK_STATUS;
	}


	protected Logger getLog(){
		return log;
	}

	protected String getName() {
		// Reports the custom class name taken from the data.
		return getData().getClassname();
	}


	protected InvokeCommonNativeData getData(){
		return (InvokeCommonNativeData)data;
	}

	//This is actually the main method
	private void invoke(final String[] args, final PrintWriter printWriter, final IProgressMonitor monitor) throws CoreException {
		final int approximateTime = data.getApproximateTime();
		// The data's approximate time is the total work for this task.
		monitor.beginTask("", approximateTime); //$NON-NLS-1$
		final Class cls = loadCustomOperationClass();
		/*
		 * First check to see if there is a run method that accepts Progress Monitor
		 */
		Class[] possibleParamTypes = new Class[] { String[].class, PrintWriter.class, IProgressMonitor.class };
		// Can return run with three, two, one or no parameters; the parameter count decides how
		// run is called below.
		final Method runMethod = getRunMethod(cls, possibleParamTypes);
		// Null when run is static, so Method.invoke needs no receiver.
		final Object op = loadCustomOperation(cls, runMethod);
		final Class[] paramTypes = runMethod.getParameterTypes();
		final Object[] paramValues = getParamValues(paramTypes, args, printWriter, monitor);
		// A one-element array lets the anonymous Runnable hand an exception back to this method
		// after run has returned.
		final CoreException[] ce = new CoreException[1];
		Runnable r = new Runnable() {
			public void run(){
				try {
					runMethod.invoke(op, paramValues);
				} catch (InvocationTargetException e) {
					// Unwraps the reflection wrapper so a CoreException thrown by the custom
					// operation propagates unchanged.
					Throwable cause = e.getCause();
					if (cause instanceof CoreException) {
						ce[0] = (CoreException) cause;
					} else {
						ce[0] = Util.coreException(cause, ""); //$NON-NLS-1$
					}
				}
				catch (Exception ex) {
					ce[0] = Util.coreException(ex, ""); //$NON-NLS-1$
				}
			}
		};
		// With fewer than three parameters, run takes no progress monitor, so the Runnable goes to
		// a CustomOperationThread together with the monitor. With three, run gets the monitor and
		// executes on the current thread.
		if (paramValues.length < 3) {
			CustomOperationThread cot = new CustomOperationThread(r);
			cot.runCustomOperationThread(monitor);
			printWriter.flush();
			cot.traceActualTime();
		}
		else r.run();
		// Rethrown only after the Runnable has finished, in either branch.
		if (ce[0] != null) throw ce[0];
	}

	private URL[] getClasspathUrls() throws CoreException {
		ArrayList urls = new ArrayList();
		String cps = getData().getClasspath();
		cps = performVariableSubstitutions(cps);
		// Entries are separated by semicolons. For example, "lib/a.jar;/opt/b.jar" yields
		// installLocation/lib/a.jar and /opt/b.jar.
		String[] cpsArray = cps.split(";"); //$NON-NLS-1$
		for (int i = 0; i < cpsArray.length; i++){
			Path p = new Path(cpsArray[i]);
			File f = p.toFile();
			if (!f.isAbsolute()) f = new File(getLocation("installLocation"), f.getPath()); //$NON-NLS-1$
			try {
				urls.add(f.toURI().toURL());
			} catch (MalformedURLException e) {
				throw Util.coreException(e, NLS.bind(Messages.malformed_URL, f.getPath()));
			}
		}
		return (URL[])urls.toArray(new URL[urls.size()]);
	}


	private Class loadCustomOperationClass() throws CoreException{
		String classname = getData().getClassname();
		// The agent's own class loader is the parent, so lookups go to it before the listed URLs.
		URLClassLoader cl = new URLClassLoader(getClasspathUrls(), getClass().getClassLoader());
		try {
			return cl.loadClass(classname);
		} catch (ClassNotFoundException cnfe){
			// Reports both the class name and the id of the unit that named it.
			throw Util.coreException(cnfe, NLS.bind(Messages.missing_class, classname, getUnit().getIdentity().getId()));
		}
	}


	private Object loadCustomOperation(Class cls, Method runMethod) throws CoreException {
		if (Modifier.isStatic(runMethod.getModifiers())) return null;
		Constructor ctor;
		try {
			// A public no-argument constructor is required for a non-static run.
			ctor = cls.getConstructor();
		}
		catch (NoSuchMethodException nsme) {
			throw Util.coreException(nsme, NLS.bind(Messages.missing_class_constructor, cls.getName(), getUnit().getIdentity().getId()));
		}
		try {
			return ctor.newInstance();
		}
		catch (InvocationTargetException ite) {
			// Reports the constructor's own exception, not the reflection wrapper.
			throw Util.coreException(ite.getCause(), ""); //$NON-NLS-1$
		} catch (Exception e) {
			throw Util.coreException(e, ""); //$NON-NLS-1$
		}
	}

	/**
	 * Recurses, dropping the last parameter type each time. For a class with only run(String[]),
	 * the lookups are (String[], PrintWriter, IProgressMonitor), then (String[], PrintWriter),
	 * then (String[]), which succeeds. getMethod finds only public methods, and missing_method is
	 * thrown only after the no-argument lookup fails.
	 */
	private Method getRunMethod(Class cls, Class[] paramTypes) throws CoreException{
		try{
			Method method = cls.getMethod(RUN_METHOD_NAME, paramTypes);
			return method;
		} catch (final NoSuchMethodException nsme){
			//if no more paramters to try, throw exception.
			if (paramTypes.length == 0){
				throw Util.coreException(nsme, NLS.bind(Messages.missing_method, new Object[] { RUN_METHOD_NAME, cls.getName(), getUnit().getIdentity().getId() }));
			}
			//Try again without the last parameter
			Class[] subSet = new Class[paramTypes.length - 1];
			System.arraycopy(paramTypes, 0, subSet, 0, subSet.length);
			return getRunMethod(cls, subSet);
		}
	}



	/**
	 * Takes the first paramTypes.length values from (args, printWriter, monitor). This works
	 * because getRunMethod only ever tries prefixes of that order; for example, two types give
	 * {args, printWriter}.
	 */
	private Object[] getParamValues(Class[] paramTypes, String[] args, Writer printWriter, IProgressMonitor monitor) {
		Object[] theParms = new Object[]{args, printWriter, monitor};
		Object[] params = new Object[paramTypes.length];
		System.arraycopy(theParms, 0, params, 0, params.length);
		return params;
	}



}
