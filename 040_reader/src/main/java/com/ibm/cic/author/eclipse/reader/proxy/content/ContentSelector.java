/*
 * Collects the installable units, internal selections and required shareable entities chosen under
 * one selector id, along with the inherited environment. toContentSelector writes all of this into
 * a selector obtained from an owning shareable unit. It also adds each unit to that shareable
 * unit, with the unit's expression combined with a selected-by expression for this id.
 */
package com.ibm.cic.author.eclipse.reader.proxy.content;

import com.ibm.cic.author.eclipse.reader.internal.Messages;
import com.ibm.cic.author.eclipse.reader.internal.util.LogUtil;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnitSelector;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.ISelectionExpressionFactory;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.SimpleIdentity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ContentSelector extends ContentEnvironment {

	public IIdentity id; 
	public ISelectionExpression selectionExpression = null;
	public Set internalSelections;
	public Set selectedIus;
	public Set requiredSEs;

	public ContentSelector(String identity) {
		internalSelections = new HashSet();
		selectedIus = new HashSet();
		requiredSEs = new HashSet();
		id = new SimpleIdentity(identity);
	}
	
	/**
	 * Same as the single-argument constructor, then copies os, arch, ws and nl from env. A null
	 * env leaves them unset.
	 */
	public ContentSelector(String identity, Map env) {
		internalSelections = new HashSet();
		selectedIus = new HashSet();
		requiredSEs = new HashSet();
		id = new SimpleIdentity(identity);
		setEnv(env);
	}
	
	/**
	 * Units are matched by id alone, so the first unit with a given id is kept and later ones are
	 * dropped. A log entry is written when the dropped unit's version differs.
	 */
	public void addIU(AbstractInstallableUnit iu) {
		for (Iterator iter = selectedIus.iterator(); iter.hasNext();) {
			AbstractInstallableUnit existingIU = (AbstractInstallableUnit)iter.next();
			if (existingIU.id.equals(iu.id)) {
				if (!existingIU.version.equals(iu.version)) {
					LogUtil.log(Messages.bind(Messages.ContentSelector_MultipleIU, iu.id, this.id));
				}
				return;
			}
		}
		selectedIus.add(iu);
		if (iu instanceof EclipseInstallableUnit) {
			EclipseInstallableUnit pluginIU = (EclipseInstallableUnit) iu;
			// Each dependency of an Eclipse unit becomes a required shareable entity carrying this
			// unit's generator, and null dependencies add none.
			for (int i=0; pluginIU.dependencies != null && i < pluginIU.dependencies.length; i++) {
				ReqdShareableEntity rse = new ReqdShareableEntity(pluginIU.dependencies[i].id, pluginIU.dependencies[i].version, true);
				rse.generator = iu.generator;
				addRSE(rse);
			}
		}
	}	
	
	public void addInternalSelection(InternalSelection internalSelection) {
		// an internal selection with an already present id is ignored
		for (Iterator iter2 = internalSelections.iterator(); iter2.hasNext();) {
			InternalSelection existingInternalSelection = (InternalSelection) iter2.next();
			if (existingInternalSelection.id.getId().equals(internalSelection.id.getId())) {
				return;
			} 
		}

		internalSelections.add(internalSelection);
	}
	
	public void addRSE(ReqdShareableEntity rse) {
		requiredSEs.add(rse);
	}
	
	public IContentSelector toContentSelector(IShareableUnit owningSU) {
		IInstallableUnitSelector selector = (IInstallableUnitSelector) owningSU.getSelector(id, true);
		Information info = new Information();
		info.setName(id.getId());
		selector.setInformation(info);
		
		// The explicit expression is set first because combineExpressions reads it back through
		// getExpression. The environment expression is merged in only when some environment field
		// produces one.
		selector.setExpression(selectionExpression);
		ISelectionExpression predefinedSelectionExpression = super.createPredefinedExpression();
		if (predefinedSelectionExpression != null) {
			selector.setExpression(ContentEnvironment.combineExpressions(selector.getExpression(), predefinedSelectionExpression));
		}
		
		for (Iterator iter = internalSelections.iterator(); iter.hasNext();) {
			InternalSelection internalSelection = (InternalSelection) iter.next();
			selector.addInternalSelection(internalSelection.toInternalSelection());
		}
		
		for (Iterator iter = requiredSEs.iterator(); iter.hasNext();) {
			ReqdShareableEntity rse = (ReqdShareableEntity) iter.next();
			rse.toRequiredShareableEntity(selector);
		}

		// The sets are HashSets, so units reach owningSU in no fixed order. Each unit's expression
		// is narrowed by combining it with a selected-by expression for this selector's id.
		for (Iterator iter = selectedIus.iterator(); iter.hasNext();) {
			AbstractInstallableUnit myIu = (AbstractInstallableUnit) iter.next();
			IInstallableUnit iu = myIu.toInstallableUnit();
			iu.setExpression(ContentEnvironment.combineExpressions(iu.getExpression(), 
						ISelectionExpressionFactory.INSTANCE.createSelectedBy(id.getId())));
			iu.setParent(owningSU);
			owningSU.addInstallableUnit(iu);
		}
		
		return selector;
	}
		
	public String toString() {
		return "ContentSelector(" + id.getId() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
