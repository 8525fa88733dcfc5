package com.ibm.cic.author.eclipse.reader.model;

import com.ibm.cic.author.eclipse.reader.internal.Messages;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The EclipseProductModel is responsible for reading the .product file. It
 * currently is only interested in read the launcher name.
 * 
 */
public class EclipseProductModel extends BaseModel {

	private static final String PRODUCT_EXTENSION = ".product"; //$NON-NLS-1$
	
	private static final String LAUNCHER = "launcher"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	/**
	 * Defaults to "launcher" so getLauncherName returns that value when the file has no launcher
	 * element or parsing fails.
	 */
	private String launcherName = LAUNCHER;
	
	
	/**
	 * Constructs an EclipseProductModel
	 * @param productConfiguration  the .product file to read
	 * @throws IllegalArgumentException if the file is not an existing .product file
	 */
	public EclipseProductModel(File productConfiguration){
		super(productConfiguration);
		
		
		// The file must be an existing, non-directory file whose name ends in ".product"; anything
		// else is rejected before any parsing happens.
		if (productConfiguration.isDirectory() || !productConfiguration.getName().endsWith(PRODUCT_EXTENSION) || !productConfiguration.exists()) {
			throw new IllegalArgumentException(Messages.ProductModel_IllegalFileArgument);
		} else {
			processProductFile(productConfiguration);
		}
	}
	
	/**
	 * Performs the parsing of the .product file
	 * 
	 * @param productConfiguration  File to parse
	 */
	private void processProductFile(File productConfiguration) {
		IStatus status;
		
		try{
			// Parse failures do not throw to the caller; they are recorded as an error status and
			// the launcher name keeps its default.
			getParser().parse(productConfiguration, this);
		} catch (SAXException e){
			status = new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", 0, 
					Messages.bind(Messages.ProductModel_CannotOpenFile, productConfiguration.getAbsolutePath()), e);
			setStatus(status);

		} catch (IOException e){
			status = new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", 0, 
					Messages.bind(Messages.ProductModel_ParserException, productConfiguration.getAbsolutePath()), e);
			setStatus(status);
		}
	}

	/*
	 * Records the launcher name when the launcher element is found.
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		
		String currentTag = localName.trim();
		
		// The match ignores case. If the launcher element has no name attribute this sets the name
		// to null rather than keeping the default, and a later launcher element overwrites an
		// earlier one.
		if( currentTag.equalsIgnoreCase(LAUNCHER))
		{
			launcherName = attributes.getValue(NAME);
		}
	}
	
	/**
	 * Returns the launcher name in the .product file
	 * 
	 * @return the launcher name within the .product file
	 */
	public String getLauncherName()
	{
		return this.launcherName;
	}

	/**
	 * Returns the default launcher name
	 * 
	 * @return  the default launcher name
	 */
	public static String getDefaultLauncherName(){
		return LAUNCHER;
	}
	
}
