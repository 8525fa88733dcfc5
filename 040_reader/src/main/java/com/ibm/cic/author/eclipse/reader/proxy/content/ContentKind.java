/*
 * Fixed set of content kinds, each a package-visible constant carrying a suffix string in image.
 * The constructor is package-private, so only this package can create kinds.
 */
package com.ibm.cic.author.eclipse.reader.proxy.content;

public class ContentKind 
{
	static final ContentKind OFFERING = new ContentKind("-offering"); //$NON-NLS-1$
	static final ContentKind ASSEMBLY = new ContentKind("-assembly"); //$NON-NLS-1$
	static final ContentKind SU = new ContentKind("-su"); //$NON-NLS-1$
	static final ContentKind IU_NAT = new ContentKind("-iu-native"); //$NON-NLS-1$
	static final ContentKind IU_ECL = new ContentKind("-iu-eclipse"); //$NON-NLS-1$
	
	String image;
	
	ContentKind(String image)
	{
		this.image = image;
	}
}
