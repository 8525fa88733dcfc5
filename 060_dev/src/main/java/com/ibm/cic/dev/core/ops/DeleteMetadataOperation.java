/*
 * Deletes a list of content entries from their repositories, then rebuilds the digest of each
 * repository in the group that lost content. execute walks the list and calls delete on each
 * entry, recording the location of the repository touched. delete turns the status returned by the
 * repository into success, cancel or error, and getType and getName build the text for the log
 * messages. The first failure stops the walk, but the finally block still rebuilds digests for the
 * repositories already changed.
 */
package com.ibm.cic.dev.core.ops;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.dev.core.internal.Messages;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class DeleteMetadataOperation implements IOperation{

	private IRepositoryGroup repositoryGroup;
	/**
	 * A raw list. Each element is cast to IContent in execute, so an element of any other type
	 * fails there with ClassCastException.
	 */
	private List contents;
	
	public DeleteMetadataOperation(IRepositoryGroup repositoryGroup, List contents) {
		this.repositoryGroup = repositoryGroup;
		this.contents = contents;
	}

	public void execute(IProgressMonitor monitor) throws CoreException {
		if(contents != null){
			// Keyed by location string, so several entries from one repository lead to a single
			// digest rebuild.
			Set<String> dirtyRepositories = new HashSet<String>();
			try {
				for(Object o : contents){
					IContent content = (IContent) o;
					try {
						delete(content);
						// Added only after delete returns normally. An entry with no repository is
						// skipped by delete and marks nothing.
						if (content.getRepository() != null)
							dirtyRepositories.add(content.getRepository().getLocationStr());
					} catch (IOException e){
						// An IOException is wrapped in an error status naming the content's type
						// and name. It is then logged and rethrown, which ends the loop.
						IStatus status = Statuses.ERROR.get(e, Messages.DeleteMetadataOperation_failedToRemoveContent, getType(content), getName(content));
						CoreException e1 = new CoreException(status);
						log.error(e1, status.getMessage());
						throw e1;						
					}	
				}
			} finally {
				//force a digest regeneration on every repository that had content removed
				for (Object o : repositoryGroup.getRepositories()) {
					IRepository repository = (IRepository) o;
					// Only repositories returned by the group are matched against the dirty set.
					if (dirtyRepositories.contains(repository.getLocationStr()))
						RepositoryUtils.createNewRepositoryDigest(repository, monitor);
				}
			}
		}
	}

	private void delete(IContent content) throws CoreException, IOException {
		IRepository repository = content.getRepository();
		if(repository != null){
			IStatus status = repository.deleteContent(content);
			// A cancel is rethrown without logging. An error status, or status code 4, is logged
			// and then thrown. Any other status counts as deleted.
			if(status.matches(IStatus.CANCEL)){
				throw new CoreException(status);
			} else if(status.matches(IStatus.ERROR) || status.getCode() == 4){
				CoreException e = new CoreException(status);			
				log.error(e, Messages.bind(Messages.DeleteMetadataOperation_failedToRemoveContent, getType(content), getName(content)));
				throw e;
			}
			log.info(Messages.bind(Messages.DeleteMetadataOperation_contentDeleted, getType(content), getName(content)));
		}
	}
	
	/**
	 * Checks run in the order offering, fix, shareable entity. An offering that
	 * UpdateOfferingUtils reports as an update gets the Update label, and anything matching none
	 * of the types keeps the generic metadata-entity label.
	 */
	private String getType(IContent content) {
		String type = Messages.DeleteMetadataOperation_metadataEntity; 
		if (content instanceof IOffering){
			if(UpdateOfferingUtils.isUpdate(content))
				type = Messages.Update;
			else 
				type = Messages.Offering; 
		} else if (content instanceof IFix){
			type = Messages.Fix;
		} else if (content instanceof IShareableEntity){
			type = Messages.ShareableEntity; 
		}
		return type;
	}
	
	private String getName(IContent content){
		// Joins identity and version with an underscore. For example, identity a.b and a version
		// printing as 1.0.0 give a.b_1.0.0.
		return content.getIdentity() + "_" + content.getVersion(); //$NON-NLS-1$
	}

}
