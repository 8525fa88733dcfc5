package com.ibm.cic.dev.core.internal.index;

/**
 * Flags choosing which metadata kinds to include. A new instance includes nothing.
 */
public class MetadataIncludes
{
	public static final String OFFERING = "offering"; //$NON-NLS-1$
	public static final String FIX = "fix"; //$NON-NLS-1$
	public static final String ASSEMBLY = "assembly"; //$NON-NLS-1$
	public static final String SU = "su"; //$NON-NLS-1$
	/**
	 * DEFAULT is a shared, mutable instance; changing its flags affects every user of it.
	 */
	public static final MetadataIncludes DEFAULT = new MetadataIncludes();

	/**
	 * This block must follow the DEFAULT declaration so that DEFAULT exists when all flags are set
	 * to true.
	 */
	static
	{
		DEFAULT.setAllValues(true);
	}

	private boolean includeOfferings;
	private boolean includeFixes;
	private boolean includeSus;
	private boolean includeAssemblies;

	public MetadataIncludes()
	{
		// empty contructor
	}

	/**
	 * @return the includeOfferings
	 */
	public boolean isIncludeOfferings()
	{
		return includeOfferings;
	}

	/**
	 * @param includeOfferings
	 *            the includeOfferings to set
	 */
	public void setIncludeOfferings(boolean includeOfferings)
	{
		this.includeOfferings = includeOfferings;
	}

	/**
	 * @return the includeFixes
	 */
	public boolean isIncludeFixes()
	{
		return includeFixes;
	}

	/**
	 * @param includeFixes
	 *            the includeFixes to set
	 */
	public void setIncludeFixes(boolean includeFixes)
	{
		this.includeFixes = includeFixes;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the Boolean hash values. With all flags false the result is 39003329.
		result = prime * result + (includeAssemblies ? 1231 : 1237);
		result = prime * result + (includeFixes ? 1231 : 1237);
		result = prime * result + (includeOfferings ? 1231 : 1237);
		result = prime * result + (includeSus ? 1231 : 1237);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so a subclass instance never equals a MetadataIncludes.
		if (getClass() != obj.getClass())
			return false;
		final MetadataIncludes other = (MetadataIncludes) obj;
		if (includeAssemblies != other.includeAssemblies)
			return false;
		if (includeFixes != other.includeFixes)
			return false;
		if (includeOfferings != other.includeOfferings)
			return false;
		if (includeSus != other.includeSus)
			return false;
		return true;
	}

	/**
	 * @return the includeSus
	 */
	public boolean isIncludeSus()
	{
		return includeSus;
	}

	/**
	 * @param includeSus
	 *            the includeSus to set
	 */
	public void setIncludeSus(boolean includeSus)
	{
		this.includeSus = includeSus;
	}

	/**
	 * @return the includeAssemblies
	 */
	public boolean isIncludeAssemblies()
	{
		return includeAssemblies;
	}

	/**
	 * @param includeAssemblies
	 *            the includeAssemblies to set
	 */
	public void setIncludeAssemblies(boolean includeAssemblies)
	{
		this.includeAssemblies = includeAssemblies;
	}

	/**
	 * Sets all include flags to the given value.
	 */
	public void setAllValues(boolean b)
	{
		includeAssemblies = b;
		includeFixes = b;
		includeOfferings = b;
		includeSus = b;
	}

}
