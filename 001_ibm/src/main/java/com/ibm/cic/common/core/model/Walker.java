package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.utils.SplitProgressMonitor;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 *  Walker provides simple methods for iterating over a tree of IContent.
 *  
 *  Users must use one of the interfaces
 *  IOffering/IFix/IAssembly/IShareableUnit/IInstallableUnit 
 *  to get data specific to each of these types. 
 *  
 *	You must override some set of doXYZ(unit) method for each class of data that your
 *  class is designed to handle.
 */
public abstract class Walker {

    public void doOffering(IOffering offering) throws Exception {
    	//override to do something
    }

	public void doFix(IFix fix) throws Exception {
		//override to do something
	}

	public void doAssembly(IAssembly assembly) throws Exception {
		//override to do something
	}

	public void doShareableUnit(IShareableUnit su) throws Exception {
		//override to do something
	}

	public void doInstallableUnit(IInstallableUnit iu) throws Exception {
		//override to do something
	}
	
	public void doSuFragment(ISuFragment fragment) throws Exception {
		//override to do something
	}

	public void doUnit(IContent iu) throws Exception {
		//override to do something
	}
	
	/* Progress monitor-enabled versions */
	
	public void doOffering(IOffering offering, IProgressMonitor monitor) throws Exception {
		
		// A single unit of work, so the monitor is always completed even if the callback throws.
		monitor.beginTask(null, 1);
		try {
			doOffering(offering);
		} finally {
			monitor.done();
		}
	}
	
	public void doFix(IFix fix, IProgressMonitor monitor) throws Exception {
		
		monitor.beginTask(null, 1);
		try {
			doFix(fix);
		} finally {
			monitor.done();
		}
	}
	
	public void doAssembly(IAssembly assembly, IProgressMonitor monitor) throws Exception {
		
		monitor.beginTask(null, 1);
		try {
			doAssembly(assembly);
		} finally {
			monitor.done();
		}
	}
	
	public void doShareableUnit(IShareableUnit su, IProgressMonitor monitor) throws Exception {
		
		monitor.beginTask(null, 1);
		try {
			doShareableUnit(su);
		} finally {
			monitor.done();
		}
	}
	
	public void doInstallableUnit(IInstallableUnit iu, IProgressMonitor monitor) throws Exception {
		
		monitor.beginTask(null, 1);
		try {
			doInstallableUnit(iu);
		} finally {
			monitor.done();
		}
	}
	
	public void doSuFragment(ISuFragment fragment, IProgressMonitor monitor) throws Exception {
		monitor.beginTask(null, 1);
		try {
			doSuFragment(fragment);
		} finally {
			monitor.done();
		}
	}

	public void doUnit(IContent iu, IProgressMonitor monitor) throws Exception {
		monitor.beginTask(null, 1);
		try {
			doUnit(iu);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Override this to return true if you want to allow your walker
	 * to be passed unit collections with unresolved includes; unresolved
	 * includes are then skipped instead of raising an error.
	 * 
	 * @return default implementation returns false, can override
	 */
	protected boolean canHaveUnresolvedIncludes() {
		return unresolvedIncludesAllowed;
	}

	private boolean unresolvedIncludesAllowed = false;

	/**
	 * Lets this walker skip unresolved includes instead of failing on them.
	 */
	protected void allowUnresolvedIncludes() {
		unresolvedIncludesAllowed = true;
	}

	/**
	 * Like {@link #walkIncludes(IContent)}, with a failure of a do method thrown again unchecked
	 * and a cancellation thrown as OperationCanceledException.
	 */
	public final void walkIncludesUnchecked(IContent root) {
		try {
			walkIncludes(root, null);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getTargetException();
			if (cause == null)
				throw new OperationCanceledException();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new RuntimeException(cause);
		}
	}
	
	/** Do not override this method */
	protected IContent getContent(ISelectableNode include) {
		return include.getContent();
	}
	
	/** Do not override this method */
	protected IAssembly getAssembly(IOfferingOrFix offeringOrFix) {
		return offeringOrFix.getAssembly();	
	}
	
	/**
	 * The set stays filled from one walk to the next, so a Walker instance visits each content at
	 * most once over its whole life; use a new instance for each separate walk.
	 */
	private final Set visitedContent = new HashSet();
	
	public final void walkIncludes(IContent root) throws InvocationTargetException {
		walkIncludes(root, null);
	}
	
	public final void walkIncludes(IContent root, IProgressMonitor monitor) throws InvocationTargetException  {
		if (root == null) {
			if (canHaveUnresolvedIncludes()) {
				return;
			} else {
				throw new IllegalArgumentException("Null content!"); //$NON-NLS-1$
			} 
		}
		// Stops cycles and repeated visits when the same content is included more than once.
		if (visitedContent.contains(root)) {
			return;
		}
		visitedContent.add(root);
		
		List children = root.hasChildren() ? root.getChildren() : Collections.EMPTY_LIST;
		
		// Progress weights: doUnit and the type-specific call get 1 each, and an offering or fix's
		// assembly gets 95. Each child gets 20 under a shareable entity and 1 otherwise, so 3
		// children of an assembly cost 60.
		int offeringsAssemblyCost = 95;
		int childCost = (root instanceof IShareableEntity) ? 20 : 1;
		int childrenCost = children.size() * childCost;
		int[] costs = root instanceof IOfferingOrFix 
				? new int[] { 1, 1, offeringsAssemblyCost, childrenCost }
				: new int[] { 1, 1, childrenCost };
    	SplitProgressMonitor pm = new SplitProgressMonitor(monitor, costs);

    	try {
			try {
				// This order matters: the costs array lists slots in the same order that pm.next()
				// is called here.
				doUnit(root, pm.next());
				if (root instanceof IOfferingOrFix) {
					IOfferingOrFix offeringOrFix = (IOfferingOrFix) root;
					if (offeringOrFix instanceof IOffering) {
						doOffering((IOffering) offeringOrFix, pm.next());
					} else if (offeringOrFix instanceof IFix) {
						doFix((IFix) offeringOrFix, pm.next());
					} else {
						throw new AssertionError("Bad type: " + root);
					}
					IAssembly asm = getAssembly(offeringOrFix);
					walkIncludes(asm, pm.next());
				} else if (root instanceof IAssembly) {
					IAssembly asm = (IAssembly) root;
					doAssembly(asm, pm.next());
				} else if (root instanceof IShareableUnit) {
					IShareableUnit su = (IShareableUnit) root;
					doShareableUnit(su, pm.next());
				} else if (root instanceof IInstallableUnit) {
					doInstallableUnit((IInstallableUnit)root, pm.next());
				} else if (root instanceof ISuFragment) {
					doSuFragment((ISuFragment) root, pm.next());
				} else {
                    throw new AssertionError("unexpected unit type: " + root);
                }
			} catch (InvocationTargetException e) {
				throw e;
			} catch (Exception e) {
				// Every callback failure is wrapped, so callers only ever get
				// InvocationTargetException.
				throw new InvocationTargetException(e);
			}
			
			if (pm.isCanceled()) {
				// A null target marks cancellation, not a failure.
				throw new InvocationTargetException(null);
			}

			SplitProgressMonitor pm2 = new SplitProgressMonitor(pm.next(), children.size());
			for (Iterator i = children.iterator(); i.hasNext();) {
	            Object nextChild = i.next();
	            
	            IContent contentChild = null;
	            if (nextChild instanceof IContent) {
	                contentChild = (IContent) nextChild;
	            } else if (nextChild instanceof ISelectableNode) {
	                ISelectableNode include = (ISelectableNode) nextChild;
	                contentChild = getContent(include);
	            }
	            
	            if (contentChild == null) {
	            	// A null root or child is skipped only when the subclass opts in; otherwise
	            	// the walk fails on it.
	            	if (canHaveUnresolvedIncludes()) {
	            		continue;
	            	} else {
	            		throw new AssertionError("unresolved include in " + root + ": " + nextChild);
	            	}
	            }
	            walkIncludes(contentChild, pm2.next());
				if (pm.isCanceled()) {
					throw new InvocationTargetException(null);
				}
	        }
		} finally {
			pm.done();
		}
	}
}
