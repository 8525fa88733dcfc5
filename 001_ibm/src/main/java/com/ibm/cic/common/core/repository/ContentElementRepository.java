/*
 * A repository backed by a single content element file (an assembly, shareable unit, fix or
 * offering), whose type comes from the file's extension. setContentFile builds the file location
 * from the repository info's location and name, and that cached location is then used by the
 * creation checks, getElement and saveElement. Shareable entities added here are written as
 * sub-repositories under the layout policy's top shareable-entity folder and recorded in that
 * folder's table of contents. NLS property files go to the top NLS folder, which is indexed the
 * same way. Copying from another content repository copies its NLS files first, then its shareable
 * entities, while offering, fix and update queries return empty lists.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.internal.downloads.TransferUtils;
import com.ibm.cic.common.core.internal.repository.TableOfContents;
import com.ibm.cic.common.core.internal.utils.CicParserUtils;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.Writer;
import com.ibm.cic.common.core.repository.nls.ContentResourceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

public class ContentElementRepository extends AbstractFileBasedRepository implements IContentRepository {

  /**
   * Type and version that the no-argument constructor passes to the superclass.
   */
  static public String	REPOSITORY_TYPE	   = "ContentElementRepository";
  static public String	REPOSITORY_VERSION = "0.0.0.1";

  /**
   * Set on the first successful call to setContentFile and never reset, so later calls with other
   * repository info keep this file.
   */
  ICicLocation contentFile;
  URL          contentFileURL;
  /**
   * Starts unknown and is filled by determineType the first time a file name has a recognized
   * extension; after that it is not recomputed, even for another name.
   */
  int          contentType     = LayoutPolicy.TYPE_UNKNOWN;
  
  /**
   * Property key under which the repository info carries the IContent to write on creation:
   * canCreateRepository requires it to be an IContent, and createRepository casts it.
   */
  public static String REPOSITORY_ELEMENT = "RepositoryElement";

  /**
	   * Create a new ContentElementRepository.
	   *
	   */
  public ContentElementRepository() {
    this(REPOSITORY_TYPE, REPOSITORY_VERSION);
  }

  public ContentElementRepository(String type, String version) {
    super(type, version);
    // clear casts getLP() to LayoutPolicyCEP1, so a policy of another class would make clear throw
    // a ClassCastException.
    setLayoutPolicy(new LayoutPolicyCEP1(this));
  }

  static AbstractReadRepository createRepositoryObject(IRepositoryInfo repInfo) {
    AbstractReadRepository return_value = null;
    return_value = new ContentElementRepository();
    // Returns null rather than a half-initialized object when initialization reports a non-OK
    // status.
    if (!return_value.initializeRepository(repInfo).isOK())
      return_value = null;
    return return_value;
  }

  public IStatus canAddExistingRepository(IRepositoryInfo repInfo) {
    // setContentFile must succeed first, because determineType and validURL read the fields it
    // sets; && stops the checks at the first failure.
    if (setContentFile(repInfo) && determineType(contentFile.toString()) != LayoutPolicy.TYPE_UNKNOWN
        && TransferUtils.validURL(contentFileURL)) {
      return super.canAddExistingRepository(repInfo);
    }
    return RepositoryStatus.ST_ERROR_CANT_ADD_EXISTING_REPOSITORY;
  }

  public List getAllFixes(IProgressMonitor progressMonitor) {
    return Collections.EMPTY_LIST;
  }

  public List getAllOfferings(IProgressMonitor progressMonitor) {
    return Collections.EMPTY_LIST;
  }

  public List getAllUpdates(IIdentity offeringId, Version offeringVersion,
      IProgressMonitor progressMonitor) {
    return Collections.EMPTY_LIST;
  }

  public IContent getElement() {
    IContent return_value = null;
    try {
      return_value = CicParserUtils.getObjectFromFile(contentFileURL);
    } catch (FileNotFoundException e) {
      // On FileNotFoundException return_value stays null and is still passed to initializeExtModel
      // and returned.
      e.printStackTrace();
    }
    initializeExtModel(return_value, new CicFileLocation(getName()));
    return return_value;
  }

  /**
   * The elements of the element's own folder, and the assemblies and shareable units written
   * inside the element (an offering or fix that holds them).
   */
  protected List getElements(IProgressMonitor monitor, Filter filter) {
    List return_value = super.getElements(monitor, filter);
    IContent element = getElement();
    // Only an offering or fix adds embedded entities, and the walk starts from its assembly.
    if (element instanceof IOfferingOrFix)
      addEmbedded(((IOfferingOrFix) element).getAssembly(), filter, return_value);
    return return_value;
  }

  private static void addEmbedded(IShareableEntity se, Filter filter, List elements) {
    // An entity already in the list, including one from the superclass results, is skipped
    // together with its children.
    if (se == null || elements.contains(se))
      return;
    // The filter decides only whether the entity is listed; the children of a rejected entity are
    // still walked.
    if (filter.acceptableElement(se))
      elements.add(se);
    for (Iterator i = se.getChildren().iterator(); i.hasNext();) {
      Object child = i.next();
      if (child instanceof IIncludedShareableEntity)
        addEmbedded(((IIncludedShareableEntity) child).getShareableEntity(), filter, elements);
    }
  }

  boolean setContentFile(IRepositoryInfo repInfo) {
  
    // On later calls the repInfo is ignored and true is returned; with no name on the first call
    // the field stays null and false is returned.
    if (contentFile == null) {
      if (repInfo.getName() != null) {
        // For example, a location /repo and name foo.offering give /repo/foo.offering, which
        // determineType maps to TYPE_OFFERING.
        contentFile = repInfo.getLocation().append(repInfo.getName());
        contentFileURL = contentFile.toURL();
      }
      if (contentFile == null) return false;
    }
    return true;
  }

  public IStatus canCreateRepository(IRepositoryInfo repInfo) {
    IStatus return_value = RepositoryStatus.ST_ERROR_CANT_CREATE_REPOSITORY;
    if (setContentFile(repInfo)) {
      if (repInfo.getProperty(REPOSITORY_ELEMENT) instanceof IContent) {
        File file = contentFile.toFile();
        // Creation needs an existing parent directory, no file there yet, and a recognized
        // extension.
        if (file.getParentFile().isDirectory() && !file.exists()
            && determineType(contentFile.toString()) != LayoutPolicy.TYPE_UNKNOWN) {
          return_value = Status.OK_STATUS;
        }
      }
    }
    return return_value;
  }

  protected IRepository createRepository(IRepositoryInfo repInfo) throws IOException {
    getLP().setDefaultSiteInformation();
    // The element passed in under REPOSITORY_ELEMENT is written to the content file through
    // saveElement.
    addElement((IContent) repInfo.getProperty(REPOSITORY_ELEMENT));
    return this;
  }

  public IStatus saveElement(IContent content) throws IOException {
    File file = contentFile.toFile();
    // Returns OK whenever Writer.write throws no exception.
    Writer.write(content, file);
    return Status.OK_STATUS;
  }

  public IStatus addElement(IContent element) throws IOException {
    return saveElement(element);
  }

  public IContent addContent(IContent content) throws IOException {
    IContent return_value = null;
    // The content's own repository is the source for copying its NLS files and entities.
    return_value = doAddContent(content, content.getRepository());
    return return_value;
  }
  protected IContent doAddContent(IContent content, IRepository contentRep) throws IOException {
    // Non-shareable content, and content whose file already exists in the top shareable-entity
    // folder, both give null.
    if (content instanceof IShareableEntity) {
      ICicLocation contentFolderPath = getLP().getFQTopSeDirPath();
      File contentFolder = contentFolderPath.toFile();
      String fileName = Writer.getFileName(content);
      File destination = new File(contentFolder, fileName);
      if (!destination.exists()) {
        if (!contentFolder.exists()) {
          contentFolder.mkdirs();
        }
        IContentRepository contentRepository = null;
        contentRepository = createSubRepository(content,
            null, fileName, getLP().getRelativeTopSeDirPath());
        if (contentRepository != null) {
          if (contentRep != null) {
            // When the source has a content repository for this content, its NLS files and
            // shareable entities are copied into the new sub-repository.
            IContentRepository _contentRepository = contentRep.getContentRepository(content);
            if (_contentRepository!=null) {
              contentRepository.copyFrom(_contentRepository, null);
            }
          }
          String newFiles[] = { fileName };
          // The new file name is recorded in the folder's table of contents.
          TableOfContents.addTocEntries(contentFolderPath, newFiles);
          // The result is the sub-repository's element, given the relative location, e.g. the
          // relative top shareable-entity folder followed by foo.assembly.
          return customizeNewIContentObject(contentRepository, contentRepository.getElement(),
              getLP().getRelativeTopSeDirPath().append(fileName));
        }
      }
    }
    return null;
  }

  public IStatus doSaveContent(IContent content) throws IOException {
    IStatus return_value = getStatus(true);
    // an entity read from inside the element has no file of its own: it gets one, as when added
    if (return_value.isOK() && content.getLocation() == null) {
      IContent added = addContent(content);
      if (added == null)
        return RepositoryStatus.ST_ERROR_CONTENT_ELEMENT_CANT_BE_SAVED;
      // The location is copied back, so a later save of the same content takes the second path
      // below.
      content.setLocation(added.getLocation());
      return Status.OK_STATUS;
    }
    if (return_value.isOK()) {
      // The content's relative location is resolved against this repository's location; the
      // sub-repository takes its last segment as name and the rest as its relative folder.
      ICicLocation contLocation = this.getLocation().append(content.getLocation());
      IContentRepository contentRepository = null;
      contentRepository = createSubRepository(content, null,
          contLocation.getName(), content.getLocation().removeLastSegment());
      if (contentRepository != null) {
        return contentRepository.saveElement(content);
      }
    }
    return RepositoryStatus.ST_ERROR_CONTENT_ELEMENT_CANT_BE_SAVED;
  }

  public IStatus doDeleteContent(IContent content) throws IOException {
    if (getStatus(true).isOK()) {
      IRepository rep = getContentRepository(content);
      if (rep != null) {
        // The table-of-contents entry is removed even when no sub-repository was found.
        rep.delete(true);
      }
      TableOfContents.removeTocEntries(getLP().getCalculatedFQDirPath(content),
          new String[] { content.getLocation().getName() });
    }
    return getStatus(false);
  }

  public void doDelete() {
    // Only the element file at location and name is removed.
    File path = new File(getLocationStr(), getName());
    if (path.exists()) {
      path.delete();
    }
  }

  /**
   *     Deletes the stored content elements, then clears the repository.
   */
  public IStatus clear() {
    if (getStatus(false).isOK()) {
      // The base directory comes from the LayoutPolicyCEP1 set in the constructor.
      String contentRep = ((LayoutPolicyCEP1) getLP()).getFQBaseDirectory();
      clearElements(contentRep);
    }
    return super.clear();
  }

  protected void clearElements(String a_fileName) {
    File path = new File(a_fileName);
    // Recursive: site property files are kept at every level, and File.delete does not remove a
    // directory that still holds one.
    if (!path.exists()) return;

    File subFiles[] = new File[0];
    // For a plain file nothing is listed, the loop is skipped and the file itself is deleted
    // below.
    if (path.isDirectory()) {
      subFiles = path.listFiles();
    }
    for (int i = 0; i < subFiles.length; i++) {
      File subFile = subFiles[i];
      if (!getSiteProperties().isSitePropertyFile(subFile.getName())) {
        if (subFile.isDirectory()) {
          clearElements(subFile.getPath());
        } else {
          subFile.delete();
        }
      }
    }
    path.delete();
  }

  private int determineType(String fileName) {
    if (contentType == LayoutPolicy.TYPE_UNKNOWN) {
      // The first matching suffix wins, e.g. x.fix gives TYPE_FIX; an unrecognized name leaves the
      // type unknown, so a later call can still set it.
      if (fileName.endsWith(".assembly")) {
        contentType = LayoutPolicy.TYPE_ASSEMBLY;
      } else if (fileName.endsWith(".su")) {
        contentType = LayoutPolicy.TYPE_SU;
      } else if (fileName.endsWith(".fix")) {
        contentType = LayoutPolicy.TYPE_FIX;
      } else if (fileName.endsWith(".offering")) {
        contentType = LayoutPolicy.TYPE_OFFERING;
      }
    }
    return contentType;
  }
  public IStatus copyNLSFrom(IContentRepository cer) {
    String fileList[] = cer.getNLSFileList();
    // An IOException on one file is printed and the loop goes on, so the result is always OK.
    for (int i = 0; i < fileList.length; i++) {
      try {
        this.addNLSFile(fileList[i], (cer.openNLSFileStream(fileList[i])));
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return Status.OK_STATUS;
  }
  public InputStream openNLSFileStream(String fileName) throws IOException {
    // The file name is appended to the relative NLS folder path by string concatenation.
    return getInputStream(getLP().getRelativeTopNLSDirPath() + fileName);
  }
  protected IStatus copyShareableEntitiesFrom(IContentRepository cer, IProgressMonitor monitor) {
    //Copying of shareable Entities like offering , fix and assemblies that reside in the
    //content/se directory

    List ses = ((IRepository) cer).getAllShareableEntities(null);
    Iterator I = ses.iterator();
    while (I.hasNext()) {
      IShareableEntity element = (IShareableEntity) I.next();
      try {
        this.doAddContent(element, cer);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return Status.OK_STATUS;
  }
  /* (non-Javadoc)
   * @see com.ibm.cic.common.core.repository.IContentRepository#copyFrom(com.ibm.cic.common.core.repository.IContentRepository, org.eclipse.core.runtime.IProgressMonitor)
   */
  public IStatus copyFrom(IContentRepository cer, IProgressMonitor monitor) {
    // An empty source copies nothing.
    if (cer.isEmpty()) {
      return Status.OK_STATUS;
    }
    IStatus return_value = this.copyNLSFrom(cer);
    if (return_value.isOK()) {
	  // Entities are copied only if the NLS copy is OK, which copyNLSFrom always returns.
	  return_value = this.copyShareableEntitiesFrom(cer, monitor);
    }
    return return_value;
  }
  /* (non-Javadoc) 
   * @see com.ibm.cic.common.core.repository.IContentRepository#getNLSFileList()
   */
  /**
   * Content element repositories keep no files beside the element's own.
   */
  public java.util.HashMap getSecondaryContentInfoMap() {
    // A new empty map is returned on every call.
    return new java.util.HashMap();
  }

  public String[] getNLSFileList() {
    String return_value[] = new String[0];
    try {
        // The table of contents is read first; if it is missing, the folder is listed for
        // .properties files, and any other exception leaves the empty array.
        return_value = TableOfContents.getTocEntries(getLP().getFQTopNLSPath().toURL());
    } catch (FileNotFoundException e) {
        File dir = getLP().getFQTopNLSPath().toFile();
        if (dir.exists()) {
            return_value = dir.list(new FilenameFilter () {
				public boolean accept(File d, String name) {
                    return name.endsWith(".properties");
                }
            });
        }
    } catch (Exception e) {
    }
    return return_value;
}
  public IStatus addNLSFile(String fileName, InputStream source) throws IOException {
    // A non-writable repository and a missing NLS folder path both give the not-writable status.
    if (isWritable() == false) {
      return RepositoryStatus.ST_ERROR_REPOSITORY_IS_NOT_WRITABLE;
    }
    ICicLocation contentFolderPath = getLP().getFQTopNLSPath();
    if (contentFolderPath == null) {
      return RepositoryStatus.ST_ERROR_REPOSITORY_IS_NOT_WRITABLE;
    }

    File contentFolder = contentFolderPath.toFile();
    if (!contentFolder.exists()) {
      contentFolder.mkdirs();
    }
    String newFiles[] = { fileName };
    File destination = new File(contentFolder, fileName);
    FileOutputStream ofs = null;
      try {
          ofs = new FileOutputStream(destination);
		int num;
		byte[] buf = new byte[1024];
		// Copies the source in 1024-byte chunks until read returns -1.
		while ((num = source.read(buf, 0, 1024)) != -1) {
		  ofs.write(buf, 0, num);
		}
		// The table-of-contents entry is added only after the whole file is copied.
		TableOfContents.addTocEntries(contentFolderPath, newFiles);
		return Status.OK_STATUS;
	} finally {
	    // Both the output and the source stream are closed here, also on failure, so the caller
	    // must not reuse the source.
	    try {
	        if (ofs != null) ofs.close();
		    source.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}
    }
 
	  public IStatus performNLSupdate(IContent element) {
	    if (TransferUtils.validURL(getLP().getFQTopNLSPath().toURL())) {
	      // The resource manager is based on the messages name inside the NLS folder.
	      ICicLocation loc = getLP().getFQTopNLSPath().append("messages");
	      ContentResourceManager resourceManager = new ContentResourceManager(loc.toString());
	      return resourceManager.performNLSupdate(element);
	    }
	    // Without a valid NLS folder no update is done and OK is returned.
	    return Status.OK_STATUS;
	  }
	  public boolean isEmpty() {
	    // Empty when the URL of the location plus the layout's directory prefix is not valid.
	    return (TransferUtils.validURL(this.getLocation().append(getLP().getRelativeDirectoryPrefix()).toURL()))?false:true;
	  }
  public IStatus setUpdateOffering(IOffering updateOffering, IOffering baseOffering) {
    // Update offerings are not supported here, so both methods return the cancel status.
    return Status.CANCEL_STATUS;
  }
  public IStatus unsetUpdateOffering(IOffering updateOffering) {
    return Status.CANCEL_STATUS;
  }
}
