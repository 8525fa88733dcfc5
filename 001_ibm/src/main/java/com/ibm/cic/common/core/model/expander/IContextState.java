package com.ibm.cic.common.core.model.expander;

import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallationContext;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableItem;
import com.ibm.cic.common.core.model.ISuFragment;
import com.ibm.cic.common.core.utils.MapSet;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Version;

/**
 * The outcome of an expansion in one installation context: the shareable entities chosen there
 * with their selected selectors, their installable units, and the contexts nested in it.
 */
public interface IContextState {

	IIdentity getIdentity();

	/**
	 * @return the ids of this context and its parents, outermost first
	 */
	String getFullId();

	IInstallationContext getInstallationContext();

	/**
	 * @return the enclosing context, or null for the root
	 */
	IContextState getParent();

	boolean isRoot();

	Collection<? extends IContextState> getSubContexts();

	/**
	 * Adds an empty nested context of the id unless there is one.
	 */
	void ensureSubContext(IIdentity childId);

	Collection<IShareableEntity> getShareableEntities();

	Collection<IInstallableUnit> getIUs();

	/**
	 * @return the selected installable units of the shareable entity or fragment
	 */
	List<IInstallableUnit> getIUs(IShareableItem si);

	/**
	 * @return the entities of enclosing contexts this context requires
	 */
	Set<IShareableEntity> getParentSEs();

	Set<IContentSelector> getSelected(IShareableEntity se);

	/**
	 * @return the fragments found for each target shareable unit id
	 */
	MapSet<IIdentity, ISuFragment> getSuFragments();

	/**
	 * True when a chosen entity is outside a tolerance that applies to it.
	 */
	boolean hasToleranceError();

	/**
	 * Fails when the chosen versions do not meet the tolerances of the required entities.
	 */
	void checkRSEs(Map<IIdentity, Version> selectedSEs) throws CoreException;
}
