package com.ibm.cic.common.xml.core;

import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.xml.core.model.IProblem;

/**
 * An {@link IProblem} class that adds support for update the line number, 
 * after the problem has been created.
 * 
 */
public class TextProblem implements IProblem 
{
	private final String fMessage;
	private final int fOffset;
	private int fLength;
	private final int fSev;
	
	/**
	 * The line and category can change, and both take part in equals and hashCode. Do not change
	 * them while the problem is held in a hash-based collection.
	 */
	private int fLine;
	private byte fCat;

	/**
	 * Create a problem
	 * @param severity the severity
	 * @param message a message
	 * @param offset the document offset of the problem
	 * @param length the length of the problem
	 * @param line the line number of the problem
	 */
	public TextProblem(int severity, String message, int offset, int length, int line)
	{
		fSev=severity;
		fMessage = message;
		fOffset=offset;
		fLine=line;
		// A negative length is stored as 0, so getLength never returns a negative value.
		if (length < 0)
		{
			fLength=0;
		}
		else
		{
			fLength=length;
		}
		// Every new problem starts in category 1 until setCategory is called.
		fCat=1;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.common.xml.core.model.IProblem#getLength()
	 */
	@Override
	public int getLength() 
	{
		return fLength;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.xml.core.model.IProblem#getMessage()
	 */
	@Override
	public String getMessage() 
	{
		return fMessage;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.xml.core.model.IProblem#getOffset()
	 */
	@Override
	public int getOffset() 
	{
		return fOffset;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.xml.core.model.IProblem#getSeverity()
	 */
	@Override
	public int getSeverity() 
	{
		return fSev;
	}

	/**
	 * Set the current line number
	 * @param line the line number
	 */
	public void setLineNumber (int line)
	{
		fLine=line;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.common.xml.core.model.IProblem#getLineNumber()
	 */
	@Override
	public int getLineNumber() {
		return fLine;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.xml.core.model.IProblem#getCategory()
	 */
	@Override
	public byte getCategory() {
		return fCat;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.xml.core.model.IProblem#setCategory(byte)
	 */
	@Override
	public void setCategory(byte category) {
		fCat=category;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TextProblem)
		{
			TextProblem input = (TextProblem)obj;
			// All six fields must match. A null message matches only another null message.
			if (input.fCat == fCat && input.fLength == fLength &&
				input.fLine == fLine && input.fOffset == fOffset &&
				input.fSev == fSev && 
				((fMessage == null && input.fMessage == null) ||
				   (fMessage != null && fMessage.equals(input.fMessage)) || 
				   (input.fMessage != null && input.fMessage.equals(fMessage)))) 
			{
				return true;
			}
			return false;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal problems hash alike.
		return Util.hashCode(new Object [] 
		     {
		        Byte.valueOf(fCat), 
		        Integer.valueOf(fLength),
		        Integer.valueOf (fLine),
		        Integer.valueOf(fOffset),
		        Integer.valueOf(fSev),
		        fMessage
		     });
	}
}
