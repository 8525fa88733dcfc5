package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.IRepository;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.osgi.framework.Version;

/**
 * Base contract for versioned, located model content that is adaptable and stores parse info.
 */
public interface IContent extends IAdaptable, IParseInfoStore {

	Version getVersion();

	IIdentity getIdentity();

	void setIdentity(IIdentity id);

	void setVersion(Version version);

	String getName();

	Information getInformation();

	void setInformation(Information info);

	IRepository getRepository();

	void setRepository(IRepository repository);

	ICicLocation getLocation();

	void setLocation(ICicLocation location);

	/**
	 * Compares the version of this content with the version of other.
	 * 
	 * @param other
	 *            the content to compare with
	 */
	int compareVersion(IContent other);

	/**
	 * Reports whether this content has children of its own.
	 */
	boolean hasChildren();

	List getChildren();

}
