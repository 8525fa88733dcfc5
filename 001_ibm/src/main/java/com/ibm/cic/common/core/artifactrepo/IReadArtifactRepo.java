package com.ibm.cic.common.core.artifactrepo;

import com.ibm.cic.common.core.internal.artifactrepo.ArtifactTocNotSupported;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.downloads.IContentInfo;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;

/**
 * Read access to an artifact repository, including its optional table of contents (TOC).
 */
public interface IReadArtifactRepo extends IAdaptable {

    /**
     * TOC summary info.
     */
    interface ISummary {
        
        /**
         * @return the number of contained elements for this category.
         */
        int getCount();
        
        /**
         * @return the total size of all contained elements.
         */
        long getTotalSize();
        
        /**
         * Returns all digest algorithms that can be verified for the
         * contained set of elements. In order to decide if the TOC
         * is usable, the digest algorithms supported by the TOC should
         * intersect with the supported set of digests.  
         * @return null or digest algorithms that can be validated.
         */
        String[] getAvailableDigests();
        
        /**
         * The intersection of digest algorithms supported by the TOC 
         * and the digest algorithms that the user wants to verify 
         * is the sum of actual verifications performed.
         * To lookup for instance, the number of elements that can be
         * verified using SHA1, invoke getAvailableDigestsCount(IDigest.SHA1)
         * @param digestAlgorithm
         * @return the number of elements that can be verified 
         * using a specific digest algorithm.
         */
        int getAvailableDigestsCount(String digestAlgorithm);
    }
    
    /**
     * Unique category in the TOC. Each category has detailed information
     * that is used to filter the repo. The category
     * could be for instance the type of the artifact, the namespace, etc.
     */
    interface ICategory {
        
        /**
         * @return null or quick reference to the summary information about the 
         * TOC. Summary could be omitted if it would require additional data.
         */
        ISummary getSummary();
        
        /**
         * 
         * @return user visible string for this category.
         */
        String toUserString();
    }
    
    /**
     * TOC access point. It is a pointer for a list of containing
     * categories that can be enumerated by getContainedCategories(). The 
     * summary information can be a quick reference to decide if the TOC
     * can be used in the search.
     */
    interface IArtifactToc {

        /**
         * While regular TOC content is outside of spec, the form of the return data
         * is part of the contract. Version number in the TOC data will represent the format
         * or actual version inside the repo.
         * @return toc version number or null if not applicable.
         */
        Version getVersion();
        
        /**
         * @return null or quick reference to the summary information about the 
         * TOC. Summary could be omitted if it would require additional data. The
         * summary information can be the same as the sum of all, however, if possible
         * this should be used to quickly confirm the repository is usable 
         */
        ISummary getSummary();
        
        /**
         * a quick reference to the global TOC information. If this is supported,
         * getSummary() should not return null.
         */
        List/*<ICategory>*/ getContainedCategories();
       
        /**
         * Returns the content of the entire repository, as stored in the repo TOC or null
         * @param session
         * @param category
         * @param progress
         * @return content or null if unsupported/problem reading TOC. Never would be empty array, 
         * rather null is returned if there is some problem reading the TOC.
         * @nooverride this interface should only be implemented by framework code
         */
        List/*<IArtifact>*/ getContents(IArtifactSession session, ICategory category, IProgressMonitor progress) throws CoreException;
        
        /**
         * Gets the content of a given single toc element, as stored in the repo TOC or null if
         * not available.
         * @param session
         * @param ckey
         * @param progress
         * @return a return value of null would indicate the particular entity was not in the TOC.
         * In such a case, a further investigation can be run. 
         * @throws CoreException if the TOC file could not be read. Not that the exception
         * is not thrown if the requested element is not found in the TOC. For example, if other elements
         * are found in the TOC, null would be returned.
         * @nooverride this interface should only be implemented by framework code
         */
        IArtifact getTocArtifact(IArtifactSession session,IArtifactKey ckey, IProgressMonitor progress)
                throws CoreException;

        /**
         * Retrieves file info from the TOC.
         * @param session
         * @param ckey
         * @param progress
         * @return file info or null. A return value of null would indicate the 
         * particular entity was not in the TOC or the TOC does not contain size info.
         * In  either case, we need additional information about the file.
         * @throws CoreException if the TOC file could not be read. Not that the exception
         * is not thrown if the requested element is not found in the TOC. For example, if other elements
         * are found in the TOC, null would be returned.
         * @nooverride this interface should only be implemented by framework code
         */
        IContentInfo getArtifactInfo(IArtifactSession session,IArtifactKey ckey, IProgressMonitor progress)
                throws CoreException;
    }
    
    /**
     * reports the TOC capabilities. This method does not actually contact repository
     * to load info
     * @return null if not supported. Not null values provide capability info.
     * @nooverride this interface should only be implemented by framework code
     */
    IArtifactTocCapabilities getArtifactTocCapabilities();
    
    /**
     * @param session
     * @param progress
     * @return the repository table of content.
     * @throws CoreException if the TOC format is not supported or some other
     * circumstance exists that prevents from us from getting it
     * @nooverride this interface should only be implemented by framework code
     */
    IArtifactToc readArtifactToc(IArtifactSession session, IProgressMonitor progress) throws CoreException;
    
    /**
     * @param session
     * @return true if TOC is available or not determined. In other words if TOC
     * support is known not to be available, the method will return false.
     * @nooverride this interface should only be implemented by framework code
     */
    boolean hasArtifactToc(IArtifactSession session, IProgressMonitor progress);
    
    /**
     * If this repo supports toc, then return the stored toc.
     * 
     * @param session
     * @param path
     * @param progress
     * @nooverride this interface should only be implemented by framework code
     */
    IArtifactToc readCachedArtifactToc(IArtifactSession session, IPath path, IProgressMonitor progress) throws CoreException;    
    
    /**
     * When adding new operations, look into ArtifactTocNotSupported class
     */
    interface IArtifactTocCapabilities {
        /**
         * Shared instance for repositories without TOC support; its isTocSupported returns false.
         */
        IArtifactTocCapabilities NOT_SUPPORTED = new ArtifactTocNotSupported();
        
        /**
         * @return true if the TOC is supported. 
         * If the TOC is not supported, the method will return an implementation
         * that returns false. Methods invoked on the returned IArtifactTocCapabilities
         * will be ignored/not functional.
         */
        boolean isTocSupported();
        
        /**
         * Some repositories favor specific algorithm
         * @return null or preferred algorithm to be used. If not null and 
         * contained in the array of getDigestAlgorithms, then 
         * it will be used to do validation.
         * @default null.
         */
        String getPreferredDigestAlgorithm();
        
        /**
         * 
         * @return null or a complete list of supported digest algorithms. Null 
         * value is equivalent to empty array or no digests specified.
         */
        String[] getDigestAlgorithms();
    }
}
