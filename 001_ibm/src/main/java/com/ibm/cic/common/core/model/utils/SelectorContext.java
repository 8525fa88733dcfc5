package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.PredefinedSelectors;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.logging.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class manages selected predefined and referenced selectors. 
 * <p>
 * Clients determine entity selection by creating an instance of this class. 
 * <p>
 * This class manages a set of selected selectors, and can determine whether a 
 * entity is selected or not in the context of this set of selected
 * selectors.
 * <p>
 * In effect this class implements the logic specified in 
 * {@link  ISelectionExpression}, taking into account the information 
 * provided by {@link PredefinedSelectors} and {@link IContentSelector}.
 * 
 */

public class SelectorContext {
	/**
	 * Maps each entity to the set of selectors selected for it; deselect drops entries whose set
	 * becomes empty.
	 */
	private Map context = new HashMap();
	/**
	 * Holds selectors under evaluation so expressions that refer to each other in a cycle are
	 * reported as not selected instead of recursing without end.
	 */
	private Set  recursionGuard = new HashSet(4);
	/**
	 * Null means predefined selectors are not overridden; otherwise it maps each predefined
	 * selector id to its allowed values.
	 */
	private Map overrides;
	
	protected SelectorContext() {
		recursionGuard.clear();
		overrides = null;
	}
	
	
	
	/**
	 * A context with no selection yet, for the given predefined selector overrides.
	 */
	public SelectorContext(LinkedProperties overriddenPredefineds, boolean enableNonOverriddenPredefineds) {
		this(null, Collections.EMPTY_SET, overriddenPredefineds, enableNonOverriddenPredefineds);
	}

	public SelectorContext(IShareableEntity entity, Set selectedSelectors) {
		this(entity, selectedSelectors, (Map) null, false);  // no overrides
	}
	
	/**
	 * Converts the property overrides into the map form before delegating, so the protected
	 * constructor only ever deals with a map.
	 */
	public SelectorContext(IShareableEntity entity, Set selectedSelectors, LinkedProperties overriddenPredefineds, boolean enableNonOverriddenPredefineds) {
		this(entity, selectedSelectors, PredefinedSelectors.makeOverridesMap(overriddenPredefineds, enableNonOverriddenPredefineds), enableNonOverriddenPredefineds);
	}

	
	protected SelectorContext (IShareableEntity entity, Set selectedSelectors, Map overriddenPredefinedsMap, boolean enableNonOverriddenPredefineds){
		this();
		
		overrides = overriddenPredefinedsMap;
		
		//select every given selector for the entity
		Assert.isNotNull(selectedSelectors, " Selectors"); //$NON-NLS-1$
		Iterator i = selectedSelectors.iterator();
		while(i.hasNext())
		{
			IContentSelector selector = (IContentSelector)i.next();
			select(entity, selector);
		}
	}
	

	
	public String toString()
	{
		return toString(""); //$NON-NLS-1$
	}
	
	public String toString(String indent) {
		StringBuffer sb = new StringBuffer();
		
		Iterator i = context.entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry entry = (Map.Entry)i.next();
			IShareableEntity se = (IShareableEntity)entry.getKey();
			Set selectors = (Set)entry.getValue();
			
			sb.append(indent).append(se).append(':');
			
			Iterator j = selectors.iterator();
			while(j.hasNext())
			{
				IContentSelector selector = (IContentSelector)j.next();
				
				sb.append(' ').append(selector.getIdentity());
			}
			sb.append(Logger.NEWLINE);
		}
		
		return sb.toString();
	}


	/**
	 * If any selected selectors for the given entity this method will return 
	 * true.
	 * @param se
	 * @return
	 */
	public boolean anySelected(IShareableEntity se)
	{
		Set set = (Set)context.get(se);
		if(set != null && set.size() > 0)
		{
			return true;
		}
		return false;
	}
	

	public int getSelectedCount(IShareableEntity se) {
		Set set = (Set)context.get(se);
		return (set != null) ? set.size() : 0;
	}


	/**
	 * Explicit selection wins; otherwise the selector counts as selected when its own expression
	 * evaluates OK in this context.
	 */
	public boolean isSelected(IShareableEntity se, IContentSelector selector)
	{
		Set selection = getSelected(se);
		if(selection != null && selection.contains(selector))
		{
			return true;
		}
		
		// if we don't contain it, recompute its inclusion based on expression
		return isSelected(se, selector.getExpression());	
	}
	
	

	

	
	/**
	 * This method returns true if the given {@link ISelectionExpression}
	 * evaluates successfully in this context for the given entity.
	 * @param expr the {@link ISelectionExpression} to test
	 * @return true if the given {@link ISelectionExpression} evaluates to OK.
	 */
	public boolean isSelected(IShareableEntity se, ISelectionExpression expr)
	{		
		// A null expression never selects.
		if(expr != null)
		{
			IStatus status = expr.evaluate(createEvaluationContext(se));
			if (status.isOK())
				return true;			
		}
		return false;	
	}
	


	private Set getSelected(IShareableEntity se)
	{
		return (Set)context.get(se);
	}
	
	/**
	 * Select the given selector in this context, which will select it for the 
	 * given entity.
	 * @param se
	 * @param selector
	 */
	public void select(IShareableEntity se, IContentSelector selector)
	{
		Set set = (Set)context.get(se);
		if(set == null)
		{
			set = new HashSet(4);
			context.put(se, set);
		}
		set.add(selector);
	}
	
	
	
	/**
	 * Deselect the given selector from this context and therefore from the 
	 * given entity.
	 * @param se
	 * @param selector
	 */
	public void deselect(IShareableEntity se, IContentSelector selector)
	{
		Set set = (Set)context.get(se);
		if(set != null)
		{
			set.remove(selector);
			if(set.isEmpty())
				context.remove(se);
		}
	}
	
	/**
	 * Get a savable state associated with this context which can be restored
	 * with a call to setState(Object).
	 * @return a savable state (this should be treated as opaque object to the caller)
	 */
	public Object getState()
	{
		// Copies the outer map and each per-entity set, so later select or deselect
		// calls do not change a saved state.
		Map copy = new HashMap();
		Iterator i = context.entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry entry = (Map.Entry)i.next();
			copy.put(entry.getKey(), new HashSet((Set)entry.getValue()));
		}
		return copy; 
	}
	
	/**
	 * Set the current state of this context to the given state. This method 
	 * is not required to be type-safe with respect to the given object.
	 * @param state as returned from getState()
	 */
	public void setState(Object state)
	{
		// Replaces the map outright, so the state object passed in is used from then on rather
		// than copied.
		context = (Map)state;
	}
	
	public Map getPredefinedSelectors() {
		if (isOverridingPredefineds()) {
			return Collections.unmodifiableMap(overrides);
		}
		return PredefinedSelectors.elements();
	}
	
	
	
	/**
	 * Provides a framework to inject logic that determines if a context is
	 * able to take bundles into account.  By default this implementation returns true (always ignore 
	 * Bundles)
	 * 
	 * @return true if Bundles are ignored, false otherwise.
	 */
	protected boolean isIgnoringBundles() {
		return ignoringBundles;
	}

	private boolean ignoringBundles = true;

	/**
	 * @param ignoring false to have selection expressions of bundles evaluated by their bundles
	 */
	protected void setIgnoringBundles(boolean ignoring) {
		ignoringBundles = ignoring;
	}


	/**
	 * Return true if predefined selections are being overridden.
	 * @return
	 */
	protected boolean isOverridingPredefineds() {
		if (overrides != null) {
			return true;
		}
		return false;
	}

	/**
	 * Evaluate the predefined selector against the overridden values.
	 * @param selIdStr
	 * @param selValStr
	 * @return
	 */
	protected boolean evaluatePredefinedSelector(String selIdStr, String selValStr) {
		
		// Only reached when overrides is non-null; the id must have an entry or the lookup yields
		// null. "*" accepts any value.
		Set values = (Set)overrides.get(selIdStr);
		
		return (values.contains(selValStr) || values.contains("*") ||  //$NON-NLS-1$
				PredefinedSelectors.matchesNL(selIdStr, values, selValStr));
	}

	
	/**
	 * Create an EvaluationContext suitable with this context.
	 * @return
	 */
	protected ISelectionExpression.EvaluationContext createEvaluationContext(IShareableEntity se){
		return new EvalContext(this, se);
	}

	
	protected static class EvalContext implements ISelectionExpression.EvaluationContext {
		
		private SelectorContext sc;
		private IShareableEntity se;

		public EvalContext(SelectorContext sc, IShareableEntity se) {
			this.sc = sc;
			this.se = se;
		}
		
		/**
		 * Predefined selectors pass only when overrides exist and admit the value; references to
		 * selectors missing from the entity fail.
		 */
		public IStatus evaluate(String selIdStr, String selValStr) {
			if(PredefinedSelectors.contains(selIdStr)) {
				// this is a predefined selector.
				// if we're overriding, check if value is in overrides
				boolean success = canEvaluatePredefineds() && sc.evaluatePredefinedSelector(selIdStr, selValStr);
				return success ? Status.OK_STATUS : Status.CANCEL_STATUS;
			}
			IContentSelector selReferredTo = se.getSelector(new SimpleIdentity(selIdStr), false);
			if (selReferredTo == null) {
				// referred to selector doesn't exist in this entity - not good
				return Status.CANCEL_STATUS;
			}
			//recursion guard
			if (sc.recursionGuard.contains(selReferredTo)) {
				return Status.CANCEL_STATUS;
			}
			// Removed in finally so an exception during nested evaluation does not leave the
			// selector marked and make later checks fail.
			sc.recursionGuard.add(selReferredTo);
			
			boolean selected = false;
			try {
				selected = sc.isSelected(se, selReferredTo);
			} finally {
				sc.recursionGuard.remove(selReferredTo);
			}
			return selected ? Status.OK_STATUS	: Status.CANCEL_STATUS;
		}
		
		public boolean canEvaluatePredefineds() {
			return sc.isOverridingPredefineds();
		}
		
		public boolean mustIgnoreBundles() {
			return sc.isIgnoringBundles();
		}

	}

	
	}
