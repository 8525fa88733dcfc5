package com.ibm.cic.author.eclipse.reader.proxy.content;

import com.ibm.cic.author.eclipse.reader.internal.AbstractEclipseGenerator;
import com.ibm.cic.common.core.model.IInstallableUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Generator model of an installable unit; subclasses build the model unit of their adapter.
 */
public abstract class AbstractInstallableUnit extends BaseContent {

	/** The artifacts of this unit. */
	public List artifacts = new ArrayList();
	/** The generator that made this unit. */
	public AbstractEclipseGenerator generator = null;

	protected AbstractInstallableUnit(String id, String version, ContentKind kind) {
		super(id, version, kind);
	}

	/**
	 * Gives the unit the selection expression of its environment (os, ws, arch, nl).
	 */
	protected void createPredefinedSelectors(IInstallableUnit iu) {
		iu.setExpression(combineExpressions(iu.getExpression(), createPredefinedExpression()));
	}

	public abstract IInstallableUnit toInstallableUnit();

	public String toString() {
		return getClass().getName() + '(' + id + ',' + version + ')';
	}
}
