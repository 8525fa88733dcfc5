/*
 * Accumulates over a closure walk the distinct shareable entities that are closure content, and
 * the distinct required entities reported by selector-based closures. OfferingClosure reads both
 * lists to resolve RSEs.
 */
package com.ibm.cic.dev.core.selector.internal.exp;

import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorReqShareEntity;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;

import java.util.ArrayList;

/******************************************************************
* Visitor to collect all of the RSE's and SE's present in a closure
*
******************************************************************
*/

public class RSEClosureVisitor implements IClosure.IClosureVisitor {

	private ArrayList<IAuthorReqShareEntity> RSE;
	private ArrayList<IAuthorShareableEntity> SEs;
	public RSEClosureVisitor(){
		RSE = new ArrayList(2);
		SEs = new ArrayList(2);
	}
	
	/**
	 * Duplicates are skipped by equality through contains, and every closure returns true.
	 */
	public boolean visit(IClosure closure) {
		IAuthorContent c = closure.getContent();
		if(c instanceof IAuthorShareableEntity){
			IAuthorShareableEntity se = (IAuthorShareableEntity) c;
			if(!SEs.contains(se)){
				SEs.add(se);
			}
						
		}
		if(closure instanceof SelectorBasedClosure){
			SelectorBasedClosure sbc = (SelectorBasedClosure) closure;
			IAuthorReqShareEntity[] r = sbc.getRSEs();
			for(int i = 0; i < r.length; i++){
				if(!RSE.contains(r[i])){
					RSE.add(r[i]);
				}
			}
			return true;
		}
		return true;
	}
	/**
	 * Returns the live list, not a copy; dispose empties it.
	 */
	public ArrayList<IAuthorReqShareEntity> getRSE() {
		return RSE;
	}
	
	public ArrayList<IAuthorShareableEntity> getSEs() {
		return SEs;
	}
	
	void dispose(){
		RSE.clear();
		SEs.clear();
	}

}
