/*
 * Gathers the P2 references, and separately the selected ones, from every IU-owning closure a walk
 * reaches, in visit order. Lists are appended without removing duplicates across closures.
 */
package com.ibm.cic.dev.core.selector.internal.exp;

import com.ibm.cic.dev.core.model.IAuthorP2Reference;

import java.util.ArrayList;

public class P2CollectingClosureVisitor implements IClosure.IClosureVisitor {
	private ArrayList fP2Refs;
	private ArrayList fP2Selected;
	
	
	public P2CollectingClosureVisitor(){
		fP2Refs = new ArrayList();
		fP2Selected = new ArrayList();
	}
	
	/**
	 * Closures that do not own units are passed over without collecting, and every closure returns
	 * true.
	 */
	public boolean visit(IClosure closure) {
		if(closure instanceof IUOwningClosure){
			IUOwningClosure iuClosure = (IUOwningClosure) closure;
			IAuthorP2Reference[] refs = iuClosure.getP2References();
			for(int i = 0; i < refs.length; i++){
				fP2Refs.add(refs[i]);
			}
			IAuthorP2Reference[] selected =iuClosure.getSelectedP2References();
			for(int i = 0; i <selected.length; i++){
				fP2Selected.add(selected[i]);
			}		
			return true;
		}
		return true;
	}
	
	public IAuthorP2Reference[] getP2References(){
		return (IAuthorP2Reference[]) fP2Refs.toArray(new IAuthorP2Reference[fP2Refs.size()]);
	}
	
	public IAuthorP2Reference[] getSelectedP2References(){
		return (IAuthorP2Reference[]) fP2Selected.toArray(new IAuthorP2Reference[fP2Selected.size()]);
	}

}
