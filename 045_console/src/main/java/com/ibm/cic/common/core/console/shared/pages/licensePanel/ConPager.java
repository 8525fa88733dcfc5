/*
 * Breaks text into console pages of at most height lines, each wrapped to width (80 by 20 by
 * default). setText stores the text and locale and runs Paginate immediately. Paginate first
 * splits the text on CR, LF or CRLF, then wraps each line that is too wide at the locale's
 * line-break opportunities, measuring width with ICU's character BreakIterator rather than by
 * counting chars. Lines are kept as offsets into the text and turned into strings only by
 * getLinesOfPage, so setText must come before any page query.
 */
package com.ibm.cic.common.core.console.shared.pages.licensePanel;

import com.ibm.icu.text.BreakIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ConPager {
	private final int width;
	private final int height;
	private List<Page> pages;
	private String text;
	private Locale locale;

	public ConPager() {
		this(80, 20);
	}

	public ConPager(int width, int height) {
		this.width = width;
		this.height = height;
		this.pages = new ArrayList<Page>();
	}

	/**
	 * Sets the text/locale and does the paginating
	 */
	public void setText(Locale locale, String text) {
		this.locale = locale;
		this.text = text;
		this.pages = new ArrayList<Page>();
		new Paginate();
	}

	public int getPageCount() {
		return this.pages.size();
	}

	/**
	 * pageNumber is 1-based; a value outside 1..getPageCount() makes pages.get throw.
	 */
	public List<String> getLinesOfPage(int pageNumber) {
		List<String> lines = new ArrayList<String>(this.height);
		Page page = this.pages.get(pageNumber - 1);
		for (LineOffsets line : page.lines) {
			lines.add(this.text.substring(line.start, line.end));
		}

		return Collections.unmodifiableList(lines);
	}

	/**
	 * Range into the pager's current text, with start inclusive and end exclusive; toString wraps
	 * that substring in square brackets.
	 */
	private class LineOffsets {
		public int start;
		public int end;

		public LineOffsets(int start, int end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public String toString() {
			return new StringBuilder("[").append(ConPager.this.text.substring(this.start, this.end)).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static class Page {
		public LineOffsets[] lines;
		public Page(LineOffsets[] lines) {
			this.lines = lines;
		}
	}

	/**
	 * Does all of the pagination in its constructor and appends each finished page to the
	 * enclosing pager's list. The last partial page is added at the end, and text with no lines
	 * yields no pages.
	 */
	private class Paginate {
		private final ArrayList<LineOffsets> lines;
		private final BreakIterator lb;
		private final BreakIterator cb;

		public Paginate() {
			this.lb = BreakIterator.getLineInstance(ConPager.this.locale);
			this.cb = BreakIterator.getCharacterInstance(ConPager.this.locale);
			this.lines = new ArrayList<LineOffsets>(ConPager.this.height);
			List<LineOffsets> hardLines = getHardLines();
			for (LineOffsets line : hardLines) {
				if (countCharacters(line.toString()) <= ConPager.this.width) {
					addLine(line);
				} else {
					paginateLine(line);
				}
			}
			if (this.lines.size() > 0) {
				ConPager.this.pages.add(new Page(this.lines.toArray(new LineOffsets[this.lines.size()])));
			}
		}

		/**
		 * Walks the line-break boundaries and remembers the latest candidate line that still fits.
		 * When the text since pos becomes too wide, it emits that candidate, or, if there is none
		 * yet, the span up to just before the current boundary, and then continues from the end of
		 * what it emitted. Whatever is left after the last boundary becomes a final line.
		 */
		private void paginateLine(LineOffsets longLine) {
			String strLongLine = longLine.toString();
			this.lb.setText(strLongLine);
			LineOffsets previousCandidate = new LineOffsets(longLine.start, longLine.start);
			int pos = 0;
			int loc = -1;
			for (loc = this.lb.first(); loc != -1; loc = this.lb.next()) {
				String line = strLongLine.substring(pos, loc);
				if (countCharacters(line) > ConPager.this.width) {
					LineOffsets lineToAdd = null;
					if (previousCandidate.end != previousCandidate.start) {
						lineToAdd = previousCandidate;
					} else {
						lineToAdd = new LineOffsets(longLine.start + pos, longLine.start + loc - 1);
					}
					pos = lineToAdd.end - longLine.start;
					previousCandidate = new LineOffsets(longLine.start + pos, longLine.start + pos);
					addLine(lineToAdd);
				} else {
					previousCandidate.start = longLine.start + pos;
					previousCandidate.end = loc > pos ? longLine.start + loc - 1 : longLine.start + pos;
				}
			}
			if (longLine.start + pos < longLine.end) {
				addLine(new LineOffsets(longLine.start + pos, longLine.end));
			}
		}

		/**
		 * Closes a page once it holds height lines, so every stored page except the last has
		 * exactly height lines.
		 */
		private void addLine(LineOffsets line) {
			if (this.lines.size() == ConPager.this.height) {
				ConPager.this.pages.add(new Page(this.lines.toArray(new LineOffsets[this.lines.size()])));
				this.lines.clear();
			}
			this.lines.add(line);
		}

		/**
		 * CRLF counts as a single break, and separators are left out of the ranges. For example,
		 * "a\r\nb" gives [0,1) and [3,4). Blank lines in the middle stay as empty ranges, but a
		 * trailing break adds no empty last line.
		 */
		private List<LineOffsets> getHardLines() {
			int len = ConPager.this.text.length();

			List<LineOffsets> lineOffsets = new LinkedList<LineOffsets>();
			int start = 0;
			for (int i = 0; i < len; ++i) {
				char c = ConPager.this.text.charAt(i);
				if (c == CR) {
					int nl = i;
					if (i + 1 < len) {
						c = ConPager.this.text.charAt(i + 1);
						if (c == LF) {
							i++;
						}
					}
					lineOffsets.add(new LineOffsets(start, nl));
					start = i + 1;
				} else if (c == LF) {
					lineOffsets.add(new LineOffsets(start, i));
					start = i + 1;
				}
			}
			if (start < len) {
				lineOffsets.add(new LineOffsets(start, len));
			}

			return lineOffsets;
		}

		/**
		 * Counts character boundary positions, including the one at offset 0; for example, "ab"
		 * yields 0, 1 and 2, so the result is 3.
		 */
		private int countCharacters(String line) {
			this.cb.setText(line);
			int count = 0;
			for (int loc = this.cb.first(); loc != BreakIterator.DONE; loc = this.cb.next()) {
				count++;
			}
			return count;
		}

		public static final char CR = '\r';
		public static final char LF = '\n';
	}
}
