package com.ibm.cic.common.downloads;

/**
 * A range of bytes of a remote resource: a start offset and an exclusive end, or no end when the
 * range runs to the end of the resource.
 */
public class ByteRange {

	private static final long EOF = -1L;

	/** The whole resource, from offset 0 to its end. */
	public static final ByteRange RANGE_ALL_BYTES = new ByteRange(0L, EOF);

	private final long start;
	private final long end;

	private ByteRange(long start, long end) {
		if (start < 0 || (end != EOF && end < start))
			throw new IllegalArgumentException(start + "-" + end); //$NON-NLS-1$
		this.start = start;
		this.end = end;
	}

	/** The bytes from start to the end of the resource. */
	public static ByteRange remainingRange(long start) {
		return start == 0L ? RANGE_ALL_BYTES : new ByteRange(start, EOF);
	}

	/** The bytes from start up to end, end excluded. */
	public static ByteRange range(long start, long end) {
		return new ByteRange(start, end);
	}

	public long getStart() {
		return start;
	}

	public boolean isEndAtEof() {
		return end == EOF;
	}

	/** The whole resource: from offset 0 to its end. */
	public boolean isFullRange() {
		return start == 0L && end == EOF;
	}

	/** The number of bytes in the range, or -1 when it runs to the end of the resource. */
	public long sizeOrUnknown() {
		return end == EOF ? -1L : end - start;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ByteRange))
			return false;
		ByteRange that = (ByteRange) obj;
		return start == that.start && end == that.end;
	}

	public int hashCode() {
		return (int) (start * 31 + end);
	}

	public String toString() {
		return start + "-" + (isEndAtEof() ? "EOF" : Long.toString(end)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
