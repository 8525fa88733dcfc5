/*
 * Turns LUM license files into nodelock entries at install time and prunes them at uninstall,
 * running as a native install operation that also listens to agent job events. Phase 21 only
 * registers this object as an install listener; the real work happens in afterInstallOfferingOrFix
 * once the offering job succeeds, when each .lic file in the ECF directory is enrolled through
 * LumEnroller into the nodelock file and then renamed. Phase 51 deletes the ECF directory's .dat
 * files and, unless the unit id contains ".pek.", registers for uninstall events. After that
 * uninstall, the nodelock file is rebuilt from the offerings that remain, and PEKs applied to the
 * removed offering are uninstalled. All enrollment and cleanup share the single nodelock path
 * fixed in the constructor.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.IAgentEventManager;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.Util;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.nativeAdapterData.LumkitNativeData;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.Logger;
import com.ibm.cic.licensing.lum.enroll.LicEnroller;
import com.ibm.cic.licensing.lum.enroll.NodelockData;
import com.ibm.cic.licensing.lum.enroll.NodelockData.NodelockEntry;
import com.ibm.cic.licensing.lum.enroll.NodelockReader;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

public class LumkitInstallOperation extends ICommonNativeInstallOperation
		implements IAgentEventManager.AgentJobListener {

	private Agent _agent=null;
	/**
	 * Marker file in the communication channel location through which the agent data license
	 * location is recorded after a successful install.
	 */
	private File _isdplic=null; 
	protected LumkitNativeData _data=null;
	
	/**
	 * Install-time nodelock file derived from the agent data license location; enroll, cleanup and
	 * createLumDirs all act on this one path.
	 */
	private IPath _nodelockPath;  
	
	public LumkitInstallOperation( int phase, IInstallableUnit iiu, InstallContext context, LumkitNativeData data) {
		super(phase, iiu, context);
		_data = data;
		_agent=Agent.getInstance();
		_isdplic=new File(LicUserUtils.getCommunicationChannelLocation().toFile(),".sdplic"); //$NON-NLS-1$
		
		 
		IPath agentDataLicensePath = new Path(_agent.getAgentDataLicenseLocation().getAbsolutePath());
		_nodelockPath=LicUserUtils.getInstallTimeLumNodeLockFile(agentDataLicensePath);
	}


	/**
	 * Only phases 21 and 51 do work; any other phase falls through to OK. A false result is turned
	 * into a CoreException naming the phase and the substituted ECF path.
	 */
	protected IStatus doPerform(IProgressMonitor monitor) throws CoreException { 
		boolean succeeded = true; 
		
		if (getPhase() == 21) {
			succeeded = doInstallLumkit();
		}
		else if (getPhase() == 51) 	{
			succeeded = doUninstallLumkit();
		}
		
		if (!succeeded) {
			String ecfpath = performVariableSubstitutions(_data.getEcfPath());
			
			throw Util.coreException( 
    					NLS.bind(Messages.lumkit_error, Phases.phaseToName(getPhase()), ecfpath));
		}
		return Status.OK_STATUS;
	}

	/**
	 * Enrollment is deferred to the event callback, so this returns true as soon as the listener
	 * is added and later enrollment results never reach doPerform.
	 */
	private boolean doInstallLumkit() {
		_agent.getEventManager()
				.addInstallOfferingOrFixListener(this);
			  return true;
	}

	public void afterInstallOfferingOrFix(IAgentEventManager.AgentJobEvent event) {
		
		 // Returning here skips the removal below, so the listener stays registered and still
		 // reacts to a later job that carries an offering.
		 if(event.getAgentJob().getOffering()==null)  //no offering attached to this job
		    	return  ;
		    
		
		// Enrollment runs only for a successful job, but the listener is removed in either case.
		if (event.getStatus().isOK()) {
			File agentDataLicenseLocation = _agent.getAgentDataLicenseLocation();
			LicEnroller.recordLicenseDataLocation(_isdplic, agentDataLicenseLocation);
			String ecfPathStr = performVariableSubstitutions(_data.getEcfPath());
			
			installLumkit(ecfPathStr);
		}
		
		_agent.getEventManager()
				.removeInstallOfferingOrFixListener(this);
	}
	
 
	/**
	 * result keeps only the last file's outcome: with two files where the first fails and the
	 * second succeeds, true is returned. A missing directory or an empty match gives true.
	 */
	private boolean installLumkit(String ecfPathStr) {
		 int result=LumEnroller.ENROLL_SUCCESS; 
		
		try{
			  createLumDirs(); 
			  //Install all the license files along with the license archive
			  File ecfdir=new File(ecfPathStr);
			  if(ecfdir.exists()) {
				  File[] ecfFiles=ecfdir.listFiles(new FilenameFilter(){
					  public boolean accept(File dir, String name){
						 // Accepts names ending in ".lic" or ".LIC" only; a mixed case such as
						 // ".Lic" is skipped.
						 if(!name.endsWith(".lic")&&!name.endsWith(".lic".toUpperCase())) //$NON-NLS-1$ //$NON-NLS-2$
							return false;
						 return true;
					  }
				  });
				  for(int i=0;i<ecfFiles.length;i++){ 
					  String ecfFile=ecfFiles[i].getCanonicalPath();
					  String nodelockFile=_nodelockPath.toFile().getCanonicalPath();
					  
					  result=LumEnroller.enroll(ecfFile,nodelockFile);
					  // Each file is renamed whatever enroll returned, so a later run no longer
					  // matches it as .lic.
					  LicEnroller.renameLicToDatFile(ecfFile);
				  }
				 
			  } 
		}catch(IOException ioe){
			// An IOException ends the loop early; files not yet reached stay unenrolled and result
			// keeps its last value.
			ioe.printStackTrace();
		}
		
		if(result==LumEnroller.ENROLL_SUCCESS)
			return true;
		
		return false;
		
		}
	
	
	private boolean doUninstallLumkit() {		
		 
		// indexOf > 0 needs ".pek." after the first character; for a PEK unit no uninstall
		// listener is added, so no nodelock cleanup follows.
		if(getUnit().getIdentity().getId().indexOf(".pek.") >0) { //$NON-NLS-1$
				//do nothing
		}
		else{
			_agent.getEventManager().addUninstallOfferingOrFixListener(this);
		}
		
		String ecfpath=performVariableSubstitutions(_data.getEcfPath());
		File ecfdir=new File(ecfpath);
		// The .dat files are the renamed license files left by installLumkit; they are deleted
		// whether or not a listener was added.
		if(ecfdir.exists()){
			File[] ecfdatfiles=ecfdir.listFiles(new FilenameFilter(){
 				 public boolean accept(File dir, String name){
					if(name.endsWith(".dat"))  //$NON-NLS-1$
						return true;
					return false;
				 }
			 });
			for(int i=0;i<ecfdatfiles.length;i++){
				File datfile=ecfdatfiles[i];
				if(datfile.exists())
					datfile.delete();
			}
			return true;
		}
		
		return true;
	}
	
	public void afterUninstallOfferingOrFix(IAgentEventManager.AgentJobEvent event){
		
		if(event.getAgentJob().getOffering()==null)  //no offering attached to this job
			return ;
		
		// Removed before the scan, so any failure below does not leave the listener registered for
		// another job.
		_agent.getEventManager().removeUnistallOfferingOrFixListener(this);
		AgentJob currentJob=event.getAgentJob();
		Profile currentProfile=currentJob.getProfile(); 
		IOffering offeringBeenUninstalled=currentJob.getOffering();
		List remainingOfferings=new LinkedList();
  
	     
			Profile[] profiles=_agent.getProfiles(); 
			 
			//Collecting installed offerings of all the profiles that stay
			//installed, except the offering being uninstalled from currentProfile
		   for(int i=0;i<profiles.length;i++){ 
			   Profile theProfile=profiles[i]; 
			   String profileKind=theProfile.getProfileKind();
			   // License and self profiles are skipped, so their offerings never keep nodelock
			   // entries alive.
			   if(profileKind.equals("license")) //$NON-NLS-1$
				     continue;
			  //skip the self profile
			   if(profileKind.equals("self")) //$NON-NLS-1$
				   continue;
			
			   IOffering[] offerings = _agent.getInstalledOfferings(theProfile);
				for (int j = 0; j < offerings.length; j++) {
					 IOffering offering = offerings[j];
					 //remained profile,collect the IPLA
					 if (!offeringBeenUninstalled.getIdentity().getId().equals(offering.getIdentity().getId()) ||
							 !currentProfile.equals(theProfile) ) { 
							 remainingOfferings.add(offering);
					 }
				} 
		   }//end for(Profile)
		   
		   // The nodelock file is pruned before the PEK uninstall starts.
		   cleanupNodelockFile(remainingOfferings); 
		
		   
		   //uninstall the PEKs applied to the uninstalled offering
	       uninstallAppliedPEK(offeringBeenUninstalled); 
		
	}
	  
	
	//If any PEKs applied uninstall first
	private void uninstallAppliedPEK(IOffering offeringBeenUninstalled) {
	   try{
		    Profile licprofile=_agent.getProfile("SDP Licenses");  //$NON-NLS-1$
		    // Without an "SDP Licenses" profile there are no PEKs to remove.
		    if(licprofile==null)
		    	return ;
		    
		    IOffering[] offerings=_agent.getInstalledOfferings(licprofile);
		    
		    Vector jobs= new Vector(offerings.length);
		    
		    for(int i=0;i<offerings.length;i++){
		    	IOffering licoffering=offerings[i];
		    	
		    	// A PEK matches when the offering id it applies to equals the removed offering's
		    	// id, ignoring case; its units are resolved before the uninstall job is built.
		    	if(LicenseUtils.getIdOfOfferingThatPekAppliesTo(licoffering).equalsIgnoreCase(offeringBeenUninstalled.getIdentity().getId())) {
		    		
		    		//pre-fetch the IIUs in PEK
			    	RepositoryUtils.resolve(licoffering, new NullProgressMonitor());
		    		//we atleast have one PEK thats applied.
	   			    jobs.add(new AgentJob(AgentJob.AgentJobType.UNINSTALL_JOB, licoffering, licprofile));
		    	}
		    	
		    }//end for
		    
		    if(!jobs.isEmpty()){
			   jobs.trimToSize();
			   // The Vector's contents are copied into a typed AgentJob array for
			   // _agent.uninstall, and the PEK jobs are submitted as one call.
			   Object[] sourceArray = jobs.toArray();
			   AgentJob[] agentjobs = new AgentJob[sourceArray.length];
			   System.arraycopy(sourceArray, 0, agentjobs, 0, sourceArray.length);
			   IStatus status = _agent.uninstall(agentjobs, null); ////uninstall the PEKs first..
			   if (Logger.isTracing(Logger.DEBUG_EXCEPTIONS))
			    	 Logger.trace("Agent uninstall of PAK returned "+status.getMessage()); //$NON-NLS-1$
		    }
	   }catch(Exception e){
		   // Every exception here is swallowed; a stack trace is printed only when exception
		   // tracing is on.
		   if (Logger.isTracing(Logger.DEBUG_EXCEPTIONS))
		      e.printStackTrace();
	   }
	   
	}
	
	/**
	 * An entry is kept only if some installable unit of a remaining offering has an equal
	 * enablement.lum.id and a version equal as an OSGi Version, so "7.0" in the unit and "7.0.0"
	 * in the entry match. The labeled continue moves to the next entry at the first match, so an
	 * entry is added at most once.
	 */
	private void cleanupNodelockFile(List remainingOfferings) {
		//remove all nodelock entries that are not required any more..
		String nodelock=_nodelockPath.toOSString();
		
		 File nodelockfile=new File(nodelock);
		   if(!nodelockfile.exists())
			  return ;
		   
		  NodelockData olddata=NodelockReader.getNodelockData(nodelock);
		  List entries=olddata.getContent();
		  NodelockData newdata=new NodelockData();
		  
	       Iterator iter1= entries.iterator();
	       nextEntry:
	       while(iter1.hasNext()) {
	    	    NodelockEntry entry=(NodelockEntry)iter1.next(); 
	    	    
	    	    Iterator iter2=remainingOfferings.iterator();
	    	    while(iter2.hasNext()){
	    	    	IOffering offering=(IOffering)iter2.next();
	    	    	
	    	    	List iplasIUs=offering.getInstallableUnits();
	    	    	Iterator iter3=iplasIUs.iterator();
	    	    	while(iter3.hasNext()){
	    	    		IInstallableUnit iplaIU=(IInstallableUnit)iter3.next();
	    	    		String lumid=iplaIU.getProperties().getProperty("enablement.lum.id"); //$NON-NLS-1$
	    	    		String lumver=iplaIU.getProperties().getProperty("enablement.lum.version"); //$NON-NLS-1$
	    	    		
	    	    		//not an IU with LUMApplication
	    	    		if(lumid==null||lumver==null)
	    	    			continue;
	    	    		
	    	    		if(lumid.equals(entry.getLumid())){
	    	    			Version iplaLumVer=new Version(lumver); 
	    	    			Version entryLumVer=new Version(entry.getLumversion());
	    	    			//found matching entry, keep it and go on with the next entry
	    	    			if(iplaLumVer.equals(entryLumVer)){
	    	    				newdata.getContent().add(entry);
	    	    				continue nextEntry;
	    	    			}
	    	    			 
	    	    		}
	    	    	}
	    	    	
	    	    }
	       }
		   
		  // Any earlier backup is deleted, the current file is moved to .bak, and the kept entries
		  // are written as the new file; if none match, the new file holds only the empty data's
		  // text.
		  File nodelockbak=new File(nodelock+".bak"); //$NON-NLS-1$
		   if(nodelockbak.exists())
			   nodelockbak.delete();
		   nodelockfile.renameTo(nodelockbak);
		   LicEnroller.write(nodelockfile,false,newdata.toString());
		  
	}
	
	private void createLumDirs(){
		// Enrollment writes into this parent directory, so it is created first if it does not
		// exist.
		File lumdir=_nodelockPath.toFile().getParentFile();
		if (!lumdir.exists())       
			 lumdir.mkdirs();         
	}
	
 

	
	/**
	 * The before-callbacks never veto a job; all work is done in the after-callbacks.
	 */
	public IStatus beforeInstallOfferingOrFix(IAgentEventManager.AgentJobEvent event) {
		 return Status.OK_STATUS;
	 }
	public IStatus beforeUninstallOfferingOrFix(IAgentEventManager.AgentJobEvent event) {
		 return Status.OK_STATUS;
	 }

	protected CommonAdapterData getData() {
		return _data;
	}
}
