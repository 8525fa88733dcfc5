package com.ibm.cic.common.core.model.expander;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.utils.SelectorContext;
import com.ibm.cic.common.core.utils.LinkedProperties;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Queries over the result of a SelectorExpander.
 */
public class ExpanderUtils {

	/**
	 * @return the shareable entities of the context and all contexts nested in it
	 */
	public static Collection<IShareableEntity> getAllShareableEntities(IContextState state) {
		Set<IShareableEntity> result = new LinkedHashSet<IShareableEntity>();
		collect(state, result, true);
		return result;
	}

	/**
	 * @return the installable units of all contexts of the last expansion
	 */
	public static Collection<IInstallableUnit> getAllIUs(SelectorExpander expander) {
		Set<IInstallableUnit> result = new LinkedHashSet<IInstallableUnit>();
		collect(expander.getRootContext(), result, false);
		return result;
	}

	private static void collect(IContextState state, Set result, boolean ses) {
		if (state == null)
			return;
		result.addAll(ses ? (Collection) state.getShareableEntities() : (Collection) state.getIUs());
		for (Iterator it = state.getSubContexts().iterator(); it.hasNext();)
			collect((IContextState) it.next(), result, ses);
	}

	/**
	 * @param data the profile data that the predefined selectors are matched against
	 * @return the selectors of the assembly that are selected when only the given selector is
	 *         selected, the given one included
	 */
	public static Set<IContentSelector> computeDependentSelectors(LinkedProperties data, IAssembly assembly, IContentSelector selector) {
		SelectorContext context = new SelectorContext(assembly, Collections.singleton(selector), data, true);
		Set<IContentSelector> result = new LinkedHashSet<IContentSelector>();
		for (Iterator it = assembly.getSelectors().iterator(); it.hasNext();) {
			IContentSelector candidate = (IContentSelector) it.next();
			if (context.isSelected(assembly, candidate))
				result.add(candidate);
		}
		return result;
	}

	private ExpanderUtils() {
		// static access only
	}
}
