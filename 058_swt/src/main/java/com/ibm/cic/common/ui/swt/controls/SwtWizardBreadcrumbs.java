/*
 * Draws a row of arrow-shaped labels, one per wizard step, with the current step highlighted, and
 * wraps arrows onto further rows when the width runs out. setCrumbs stores the labels and the
 * selected index, asks the parent to lay out again, then redraws. computeSize and paintControl
 * both rebuild the outline and fill paths through generatePaths, so measured size and drawn shapes
 * share one geometry. Colors and fonts come from optional overrides set by the setters, falling
 * back to system colors or the control font, with different color fallbacks in high-contrast mode;
 * accessibility listeners expose the selected label.
 */
package com.ibm.cic.common.ui.swt.controls;

import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.wizardry.IWizardBreadCrumbs;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A control that can draw a set of "breadcrumb" arrows for flagging which wizard page is currently being viewed.
 */
public class SwtWizardBreadcrumbs extends Canvas implements PaintListener, IWizardBreadCrumbs
{
	/**
	 * Inner width of the small end cap drawn after the last crumb; used both in its wrap test and
	 * in its outline.
	 */
	private final static int TERMINUS_WIDTH = 5;

	/**
	 * Null until setCrumbs; the size, path and accessibility code all return early or empty while
	 * it is null.
	 */
	private String[] crumbs; // List of bread crumbs
	/**
	 * Index of the highlighted crumb; paintControl compares it with path indices, where index
	 * crumbs.length is the end cap.
	 */
	private int position; // Current position

	/**
	 * Testing.
	 */
	public static void main(String[] args)
	{
		// Demo: a 100x200 shell filled by the control, with four labels and index 1 selected, kept
		// open by the event loop until the shell is closed.
		Display d = new Display();
		Shell s = new Shell(d);
		FillLayout fillLayout = new FillLayout();
		s.setLayout(fillLayout);
		s.setSize(100,200);
		IWizardBreadCrumbs crumb = new SwtWizardBreadcrumbs(s);
		crumb.setCrumbs(new String[] { "Lorem", "Ipsum", "Dolor", "Mattis" }, 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		s.open();
		while (!s.isDisposed())
		{
			if (!d.readAndDispatch())
			{
				d.sleep();
			}
		}
		d.dispose();
	}

	/**
	 * Construct a new SwtWizardBreadcrumbs.
	 * 
	 * @param parent
	 *            parent composite
	 */
	public SwtWizardBreadcrumbs(Composite parent)
	{
		// double buffered, plus style bit 1
		super(parent, 536870913);
		// The control is its own paint listener, so paintControl runs on every repaint.
		this.addPaintListener(this);
		Accessible a = this.getAccessible();
		// Name, description and help all come from the selected crumb; with no crumbs the event
		// result is left as it was.
		a.addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e){
				if (crumbs == null) return;
				e.result = crumbs[position];
			}
			public void getDescription(AccessibleEvent e){
				if (crumbs == null) return;
				e.result = crumbs[position];
			}
			public void getHelp(AccessibleEvent e){
				if (crumbs == null) return;
				// The help text binds the selected label into a localized message template.
				e.result = NLS.bind(Messages.WizardProgressLabel_AccessibilityHelp, crumbs[position]);
			}
			
		});
		a.addAccessibleControlListener(new AccessibleControlAdapter() {
			// The whole control is reported as one element: hit tests return the control itself
			// and the child count is zero.
			public void getChildAtPoint(AccessibleControlEvent e){
				e.childID = ACC.CHILDID_SELF;
			}
			public void getLocation(AccessibleControlEvent e){
				// Maps the bounds from parent coordinates to display coordinates (a null target),
				// since accessibility clients expect a screen position.
				Rectangle rect = getDisplay().map(getParent(), null, getBounds());
				e.x = rect.x;
				e.y = rect.y;
				e.width = rect.width;
				e.height = rect.height;
			}
			public void getChildCount(AccessibleControlEvent e){
				e.detail = 0;
			}
			public void getRole(AccessibleControlEvent e){
				e.detail = ACC.ROLE_LABEL;
			}
			public void getState(AccessibleControlEvent e){
				e.detail = ACC.STATE_READONLY;
			}
		});

	}

	public Point computeSize(int hintx, int hinty, boolean changed)
	{
		if (crumbs == null) { return new Point(0, 0); }
		GC gc = new GC(this);
		gc.setAdvanced(true);
		// Same gate as paintControl: when advanced graphics are unavailable or color depth is 8
		// bits or less nothing is painted, so the control asks for no space.
		if (!gc.getAdvanced() || (this.getDisplay().getDepth() <= 8))
		{
			gc.dispose();
			return new Point(0, 0);
		}

		gc.setFont(this.getSelectedFont());
		// Hints are the starting maximum, so the result is never smaller than them; with
		// SWT.DEFAULT (-1) as width generatePaths does not wrap and the size covers a single row.
		int biggestX = hintx;
		int biggestY = hinty;
		Path[][] paths = this.generatePaths(gc, hintx, hinty);
		float[] bounds = new float[4];
		for (Path[] path : paths)
		{
			// Only the outline is measured since the fill lies inside it; bounds are x, y, width,
			// height, e.g. an outline at x=4 with width 100 gives biggestX 105. Paths are disposed
			// at once because they exist here only for measuring.
			path[0].getBounds(bounds);
			biggestX = Math.max(biggestX, (int) (bounds[0] + bounds[2]) + 1);
			biggestY = Math.max(biggestY, (int) (bounds[1] + bounds[3]) + 1);
			path[0].dispose();
			path[1].dispose();
		}
		gc.dispose();

		return new Point(biggestX, biggestY);
	}

	/**
	 * Generate paths to images for this arrow sequence. Each top level array element is a
	 * two element array. Two elements are given because we need an outer border and an inner fill
	 * path. Crumbs that do not fit into the given width are wrapped onto the next row. 0 is the 
	 * outer border and 1 is the inner fill path. The last element is the terminus.
	 *  
	 * @param thisGC
	 * @param maxSizeX width to wrap at, or -1 for no wrapping
	 * @param maxSizeY
	 * @return Paths to the arrows of bread crumbs.
	 */
	private Path[][] generatePaths(GC thisGC, int maxSizeX, int maxSizeY)
	{
		// The first row starts 4 pixels in; wrapped rows start at 0.
		int x = 4;
		int y = 0;

		thisGC.setFont(this.getSelectedFont());
		// Row height is the selected font's height plus 4 pixels, so every crumb on every row has
		// the same height whatever its own font.
		int crumbHeight = 4 + thisGC.getFontMetrics().getHeight();
		if (crumbs == null){ return new Path[0][]; }
		// One extra slot holds the end cap.
		Path[][] paths = new Path[crumbs.length + 1][2];
		for (int i = 0; i < crumbs.length; i++)
		{
			Point textExtent = thisGC.textExtent(crumbs[i]);
			// Arrow body is the text width plus 40 pixels of padding; e.g. 60-pixel text gives
			// widthForText 100.
			int widthForText = textExtent.x + 40;
			// The selected crumb, unless it is the first, is pushed 12 pixels further right,
			// widening the gap before it.
			if (position == i && i != 0)
			{
				x += 12;
			}
			// Wraps when the arrow tip would pass the limit, moving to x=0 one row height plus a
			// 5-pixel gap lower. E.g. maxSizeX 199, x=150, widthForText 100: 150+100+10=260 > 199,
			// so it wraps. A crumb wider than the limit is still placed, on its own row.
			if (maxSizeX != -1 && x + widthForText + 8 + 2 > maxSizeX) //next row
			{
				x = 0;
				y += crumbHeight + 5;
			}
			Path outline = new Path(thisGC.getDevice());
			Path fill = new Path(thisGC.getDevice());
			int startX = x + 2;
			thisGC.setFont(getFontForCrumb(i));
			// The outline is a box with 2-pixel chamfered left corners whose right side ends in a
			// point 8 pixels past the body; the fill traces the same shape inset by about 2 pixels
			// so the stroked border stays visible.
			outline.moveTo(x, y + 2);
			fill.moveTo(startX, y + 2 + 2);
			outline.lineTo(x, y + crumbHeight - 2);
			fill.lineTo(startX, y + crumbHeight - 2 - 1);
			outline.lineTo(x + 2, y + crumbHeight);
			fill.lineTo(startX + 2, y + crumbHeight - 1);
			outline.lineTo(x + 2 + widthForText, y + crumbHeight);
			fill.lineTo(startX + widthForText, y + crumbHeight - 1);
			outline.lineTo(x + 2 + widthForText + 8, y + crumbHeight / 2 + 1);
			fill.lineTo(startX + 2 + widthForText + 5, y + crumbHeight / 2 + 1);
			outline.lineTo(x + 2 + widthForText + 8, y + crumbHeight / 2 - 1);
			fill.lineTo(startX + 2 + widthForText + 4, y + crumbHeight / 2 - 1);
			outline.lineTo(x + 2 + widthForText, y);
			fill.lineTo(startX + widthForText, y + 2);
			outline.lineTo(x + 2, y);
			fill.lineTo(startX + 2, y + 2);
			outline.lineTo(x, y + 2);
			fill.lineTo(startX, y + 2 + 2);
			// The next crumb starts 3 pixels after this body ends, while the tip reaches 8 pixels
			// past it, so each tip overlaps the next crumb's left edge by 5 pixels; paintControl
			// relies on that order.
			x += 2 + widthForText + 3;
			paths[i][0] = outline;
			paths[i][1] = fill;
		}
		//and the last one:
		x += 9;
		// After a further 9-pixel gap the end cap wraps under the same rule, using its own 5+4
		// pixel width.
		if (maxSizeX != -1 && x + TERMINUS_WIDTH + 4 > maxSizeX) //next row
		{
			x = 0;
			y += crumbHeight + 5;
		}
		// The end cap is a box 2+5+2 pixels wide with chamfered corners on both sides; its fill is
		// a plain rectangle inside it.
		Path outline = new Path(thisGC.getDevice());
		Path fill = new Path(thisGC.getDevice());
		int startX = x + 2;
		outline.moveTo(x, y + 2);
		outline.lineTo(x, y + crumbHeight - 2);
		outline.lineTo(x + 2, y + crumbHeight);
		outline.lineTo(x + 2 + TERMINUS_WIDTH, y + crumbHeight);
		outline.lineTo(x + 2 + TERMINUS_WIDTH + 2, y + crumbHeight - 2);
		outline.lineTo(x + 2 + TERMINUS_WIDTH + 2, y + 2);
		outline.lineTo(x + 2 + TERMINUS_WIDTH, y);
		outline.lineTo(x + 2, y);
		outline.lineTo(x, y + 2);

		fill.moveTo(startX, y + 2);
		fill.lineTo(startX, y + crumbHeight - 1);
		fill.lineTo(startX + TERMINUS_WIDTH + 1, y + crumbHeight - 1);
		fill.lineTo(startX + TERMINUS_WIDTH + 1, y + 2);
		// Stored in the last slot; paintControl draws no text for it.
		paths[paths.length - 1][0] = outline;
		paths[paths.length - 1][1] = fill;

		return paths;
	}

	private Font getFontForCrumb(int i)
	{
		if (i == position) { return this.getSelectedFont(); }
		return this.getUnselectedFont();
	}

	/**
	 * @return Border color for the end color of the currently selected bread crumb
	 */
	private Color getSelectedBorderEndColor()
	{
		// Each getter returns the override if set, else a system color taken from the
		// DisplayKeeper display rather than this control's display.
		return this.selectedBorderEndColor == null ? DisplayKeeper.INSTANCE.getDisplay().getSystemColor(SWT.COLOR_BLACK) : this.selectedBorderEndColor;
	}

	/**
	 * @return Border color for the start color of the currently selected bread crumb
	 */
	private Color getSelectedBorderStartColor()
	{
		return this.selectedBorderStartColor == null ? DisplayKeeper.INSTANCE.getDisplay().getSystemColor(SWT.COLOR_WHITE) : this.selectedBorderStartColor;
	}

	/**
	 * @return Fill color for the end color of the currently selected bread crumb
	 */
	private Color getSelectedFillEndColor()
	{
		// In high-contrast mode an unset fill uses a different system color id; an override wins
		// in either mode.
		if (!DisplayKeeper.INSTANCE.getDisplay().getHighContrast()) {
			return this.selectedFillEndColor == null ? DisplayKeeper.INSTANCE.getDisplay().getSystemColor(SWT.COLOR_BLUE) : this.selectedFillEndColor;
		} else {
			return this.selectedFillEndColor == null ? DisplayKeeper.INSTANCE.getDisplay().getSystemColor(31) : this.selectedFillEndColor;
		}
	}

	/**
	 * @return Fill color for the start color of the currently selected bread crumb
	 */
	private Color getSelectedFillStartColor()
	{
		if (!DisplayKeeper.INSTANCE.getDisplay().getHighContrast()) {
			return this.selectedFillStartColor == null ? DisplayKeeper.INSTANCE.getDisplay().getSystemColor(SWT.COLOR_GRAY) : this.selectedFillStartColor;
		} else {
			return this.selectedFillStartColor == null ? DisplayKeeper.INSTANCE.getDisplay().getSystemColor(31) : this.selectedFillStartColor;
		}
	}

	/**
	 * @return Font used on the currently selected bread crumb, if unset will return the font of this control.
	 */
	private Font getSelectedFont()
	{
		// Falls back to the control's own font when no override is set.
		return this.selectedFont == null ? this.getFont() : this.selectedFont;
	}

	/**
	 * @return Text color for the currently selected bread crumb
	 */
	private Color getSelectedTextColor()
	{
		if (!DisplayKeeper.INSTANCE.getDisplay().getHighContrast()) {
			return this.selectedTextColor == null ? DisplayKeeper.INSTANCE.getDisplay().getSystemColor(SWT.COLOR_BLACK) : this.selectedTextColor;
		} else {
			return this.selectedTextColor == null ? DisplayKeeper.INSTANCE.getDisplay().getSystemColor(30) : this.selectedTextColor;
		}
	}


	/**
	 * @return Border color for the end color of unselected bread crumbs.
	 */
	private Color getUnselectedBorderEndColor()
	{
		return this.unselectedBorderEndColor == null ? DisplayKeeper.INSTANCE.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY) : this.unselectedBorderEndColor;
	}

	/**
	 * @return Border color for the start color of unselected bread crumbs.
	 */
	private Color getUnselectedBorderStartColor()
	{
		return this.unselectedBorderStartColor == null ? DisplayKeeper.INSTANCE.getDisplay().getSystemColor(SWT.COLOR_GRAY) : this.unselectedBorderStartColor;
	}

	/**
	 * @return Fill color for the end color of unselected bread crumbs.
	 */
	private Color getUnselectedFillEndColor()
	{
		return this.unselectedFillEndColor == null ? DisplayKeeper.INSTANCE.getDisplay().getSystemColor(SWT.COLOR_GRAY) : this.unselectedFillEndColor;
	}

	/**
	 * @return Fill color for the start color of unselected bread crumbs.
	 */
	private Color getUnselectedFillStartColor()
	{
		return this.unselectedFillStartColor == null ? DisplayKeeper.INSTANCE.getDisplay().getSystemColor(SWT.COLOR_GRAY) : this.unselectedFillStartColor;
	}

	/**
	 * @return Font for use on unselected bread crumbs, or this control's font, if unset.
	 */
	private Font getUnselectedFont()
	{
		return this.unselectedFont == null ? this.getFont() : this.unselectedFont;
	}

	/**
	 * @return Text color for unselected bread crumbs.
	 */
	private Color getUnselectedTextColor()
	{
		return this.unselectedTextColor == null ? DisplayKeeper.INSTANCE.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY) : this.unselectedTextColor;
	}

	public void paintControl(PaintEvent e)
	{
		GC thisGC = e.gc;
		thisGC.setAdvanced(true);
		// Same gate as computeSize; on failure nothing is drawn, not even the background.
		if (!thisGC.getAdvanced() || (this.getDisplay().getDepth() <= 8))
		{
			return;
		}
		// Antialiasing smooths the diagonal arrow edges and chamfers.
		thisGC.setAntialias(SWT.ON);
		Rectangle carea = this.getClientArea();
		// Wrap width is one less than the client width so the outline's right edge stays inside
		// the area.
		Path[][] paths = this.generatePaths(thisGC, (carea.width-1), (carea.height-1));
		thisGC.setBackground(this.getParent().getBackground());
		// Clears with the parent background so the control blends into its container.
		thisGC.fillRectangle(0, 0, carea.width, carea.height);
		// Drawn right to left, end cap first, so each crumb is painted over the left edge of the
		// one after it, where its tip overlaps.
		for(int i = paths.length - 1; i >= 0; i--)
		{
			Path borderPath = paths[i][0];
			Path fillPath = paths[i][1];
			float[] pathBounds = new float[4];
			borderPath.getBounds(pathBounds);
			thisGC.setBackground(this.getParent().getBackground());
			thisGC.setForeground(this.getParent().getForeground());
			// Filling the outline with the parent background first erases whatever the crumb to
			// the right already drew under this tip.
			thisGC.fillPath(borderPath);
			//get the appropriate colors/font
			Color borderStart, borderEnd, fillStart, fillEnd, textColor;
			Font font;
			// The end cap index is crumbs.length, so it uses selected colors only when position
			// equals that value.
			if(i == this.position){
				borderStart = this.getSelectedBorderStartColor();
				borderEnd = this.getSelectedBorderEndColor();
				fillStart = this.getSelectedFillStartColor();
				fillEnd = this.getSelectedFillEndColor();
				textColor = this.getSelectedTextColor();
				font = this.getSelectedFont();
			}
			else{
				borderStart = this.getUnselectedBorderStartColor();
				borderEnd = this.getUnselectedBorderEndColor();
				fillStart = this.getUnselectedFillStartColor();
				fillEnd = this.getUnselectedFillEndColor();
				textColor = this.getUnselectedTextColor();
				font = this.getUnselectedFont();
			}
			// Both gradients run horizontally across the path bounds, both ends at the same y; the
			// border gradient starts one pixel further left.
			Pattern borderPattern = new Pattern(e.display, pathBounds[0] - 1, pathBounds[3] / 2, pathBounds[0] + pathBounds[2], pathBounds[3] / 2, borderStart, borderEnd);
			Pattern fillPattern = new Pattern(e.display, pathBounds[0], pathBounds[3] / 2, pathBounds[0] + pathBounds[2], pathBounds[3] / 2, fillStart, fillEnd);
			// In high contrast only the selected crumb gets the gradient fill; others are filled
			// with the parent background set above, and the border is stroked in the parent
			// foreground instead of a gradient.
			if(!DisplayKeeper.INSTANCE.getDisplay().getHighContrast() || (i == this.position))
				thisGC.setBackgroundPattern(fillPattern);
			thisGC.fillPath(fillPath);
			if(!DisplayKeeper.INSTANCE.getDisplay().getHighContrast()) {
				thisGC.setForegroundPattern(borderPattern);
			}
			thisGC.drawPath(borderPath);
			if(i != (paths.length - 1)){
				thisGC.setFont(font);
				if(i != this.position) {
					if(!DisplayKeeper.INSTANCE.getDisplay().getHighContrast())
						thisGC.setForeground(textColor);
					else
						thisGC.setForeground(this.getParent().getForeground());
				}
				else
					thisGC.setForeground(textColor);
				thisGC.setBackground(this.getBackground());
				// Centers the text in the outline bounds, tip included: bounds at x=4 with width
				// 110 and 60-pixel text give textX 4+55-30=29.
				int textX = (int) (pathBounds[0] + (pathBounds[2] / 2.0f) - (thisGC.textExtent(this.crumbs[i]).x / 2.0));
				int textY = (int) (pathBounds[1] + (pathBounds[3] / 2.0f) - (thisGC.getFontMetrics().getHeight() / 2.0));
				thisGC.drawText(this.crumbs[i], textX, textY, true);
			}
			// Clearing the patterns makes the next iteration's plain-background fill work;
			// patterns and paths are native resources, freed on each iteration.
			thisGC.setBackgroundPattern(null);
			thisGC.setForegroundPattern(null);
			borderPath.dispose();
			fillPath.dispose();
			fillPattern.dispose();
			borderPattern.dispose();
		}
	}

	public void setCrumbs(String[] crumbs, int position)
	{
		// An empty array is rejected.
		if (crumbs.length <= 0) { throw new IllegalArgumentException(); }
		this.crumbs = crumbs;
		if (position < 0 || position > crumbs.length) { throw new IllegalArgumentException(); }
		// Flushes pending paints before the new position is stored.
		this.update();
		this.position = position;
		// Parent layout makes computeSize run again with the new labels; redraw then repaints with
		// them.
		this.getParent().layout();
		this.redraw();
	}

	/**
	 * Each override field below is null until its setter is called, and null means the getter's
	 * default.
	 */
	private Font selectedFont;
	private Font unselectedFont;
	private Color selectedBorderStartColor;
	private Color selectedBorderEndColor;
	private Color unselectedBorderStartColor;
	private Color unselectedBorderEndColor;
	private Color selectedFillStartColor;
	private Color selectedFillEndColor;
	private Color unselectedFillStartColor;
	private Color unselectedFillEndColor;
	private Color selectedTextColor;
	private Color unselectedTextColor;

	/**
	 * Setters only store the value; nothing is redrawn or laid out, so changes show on the next
	 * paint or layout.
	 */
	public void setSelectedFont(Font font)
	{
		this.selectedFont = font;
	}

	public void setUnselectedFont(Font font)
	{
		this.unselectedFont = font;
	}

	public void setSelectedBorderEndColor(Color color)
	{
		this.selectedBorderEndColor = color;
	}

	public void setSelectedBorderStartColor(Color color)
	{
		this.selectedBorderStartColor = color;
	}

	public void setSelectedFillEndColor(Color color)
	{
		this.selectedFillEndColor = color;
	}

	public void setSelectedFillStartColor(Color color)
	{
		this.selectedFillStartColor = color;
	}

	public void setSelectedTextColor(Color color)
	{
		this.selectedTextColor = color;
	}

	public void setUnselectedBorderEndColor(Color color)
	{
		this.unselectedBorderEndColor = color;
	}

	public void setUnselectedBorderStartColor(Color color)
	{
		this.unselectedBorderStartColor = color;
	}

	public void setUnselectedFillEndColor(Color color)
	{
		this.unselectedFillEndColor = color;
	}

	public void setUnselectedFillStartColor(Color color)
	{
		this.unselectedFillStartColor = color;
	}

	public void setUnselectedTextColor(Color color)
	{
		this.unselectedTextColor = color;
	}

	@Override
	public Control getControl()
	{
		// Lets callers holding the interface place and lay out the canvas itself.
		return this;
	}
}
