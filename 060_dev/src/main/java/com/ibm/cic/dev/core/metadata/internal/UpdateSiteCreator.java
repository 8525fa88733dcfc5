/*
 * Creates metadata for an update site from a URL plus two flags: whether artifacts are handled and
 * whether offerings are generated. All settings live in an UpdateSitePersistence, which is also
 * handed out as the DOM serializer and reader, so values read from a project definition are what
 * getGeneratorInfo uses. The base class receives a fixed group name. getGeneratorInfo passes the
 * location, the output directories, the repository group and the offering flag to the generator
 * factory.
 */
package com.ibm.cic.dev.core.metadata.internal;

import com.ibm.cic.author.eclipse.reader.IGeneratorInfo;
import com.ibm.cic.author.eclipse.reader.MetadataGeneratorFactory;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.dev.core.metadata.ICreateMetadata;
import com.ibm.cic.dev.core.model.IDOMReader;
import com.ibm.cic.dev.core.model.IDOMSerializable;

import java.io.File;

import org.eclipse.core.resources.IProject;

public class UpdateSiteCreator extends CreateMetadataCreator implements
		ICreateMetadata {

	/**
	 * Created in both constructors, so it is never null; after the no-argument constructor the URL
	 * stays null until setLocation or read supplies one.
	 */
	private UpdateSitePersistence fPersist;
	private static final String GROUP_NAME    = "update.site";

	public UpdateSiteCreator( String url) {
		super(GROUP_NAME);
		fPersist = new UpdateSitePersistence(url);
	}
	
	public UpdateSiteCreator() {
		super(GROUP_NAME);
		fPersist = new UpdateSitePersistence();
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.metadata.ICreateMetadata#getId()
	 */
	public String getId() {
		return "com.ibm.cic.dev.updateSite"; //$NON-NLS-1$
	}


	
	public void setLocation(String url)
	{
		fPersist.setLocation(url);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.metadata.internal.CreateMetadataCreator#getLocation()
	 */
	@Override
	public String getLocation()
	{
		// Overrides the base-class location with the persisted URL.
		return fPersist.getLocation();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.metadata.internal.CreateMetadataCreator#doArtifacts()
	 */
	@Override
	public boolean doArtifacts()
	{
		// Overrides the base-class query with the persisted flag, which starts as true.
		return fPersist.doArtifacts();
	}
	
	public void setDoArtifacts(boolean value)
	{
		fPersist.setDoArtifacts(value);
	}
	
	public void setCreateOfferings(boolean value)
	{
		fPersist.setCreateOfferings(value);
	}
	
	public boolean isCreateOfferings()
	{
		return fPersist.isCreateOfferings();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.metadata.ICreateMetadata#getPersistanceNode()
	 */
	public IDOMSerializable getPersistanceNode() {
		return fPersist;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.metadata.ICreateMetadata#getReader()
	 */
	public IDOMReader getReader() {
		return fPersist;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.metadata.internal.CreateMetadataCreator#getGeneratorInfo(org.eclipse.core.resources.IProject, com.ibm.cic.common.core.repository.RepositoryGroup, java.io.File, java.io.File, java.lang.String)
	 */
	@Override
	protected IGeneratorInfo getGeneratorInfo(IProject proj,
			RepositoryGroup service, File artifactDir, File metaDir, String compatibility) {
		MetadataGeneratorFactory factory = new MetadataGeneratorFactory();
		// Unlike the RCP creator, this call passes no application id, version or icon map; the
		// create-offerings flag is the last argument.
		IGeneratorInfo info=factory.createGeneratorInfo(fPersist.getLocation(),metaDir,artifactDir,null,service,null,null,fPersist.isCreateOfferings());
		// A null compatibility leaves the returned info unchanged.
		if (compatibility != null)
			info.setIMCompatibility(compatibility);
		return info;
	}

}
