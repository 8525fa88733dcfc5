/*
 * Builds a tree of install contexts that mirrors a profile's context states, one node per context
 * that has an installation context or a registered install context. The root's parent is the
 * Profile and every other node's parent is its enclosing tree, so the install registry and id are
 * looked up by walking that chain. Callers run resolveInstallContexts before
 * installInstallContextIUs, because the first fills installContext on every node and the second
 * reads it. IU pairs are computed lazily per node from the requested IUs plus those already
 * installed.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.ContextLocator;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IInstallationContext;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.core.model.InstallationContextScope;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.expander.IContextState;
import com.ibm.cic.common.core.utils.Check;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class InstallContextTree {

	/**
	 * Holds either a Profile for the root or an InstallContextTree otherwise, and every instanceof
	 * test below depends on that.
	 */
	private final Object /*InstallContextTree or Profile*/ parent; 
	private final IContextState contextState;
	private List subTrees = null;
	private InstallContext installContext = null;

	private InstallableUnitPair.List originalPairs, pairs;

	/**
	 * @param contextState If parent is a Profile, then contextState must be the
	 *                     root context state of that profile, else it is a
	 *                     sub-context state of the parent tree
	 */
	public InstallContextTree(Object /*InstallContextTree or Profile*/ parent, IContextState contextState) 
	{
		// The root context state belongs only to the Profile-parented node, which keeps getId and
		// the registry lookups consistent.
		assert contextState.isRoot() == (parent instanceof Profile);
		this.parent = parent;
		this.contextState = contextState;
		
		// ensure all the contexts are created
		InstallRegistry.ContextInstallRegistry parentCr = getInstallRegistry();
		// Each child registry gets a context state first, so already installed contexts appear
		// even when nothing new targets them.
		for (InstallRegistry.ContextInstallRegistry child : parentCr.getChildRegistries()) {
			contextState.ensureSubContext(new SimpleIdentity(child.getId()));
		}
		// and the profile's subcontexts that hold nothing yet, such as a qualified Eclipse's
		InstallContext context = parentCr.getInstallContext();
		for (int i = 0; context != null && i < context.getSubcontexts().length; i++) {
			contextState.ensureSubContext(new SimpleIdentity(context.getSubcontexts()[i].getId()));
		}
		
		// Child trees are built recursively here, so construction walks the whole subtree.
		for (Iterator i = contextState.getSubContexts().iterator(); i.hasNext();) 
		{
			IContextState contextStateChild = (IContextState) i.next();
			InstallContextTree child = new InstallContextTree(this, contextStateChild);
			// A child with neither a requested installation context nor a registered install
			// context must be empty, and it is dropped rather than added.
			if (contextStateChild.getInstallationContext() == null
					&& child.getInstallRegistry().getInstallContext() == null) {
				Check.isTrue(contextStateChild.getSubContexts().isEmpty());
				Check.isTrue(contextStateChild.getIUs().isEmpty());
				continue;
			}
			addSubTree(child);
		}
	}

    /**
     * Resolves through the parent's registry by this node's id, recursing up to the profile's
     * registry.
     */
    public InstallRegistry.ContextInstallRegistry getInstallRegistry() {
		InstallRegistry.ContextInstallRegistry parentCr = getParentInstallRegistry();
		return parentCr.getContextInstallRegistry(getId());
	}

	private InstallRegistry.ContextInstallRegistry getParentInstallRegistry() {
		return (parent instanceof Profile ? 
						((Profile)parent).getInstallRegistry()
						: ((InstallContextTree)parent).getInstallRegistry());
	}
	
	/**
	 * The root takes its id from the profile's root context, because its context state is the root
	 * state.
	 */
	public String getId() {
		if (parent instanceof Profile) 
			return ((Profile)parent).getRootContext().getId();
		return contextState.getIdentity().getId();

	}
	
	public Profile getProfile() {
	    if (parent instanceof Profile) {
	        return (Profile)parent;
	    }
	    return ((InstallContextTree)parent).getProfile();
	}
	
	public String toString() {
		return getId() + " (" //$NON-NLS-1$
		+ (pairs==null ? 0 : pairs.size()) + " IU pairs, " //$NON-NLS-1$
		+ (subTrees==null? 0 : subTrees.size()) + " sub-trees)"; //$NON-NLS-1$
	}

	public InstallContext getInstallContext() {
		return installContext;
	}

	/**
	 * Lists nodes in pre-order with each parent before its children; installInstallContextIUs
	 * relies on this order.
	 */
	public List getFullTree() {
		return addFullTree(new ArrayList(8));
	}
	private List addFullTree(List list) {
		list.add(this);
		for (Iterator i = getSubTrees().iterator(); i.hasNext();) {
			InstallContextTree subTree = (InstallContextTree) i.next();
			subTree.addFullTree(list);
		}
		return list;
	}
	
	/**
	 * Searches this node and all descendants, returning the first id match in pre-order or null if
	 * none matches.
	 */
	public InstallContextTree findSubContext(String contextId) {
		for (Iterator i = getFullTree().iterator(); i.hasNext();) {
			InstallContextTree ict = (InstallContextTree)i.next();
			if (ict.getId().equals(contextId))
				return ict;
		}
		return null;
	}

	public List getSubTrees() {
		return subTrees != null ? subTrees : Collections.EMPTY_LIST;
	}
	
	/**
	 * A child with the quoted id goes to index 0 only when the list already has entries; an empty
	 * list gets it appended, so it is first either way at the time it is added.
	 */
	private void addSubTree(InstallContextTree subTree) {
		if (subTrees == null) {
			subTrees = new ArrayList(4);
		}
		if (!subTrees.isEmpty() && subTree.getId().equals("com.ibm.sdp.eclipse.ide")) {
			subTrees.add(0, subTree);
		} else {
			subTrees.add(subTree);
		}
	}

	public Collection getShareableEntities() {
		return contextState.getShareableEntities();
	}
	
	public Set getSelected(IShareableEntity se) {
		return contextState.getSelected(se);
	}
	
    public InstallableUnitPair.List getPairs() {
    	computePairs();
		return pairs;
	}
	/**
	 * computePairs runs before the assignment so originalPairs is built from the computed list and
	 * not from the list passed in.
	 */
	public void setPairs(InstallableUnitPair.List pairs) {
		computePairs();
		this.pairs = pairs;
	}
    public InstallableUnitPair.List getOriginalPairs() {
		computePairs();
		return originalPairs;
	}
	
    // Make a new list containing pairs for the IUs we want to install, and
    // containing pairs for any previous installs of those IUs.
    private void computePairs() {
    	if (pairs == null) {
    		Collection ius = contextState.getIUs();
    		pairs = new InstallableUnitPair.List(ius.size());
    		pairs.addAllTo(ius);
    		// Also pair up every IU already installed in this context.
    		pairs.addAllFrom(getInstallRegistry().getInstalledIUs());
    		originalPairs = new InstallableUnitPair.UnmodifiableList(pairs);
    	}
	}

	/**
	 * Every node in the tree is resolved even after a failure, so the returned status gathers all
	 * failures at once.
	 */
	public IStatus resolveInstallContexts(IOffering creatingContent) {
        CicMultiStatus result = Statuses.ST.createMultiStatus();
		// Locate the install context for each context in the tree.
		for (Iterator i = getFullTree().iterator(); i.hasNext();) {
			InstallContextTree child = (InstallContextTree) i.next();
			result.add(child.resolveInstallContext(creatingContent));
		}
    	if (!result.isOK()) // delay message setup in common case
			result.setMessage(Messages.Director_No_Install_Context_For_Uninstall);
    	return result;
    }
	
	private IStatus resolveInstallContext(IOffering creatingContent) {
		
		// An install context already registered for this id takes precedence over a search for a
		// matching one.
		installContext = getInstallRegistry().getInstallContext();
		return installContext != null ? Status.OK_STATUS : locateAndSetInstallContext(creatingContent);
	}

	/**
	 * Assumes resolveInstallContexts succeeded, since a node with a null installContext would fail
	 * here.
	 */
	public void installInstallContextIUs() {
		// Must install in order -- parents first!
		for (Iterator i = getFullTree().iterator(); i.hasNext();) 
		{
			InstallContextTree child = (InstallContextTree) i.next();
			child.getInstallContext().installIUs();
		}
	}

	/**
	 * The root reports no installation context, so its scope is treated as NONE_SCOPE.
	 */
	private IInstallationContext getInstallationContext() {
		return contextState.isRoot()? null : 
			contextState.getInstallationContext();
	}
	
	private IStatus locateAndSetInstallContext(IOffering creatingContent) {
		ContextLocator cl = new ContextLocator();
		Set /*<InstallContext>*/ list = null;
		CicMultiStatus status = Statuses.ST.createMultiStatus();
        InstallContext parentContext = getParentInstallRegistry().getInstallContext();

		IInstallationContext ic = getInstallationContext();
		// Profile scope searches only the parent context's enclosing profile, system scope
		// searches everywhere, and NONE_SCOPE leaves list null so no existing context is reused.
		InstallationContextScope scope = ic==null? InstallationContextScope.NONE_SCOPE : ic.getScope();
    	if (scope.equals(InstallationContextScope.PROFILE_SCOPE)) {
        	list = cl.findMatchingContexts(ic, parentContext.getEnclosingProfile());
    	} else if (scope.equals(InstallationContextScope.SYSTEM_SCOPE)) {
        	list = cl.findMatchingContexts(ic);
    	} else if (scope.equals(InstallationContextScope.NONE_SCOPE)) {
    	    // No installation context
    	}
		// The first candidate whose allowsContent returns OK wins; each rejection's status is kept
		// in case no candidate matches.
		if (list != null && list.size() >= 1) {
			for (Iterator i2 = list.iterator(); i2.hasNext();) {
				InstallContext check = (InstallContext) i2.next();
				IStatus nextStatus = check.allowsContent(creatingContent);
				if (nextStatus.isOK()) {
					installContext = check;
					return Status.OK_STATUS;
				}
				status.add(nextStatus);
			}
		}
		// With no content to create a context for, a missing match is an error that names the
		// requested context's identity.
		if (creatingContent == null) {
			status.add(Statuses.ERROR.get(Messages.Director_Matching_Install_Context_Not_Found, new Object[] { ic.getIdentity() }));
			return status;
		}
		// A new context is created under the parent's context and is only assigned here, not
		// registered.
		InstallContext newContext = new InstallContext(parentContext, ic);
		newContext.setCreatingContent(creatingContent);
	    installContext = newContext;
		return Status.OK_STATUS;
	}

}
