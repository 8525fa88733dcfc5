/*
 * Checks that each entry of a feature list, such as one read by listFromFile, names an assembly in
 * a repository group. It returns a MultiStatus holding one warning for each missing feature.
 * Entries containing an underscore after the first character are first reduced to an id, and NL
 * features are skipped. An artifact session is opened for the search and disposed on every path.
 * Failures are returned as statuses rather than thrown.
 */
package com.ibm.cic.dev.p2.generator.internal;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.dev.artifact.p2.repo.CicP2Artifacts;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.internal.AuthorRepositorySearch;
import com.ibm.cic.dev.p2.internal.OpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Validates the contents of a list of features is valid against a repository.
 * 
 * 
 */
public class FeatureListValidator {
	
    /**
     * Raw list whose entries are cast to String in validate. The constructor stores the caller's
     * list itself, so changes made to it later are seen by validate.
     */
    private List<String> fFeatures;
    
    private static final String NLS1 = "nls1"; //$NON-NLS-1$
    private static final String NLS2 = "nls2"; //$NON-NLS-1$
    private static final String NLS2A = "nls2a"; //$NON-NLS-1$
    private static final String NLS_BIDI = "nlsBidi"; //$NON-NLS-1$
    
    public FeatureListValidator(List features)
    {
        fFeatures = features;
    }
    
    public IStatus validate(IRepositoryGroup repos)
    {
        MultiStatus ms = OpUtils.newMultiStatus();
        IP2ArtifactSession session = CicP2Artifacts.getDefault().getP2ArtifactSession();
        try
        {
            AuthorRepositorySearch search = new AuthorRepositorySearch(repos, session);
            // The repositories must be opened and indexed before findAssembly is called in the
            // loop.
            search.openAndIndex(new NullProgressMonitor());
                       
            Iterator iter = fFeatures.iterator();
            while(iter.hasNext())
            {
                String id = (String) iter.next();
                
                // Reduce an artifact name to its id
                if (id.indexOf('_') > 0) {
                    try
                    {
                        id = CoreNomenclature.getIdFromArtifactName(id);
                    }
                    catch(Exception ex){
                        ExceptionUtil.debugLogToReview(ex);
                    }

                }
                
                // Ignore NL features
                if (isNLFeature(id))
                {
                    continue;
                }
                
                // The wildcard version means any version of the id counts as found.
                IAuthorAssembly assem = search.findAssembly(id, CoreNomenclature.WILDCARD_VERSION, new NullProgressMonitor());
                if (assem == null) {
                    IStatus warn = CICDevCore.getDefault().createWarningStatus(Messages.bind("Feature {0} was not found.", id), null); //$NON-NLS-1$
                    ms.add(warn);
                }
            }            
            
            return ms;
        } 
        catch (Exception ex)
        {
            // A CoreException contributes its own status. Any other exception is wrapped in an
            // error status carrying its message. Either way the MultiStatus is returned, so
            // callers must check it rather than catch exceptions.
            if(ex instanceof CoreException) {
                OpUtils.addToStatus(ms, ((CoreException)ex).getStatus());
                return ms;
            }                
            
            OpUtils.addToStatus(ms, CICDevCore.getDefault().createErrorStatus(ex.getMessage(), ex));
            return ms;            
        }
        finally
        {
            // Runs after the early returns too, so the session opened at the start is always
            // released.
            session.dispose();
        }
    }
    
    /**
     * This is a plain suffix test, so any id whose text ends with one of the four markers is
     * treated as NL, whether or not a separator comes before the marker.
     */
    private boolean isNLFeature(String id)        
    {
        if (id.endsWith(NLS1) || id.endsWith(NLS2) || id.endsWith(NLS2A) || id.endsWith(NLS_BIDI))
        {
            return true;
        }
        return false;
    }
        
    /**
     * Reads the lines of a UTF-8 file as a list of values.
     * Values are trimmed of surround white space.
     * 
     * @param f
     * @return list of Strings
     * @throws IOException
     */
    public static List<String> listFromFile(File f) throws IOException {
        // Each line is trimmed and kept, so blank lines become empty strings in the list. The
        // reader is closed in finally, even when reading throws an IOException.
        ArrayList<String> ret = new ArrayList<String>();
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(Encodings.UTF8.reader(f));
            String line = null;
            while ((line = in.readLine()) != null)
            {
                ret.add(line.trim());
            }
            return ret;
        } 
        finally
        {
            FileUtil.close(in);
        }
    }
}
