/*
 * Declares a control showing a row of crumb texts with one marked at a position. Setters give
 * fonts and border, fill and text colours separately for the selected crumb and the others, with
 * border and fill each having a start and an end colour.
 */
package com.ibm.cic.common.ui.internal.wizardry;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;

/**
 * The row of wizard page names shown above a wizard, with the current page marked.
 */
public interface IWizardBreadCrumbs {

	/**
	 * Replaces the whole row at once, together with its marked position.
	 */
	public void setCrumbs(String[] crumbs, int position);

	public void setSelectedFont(Font font);

	public void setUnselectedFont(Font font);

	public void setSelectedBorderEndColor(Color color);

	public void setSelectedBorderStartColor(Color color);

	public void setSelectedFillEndColor(Color color);

	public void setSelectedFillStartColor(Color color);

	public void setSelectedTextColor(Color color);

	public void setUnselectedBorderEndColor(Color color);

	public void setUnselectedBorderStartColor(Color color);

	public void setUnselectedFillEndColor(Color color);

	public void setUnselectedFillStartColor(Color color);

	public void setUnselectedTextColor(Color color);

	/**
	 * The widget that draws the crumbs, for placing in a layout.
	 */
	public Control getControl();
}
