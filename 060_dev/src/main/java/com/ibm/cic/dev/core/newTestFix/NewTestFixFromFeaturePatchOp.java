/*
 * Builds a test fix from a feature-patch offering by creating two helper workspace projects named
 * after the build project and then running an Ant build. Both helper projects are checked for
 * absence before anything is created, progress is split over one SubMonitor, and the workspace is
 * refreshed after each step that writes files so later steps see them. Failures surface as
 * CoreException from doExecute; execute logs them and returns their status. An Ant failure other
 * than cancellation is wrapped in a status that points at the build log.
 */
package com.ibm.cic.dev.core.newTestFix;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.RepositoryProjectOptions;
import com.ibm.cic.dev.core.metadata.MetadataCreatorFactory;
import com.ibm.cic.dev.core.newTestFix.internal.PopulateBuildFixProjectFromTemplates;
import com.ibm.cic.dev.core.newTestFix.internal.PopulateCreateFixProjectFromTemplate;
import com.ibm.cic.dev.core.tools.DevCoreTools;
import com.ibm.cic.dev.p2.internal.OpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * Implement the new-test-fix operation based on a feature patch.
 * 
 * 1) Import the feature patch offering to [buildName].importOffering
 * 2) Run the template populator (PopulateCreateFixProjectFromTemplate) to create
 * [buildName].createFix
 * 3) Populate the build project from templates and write its variables.properties
 * 4) Run build-fix.xml of [buildName].createFix.
 * 
 */
public class NewTestFixFromFeaturePatchOp
{
  private static final String BUILD_FIX_XML = "build-fix.xml"; //$NON-NLS-1$
  private static final String IMPORT_OFFERING_POSTFIX = ".importOffering"; //$NON-NLS-1$
  private static final String CREATE_FIX_POSTFIX = ".createFix"; //$NON-NLS-1$

  private final IOpLogger opLogger;
  private final Parameters params;

  /**
   * Inputs for one run; otherOfferings and p2RepoLocation must be non-null, since doExecute calls
   * size() on the first and builds a File from the second.
   */
  public static class Parameters
  {
    /** Build project containing the feature patch offering */
    public final IProject buildProject;
    /** Variables to use in new test fix */
    public final TestFixVariables vars;
    /** The feature patch */
    public final IOffering offering;
    /** Other offerings to include in the fix */
    public final Collection<IOffering> otherOfferings;
    /** Location of the selected p2 repository */
    public final String p2RepoLocation;

    public Parameters(IProject buildProject, TestFixVariables testFixVariables, IOffering selectedOffering,
        Collection<IOffering> otherOfferingsToIncludeInFix, String selectedP2Repo)
    {
      this.buildProject = buildProject;
      this.vars = testFixVariables;
      this.offering = selectedOffering;
      this.otherOfferings = otherOfferingsToIncludeInFix;
      this.p2RepoLocation = selectedP2Repo;
    }
  }

  public NewTestFixFromFeaturePatchOp(IOpLogger opLogger, Parameters parameters)
  {
    this.opLogger = opLogger;
    this.params = parameters;
  }

  public static Version requiredIM(IOffering offering)
  {
    return TestFixVariables.requiredIM(offering);
  }

  /**
   * 1.4.1 or later is required if building a fix for more than one offering.
   */
  public static Version getMinimimRequiredIMVersionSupportingMultipleOfferings()
  {
    Version version = new Version(1,4,1);
    return version;
  }

  /**
   * Does not throw CoreException: a failure is logged through opLogger and its status returned;
   * otherwise the MultiStatus from OpUtils is returned.
   */
  public IStatus execute(IProgressMonitor monitor)
  {
    monitor = OpUtils.checkMonitor(monitor);
    final MultiStatus ms = OpUtils.newMultiStatus();

    try
    {
      doExecute(ms, monitor);
    }
    catch (CoreException e)
    {
      opLogger.logStatus(e.getStatus());
      return e.getStatus();
    }

    return ms;
  }

  /**
   * synchronized serializes concurrent runs on the same instance, whose helper project names would
   * clash.
   */
  private synchronized void doExecute(MultiStatus ms, IProgressMonitor monitor) throws CoreException
  {
    IProject createFixProject = getProject(this.params.buildProject.getName() + CREATE_FIX_POSTFIX);
    // Both checks run before either project is created, so an existing helper project aborts the
    // run with the workspace unchanged.
    checkProjectDoesNotExist(createFixProject, Messages.NewTestFixFromFeaturePatchOp_intermediateProjectAlreadyExists);
    
    IProject importOfferingProject = getProject(this.params.buildProject.getName() + IMPORT_OFFERING_POSTFIX);
    checkProjectDoesNotExist(importOfferingProject, Messages.NewTestFixFromFeaturePatchOp_importOfferingProjectAlreadyExists);

    // 4 logical steps to go
    SubMonitor sm = SubMonitor.convert(monitor, 62);

    importOffering(importOfferingProject, sm.newChild(10));

    // Create and populate createFix project.
    PopulateCreateFixProjectFromTemplate createFixPopulator =
        new PopulateCreateFixProjectFromTemplate(this.params.buildProject, createFixProject,
            importOfferingProject, this.params.vars, this.params.otherOfferings.size() > 0, new File(this.params.p2RepoLocation));
    createFixPopulator.execute(sm.newChild(10));
    // Brings the workspace resource tree in line with the files now on disk before the next step
    // uses them.
    createFixProject.refreshLocal(IProject.DEPTH_INFINITE, sm.newChild(1));
    
    // populate build project from templates
    PopulateBuildFixProjectFromTemplates buildFixPopulator =
        new PopulateBuildFixProjectFromTemplates(this.params.buildProject, importOfferingProject, this.params.offering,
            this.params.otherOfferings.size() > 0, this.params.vars, this.params.vars);
    buildFixPopulator.execute(sm.newChild(10));
    
    // initialize new variables.properties based on the testFixVariables object
    DevCoreTools.writeProperties(this.params.buildProject.getFile("variables.properties"), toProperties(this.params.vars), sm.newChild(1)); //$NON-NLS-1$
    this.params.buildProject.refreshLocal(IProject.DEPTH_INFINITE, sm.newChild(1));

    // run the build now that the build-fix.xml file has been populated
    try{
      // Ant output goes to build-fix.xml.log beside the build file; the error status below names
      // the workspace path of that same file.
      runAnt(createFixProject.getFile(BUILD_FIX_XML).getLocation().toFile(), sm.newChild(10));
    }
    catch( CoreException ce ){
      IStatus status = ce.getStatus();
      // Cancellation is rethrown unchanged so the caller reports a cancel rather than a build
      // error.
      if( status.matches( IStatus.CANCEL ) ) {
        // the build was cancelled
        throw ce;
      }

      // Any other Ant failure keeps its original status as the child of a new error whose message
      // gives the log location.
      MultiStatus errorStatus =
          new MultiStatus( "com.ibm.cic.dev.core", 0, new IStatus[] {status}, //$NON-NLS-1$
              NLS.bind( Messages.NewTestFixFromFeaturePatchOp_errorInAntCheckLogAt, createFixProject.getFile(
                  BUILD_FIX_XML + ".log" ).getFullPath() ), null ); //$NON-NLS-1$

      throw new CoreException( errorStatus );
    }
    
    // Both projects are refreshed after the build so the workspace reflects whatever it wrote.
    createFixProject.refreshLocal(IProject.DEPTH_INFINITE, sm.newChild(1));
    this.params.buildProject.refreshLocal(IProject.DEPTH_INFINITE, sm.newChild(1));
  }
  
  /**
   * Keys and values are cast to String, so a value of another type throws ClassCastException and a
   * null value makes setProperty throw NullPointerException.
   */
  private Properties toProperties(TestFixVariables variables)
  {
    // get all variables and sort for prettier writing
    Map map = variables.getMap();
    ArrayList keys = new ArrayList(map.keySet());
    Collections.sort(keys);
    
    Properties props = new Properties();
    for(Iterator iterator = keys.iterator(); iterator.hasNext(); )
    {
      String key = (String) iterator.next();
      String value = (String) map.get(key);
      props.setProperty(key, value);
    }
    
    return props;
  }
  
  /**
   * Runs the build file inside the workbench with the default Ant logger; a failed or cancelled
   * build surfaces as CoreException from run.
   */
  private void runAnt(File buildFile, IProgressMonitor monitor) throws CoreException
  {
    AntRunner runner = new AntRunner();
    String location = buildFile.getAbsolutePath();

    runner.setAntHome(location);
    runner.setBuildFileLocation(location);
    runner.addBuildLogger("org.apache.tools.ant.DefaultLogger"); //$NON-NLS-1$

    // log to <build file name>.log next to the build file
    File logFile = new File(buildFile.getParent(), buildFile.getName() + ".log"); //$NON-NLS-1$
    runner.setArguments(new String[] { "-logfile", logFile.getAbsolutePath() }); //$NON-NLS-1$
    runner.run(monitor);
  }
 
  /**
   * Creates and opens the project, then configures it as a repository project whose generator
   * imports only the selected offering from that offering's own repository location, with no
   * referenced projects; create requires the project to be absent, which doExecute has already
   * checked.
   */
  private void importOffering(IProject importOfferingProject, IProgressMonitor monitor) throws CoreException
  {
    SubMonitor sm = SubMonitor.convert(monitor, 13);
    
    importOfferingProject.create(sm.newChild(1));
    importOfferingProject.open(sm.newChild(1));
    RepositoryProjectOptions importOptions = new RepositoryProjectOptions();
    importOptions.Generator = MetadataCreatorFactory.newOffingImportCreator(
        new IOffering[] { this.params.offering }, this.params.offering.getRepository().getLocationStr());

    importOptions.fReferenced = new IProject[0];

    CICDevCore.getDefault().configureRepositoryProject(importOfferingProject, importOptions);
   
    sm.worked(1);
    importOfferingProject.refreshLocal( IProject.DEPTH_INFINITE, sm.newChild( 1 ) );
  }

  /**
   * The message template receives the project name as its single argument.
   */
  private void checkProjectDoesNotExist( IProject project, String msgTemplateOneArg ) throws CoreException
  {
    if( project.exists() ) {
      final IStatus stat = CICDevCore.getDefault().createErrorStatus( Messages.bind( msgTemplateOneArg, project.getName() ), null );
      throw new CoreException( stat );
    }
  }
  
  /**
   * Returns a handle only; the project need not exist yet.
   */
  private IProject getProject(String name)
  {
    IWorkspace ws = ResourcesPlugin.getWorkspace();
    IWorkspaceRoot root = ws.getRoot();
    IProject proj = root.getProject(name);

    return proj;
  }
}
