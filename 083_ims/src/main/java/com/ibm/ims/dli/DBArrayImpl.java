package com.ibm.ims.dli;

/**
 * An array field's elements, kept as the bytes they occupy in the segment.
 */
public class DBArrayImpl implements DBArray {

	private byte[] ioArea;
	private int numberOfElements;
	private Integer numberOfElementsOnRead;

	public DBArrayImpl(byte[] ioArea, int numberOfElements) {
		this.ioArea = ioArea;
		this.numberOfElements = numberOfElements;
		this.numberOfElementsOnRead = Integer.valueOf(numberOfElements);
	}

	public byte[] getIoArea() {
		return ioArea;
	}

	public void setIoArea(byte[] ioArea) {
		this.ioArea = ioArea;
	}

	public int getNumberOfElements() {
		return numberOfElements;
	}

	/**
	 * The element count when the array was read from the segment.
	 */
	public Integer getNumberOfElementsOnRead() {
		return numberOfElementsOnRead;
	}
}
