/*
 * Supplies a Canvas that satisfies the wizard breadcrumb interface without drawing anything:
 * paintControl is empty, and the crumb list, fonts and colours passed to the setters are not
 * stored. Callers reach the widget through getControl, which returns the canvas itself, and
 * layouts get a fixed size answer from computeSize.
 */
package com.ibm.cic.common.ui.rap.controls;

import com.ibm.cic.common.ui.internal.wizardry.IWizardBreadCrumbs;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class RapWizardBreadcrumbs extends Canvas implements IWizardBreadCrumbs {
	private static final long serialVersionUID = -3355207046374041519L;

	public RapWizardBreadcrumbs(Composite parent) {
		super(parent, 536870913);
	}

	/**
	 * Ignores both hints and the changed flag and always answers -1 in each coordinate, the same
	 * value as SWT.DEFAULT.
	 */
	@Override
	public Point computeSize(int hintx, int hinty, boolean changed) {
		return new Point(-1,-1);
	}
	
	public void paintControl(PaintEvent e) {
	}

	/**
	 * Both arguments are ignored, so position is never checked against the length of crumbs.
	 */
	@Override
	public void setCrumbs(String[] crumbs, int position) {
	}

	@Override
	public void setSelectedFont(Font selectedFont) {
	}

	@Override
	public void setUnselectedFont(Font unselectedFont) {
	}

	@Override
	public void setSelectedBorderEndColor(Color selectedBorderEndColor) {
	}

	@Override
	public void setSelectedBorderStartColor(Color selectedBorderStartColor) {
	}

	@Override
	public void setSelectedFillEndColor(Color selectedFillEndColor) {
	}

	@Override
	public void setSelectedFillStartColor(Color selectedFillStartColor) {
	}

	@Override
	public void setSelectedTextColor(Color selectedTextColor) {
	}

	@Override
	public void setUnselectedBorderEndColor(Color unselectedBorderEndColor) {
	}

	@Override
	public void setUnselectedBorderStartColor(Color unselectedBorderStartColor) {
	}

	@Override
	public void setUnselectedFillEndColor(Color unselectedFillEndColor) {
	}

	@Override
	public void setUnselectedFillStartColor(Color unselectedFillStartColor) {
	}

	@Override
	public void setUnselectedTextColor(Color unselectedTextColor) {
	}

	/**
	 * Returns this canvas, so code working through the interface lays out and disposes the same
	 * widget it was handed.
	 */
	@Override
	public Control getControl() {
		return this;
	}

}
