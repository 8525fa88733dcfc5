/*
 * A mutable half-open character range: the offset is the first index, and offset plus length is
 * one past the last index.
 */
package com.ibm.cic.common.xml.core.internal.model;

import com.ibm.cic.common.xml.core.model.ITextSpan;

public class TextSpan implements ITextSpan {

	public int fOffset;
	public int fLength;

	
	@Override
	public void assignTo(ITextSpan other) {
		other.setLength(fLength);
		other.setOffset(fOffset);
		
	}

	@Override
	public boolean contains(int index) {
		// With offset 5 and length 3, indexes 5 to 7 match and 8 does not; a length of 0 contains
		// no index at all.
		if (index >= fOffset && index < fOffset + fLength) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getLength() {
		return fLength;
	}

	@Override
	public int getOffset() {
		return fOffset;
	}

	@Override
	public void setLength(int length) {
		fLength = length;
	}

	@Override
	public void setOffset(int offset) {
		fOffset = offset;
	}

	@Override
	public int lastIndex() {
		return fOffset + fLength;
	}

}
