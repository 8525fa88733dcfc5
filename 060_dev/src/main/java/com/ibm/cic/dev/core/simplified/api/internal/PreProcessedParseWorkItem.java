/*
 * Parses one install-metadata file for a work-item thread and reports either the resulting content
 * or an error to a parse listener. Jar files go straight to the CIC parser. Other files are parsed
 * into an XML model against the schema and custom rules for the target compatibility version, then
 * passed through a fixed chain of visitors: tolerance, bundle expansion, artifact build, qualifier
 * and variable replacement, scripts, hashes and selector checks. checkModel runs after most stages
 * and stops the chain on an error. The final model is serialized to UTF-8 and reparsed, and that
 * reparse yields the content handed to the listener, while problems go to the status collector.
 */
package com.ibm.cic.dev.core.simplified.api.internal;

import com.ibm.cic.common.core.model.ICicResolver;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.internal.CICParser;
import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.IXMLProcessor;
import com.ibm.cic.common.xml.core.ProblemVisitor;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.schema.ISchemaRule;
import com.ibm.cic.common.xml.core.serial.IXMLSerializer;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.build.IStatusCollector;
import com.ibm.cic.dev.core.build.internal.ArtifactBuildVisitor;
import com.ibm.cic.dev.core.build.internal.ArtifactScriptVisitor;
import com.ibm.cic.dev.core.build.internal.BuiltInSelectorCheckVisitor;
import com.ibm.cic.dev.core.build.internal.IUHashVisitor;
import com.ibm.cic.dev.core.build.internal.OfferingBundleVisitor;
import com.ibm.cic.dev.core.build.internal.OfferingPropertyVisitor;
import com.ibm.cic.dev.core.build.internal.QualifierReplacementVisitor;
import com.ibm.cic.dev.core.build.internal.RSEToleranceVisitor;
import com.ibm.cic.dev.core.build.internal.VariableReplacementVisitor;
import com.ibm.cic.dev.core.concurrent.WorkItem;
import com.ibm.cic.dev.core.internal.FileSourceConverter;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IVariableModel;
import com.ibm.cic.dev.core.simplified.api.IArtifactSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;
import org.xml.sax.InputSource;

/**
 * Each instance handles exactly one file; the listener receives either parseComplete or parseError
 * for it, and the XML path can add statuses to the collector as well.
 */
public class PreProcessedParseWorkItem extends WorkItem {

	/**
	 * Suffix that selects the jar path in doWork; the match is case-sensitive, so "a.JAR" takes
	 * the XML path.
	 */
	private static final String JAR = ".jar"; //$NON-NLS-1$
	private File fFile;
	private ParseWorkItem.IParseListener fListener;
	private IVariableModel fVarModel;
	private String fQualifier;
	private IArtifactSource[] fSource;
	private IStatusCollector fCollector;
	private boolean fAgentTol;
	/**
	 * Compatibility version that picks the schema, the custom rules and the version-aware
	 * visitors; the constructor guarantees it is non-null.
	 */
	private Version fImTarget;

	/**
	 * A null imTarget is replaced with the core's default compatibility version, so later calls
	 * can pass fImTarget without checking it.
	 */
	public PreProcessedParseWorkItem(File file, IVariableModel varModel, String qualifier, Version imTarget, IArtifactSource[] source, ParseWorkItem.IParseListener listener, IStatusCollector collector, boolean doAgentTol ) {
		fFile = file;
		fImTarget = imTarget;
		fAgentTol = doAgentTol;
		if( fImTarget == null )
			fImTarget = CICDevCore.getDefault().getDefaultIMCompatibilityVersion();
		fListener = listener;
		fVarModel = varModel;
		fQualifier = qualifier;
		fSource = source;
		fCollector = collector;
	}

	/**
	 * Jar contents are parsed directly with no visitor processing; any exception from parsing or
	 * from getContent is sent to the listener as a parse error.
	 */
	private void handleJar() {
		CICParser parser = new CICParser( CICDevCore.getDefault().getBundle().getBundleContext() );
		try {
			ICicResolver resolver = parser.parseJar( fFile );
			IContent content = resolver.getContent();
			fListener.parseComplete( content, fFile );
		} catch (Exception e) {
			fListener.parseError( fFile, e );
		}
	}

	/**
	 * Stage order matters: bundles are expanded before artifacts are built, and replacement runs
	 * on the expanded model. After the first checkModel failure, processing stops and the listener
	 * has already received the error. The finally block closes the streams and disposes the
	 * processor on every exit, including these early returns.
	 */
	public void doWork() {

		if( fFile.getName().endsWith( JAR) ) {
			handleJar();
			return;
		}

		IXMLProcessor processor = CICDevCore.getDefault().getXMLProcessor();
		// With no XML processor, the listener gets an error and nothing is opened, so there is
		// nothing to clean up.
		if( processor == null ) {
			fListener.parseError( fFile, new Exception( Messages.PreProcessedParseWorkItem_errNoParser ) );
			return;
		}
		// The schema and the rules must be installed before process() runs, because validation
		// happens during parsing.
		processor.setSchema( CICDevCore.getDefault().getMetaDataDefinition( fImTarget ) );
		ISchemaRule [] rules = CICDevCore.getDefault().getCICCustomRules( fImTarget, null );
		for( int i = 0; i < rules.length; ++i )
			processor.addRule( rules[i] );

		BufferedInputStream in = null;
		InputStream modelInputstream = null;
		FileSourceConverter converter = null;
		try {
			in = new BufferedInputStream( new FileInputStream( fFile ) );
			// The converter is registered with the processor and also supplies the reader, so
			// model items can be mapped back to positions in the source file.
			converter = new FileSourceConverter( in, fFile.getAbsolutePath(), null );
			processor.setSourceConverter( converter );
			processor.process( new InputSource( converter.getReader() ) );
			IXMLTextModelItem root = processor.getRoot();
			// The root is also the model; this cast gives checkModel access to isWellFormed.
			IXMLModel model = (IXMLModel)root;

			// Check for problems and report tolerance model problems
			if ( !checkModel(model, root) )
				return;

			// Offering properties for agent tolerance
			if( fAgentTol ) {
				OfferingPropertyVisitor offProps = new OfferingPropertyVisitor( fFile.getName(), fCollector, fImTarget );
				root.visit( offProps );
			}

			// RSE tolerance
			RSEToleranceVisitor rseTol = new RSEToleranceVisitor( fFile.getName(), fCollector );
			root.visit( rseTol );
			
			// ...first, need to expand the installable units and validate.
			OfferingBundleVisitor obVisitor = new OfferingBundleVisitor( fFile.getName(), fCollector );
			// Artifact sources must be registered before visiting, because the visitor resolves
			// bundles against them.
			for( int i = 0; i < fSource.length; ++i )
				obVisitor.addArtifactSource( fSource[i] );
			root.visit( obVisitor );

			// Check for problems and report tolerance model problems
			if ( !checkModel(model, root) )
				return;

			// Second, blow up the archives.
			// Add any additional artifact processing here.
			ArtifactBuildVisitor artifactVisitor = ArtifactBuildVisitor.create( fImTarget, fFile.getName(), fCollector );
			for( int i = 0; i < fSource.length; ++i )
				artifactVisitor.addArtifactSource( fSource[i] );
			root.visit( artifactVisitor );
			
			// Check for problems and report tolerance model problems
			if ( !checkModel(model, root) )
				return;

			// Third, do replacement
			if( fQualifier != null ) {
				QualifierReplacementVisitor qualVisitor = new QualifierReplacementVisitor( fQualifier, false );
				root.visit( qualVisitor );				
			}

			// Check for problems and report tolerance model problems
			if ( !checkModel(model, root) )
				return;

			
			// Fourth, templates and substitutables
			String fileId = fFile.getAbsolutePath();
			// Variable substitution is keyed by the file's absolute path, which is the same id
			// used for the reparse below.
			if( fVarModel != null ) {
				String [] vars = fVarModel.getVariables( fileId );
				// With no variables defined for this file, no visitor is created and no extra
				// check is made.
				if( vars.length > 0 ) {
					// build a replacement map
					VariableReplacementVisitor varVisitor = new VariableReplacementVisitor();
					for( int i = 0; i < vars.length; ++i ) {
						String val = fVarModel.getVariableValue( fileId, vars[i] );
						varVisitor.addVariableDef( vars[i], val );
					}
					root.visit( varVisitor );
					// Check for problems and report tolerance model problems
					if ( !checkModel(model, root) )
						return;
				}
			}
			
			// Fifth, script replacement
			ArtifactScriptVisitor scriptVisitor = new ArtifactScriptVisitor( fFile.getName(), fCollector, fImTarget );
			root.visit( scriptVisitor );
					
			// hash storage
			IUHashVisitor hashVisitor = new IUHashVisitor(true);
			root.visit( hashVisitor );

			// Check for problems and report tolerance model problems
			if ( !checkModel(model, root) )
				return;

			// check the built-in selectors
			BuiltInSelectorCheckVisitor selCheck = new BuiltInSelectorCheckVisitor( fFile.getName(), fImTarget, fCollector );
			root.visit( selCheck );

			// CHECK for corruption
			if ( !checkModel(model, root) )
				return;

			// just for sanities sake, dump the model back out and reparse.
			IXMLSerializer ser = CicXMLCore.getDefault().getSerializer( true, true );
			IXMLModel mod = (IXMLModel)root;
			// The serializer is created with two true flags; its output string is re-encoded as
			// UTF-8 so it can be fed to the CIC parser.
			String xml = ser.serialize( mod );
			modelInputstream = Encodings.UTF8.toInputStream( xml );
			CICParser parser = new CICParser( CICDevCore.getDefault().getBundle().getBundleContext());
			try {
				// Passing the original path means the parser's messages name the source file, not
				// the in-memory stream.
				IContent content = parser.parse( modelInputstream, fFile.getAbsolutePath() );
				IStatus stat = parser.getStatus();
				// Only ERROR severity counts as failure; warnings and infos from the reparse still
				// lead to parseComplete.
				if( stat.getSeverity() == IStatus.ERROR ) {
					fListener.parseError( fFile, new CoreException(stat) );
				} else {
					fListener.parseComplete( content, fFile );
				}
			} catch (ParserConfigurationException e) {
				fListener.parseError( fFile, e );
			}
		} catch( Throwable ex ) {
			ExceptionUtil.debugLogToReview(ex);
			// The collector and the log receive a status only when a collector exists; the
			// listener is notified in every case.
			if( fCollector != null ) {
				IStatus err = CICDevCore.getDefault().createErrorStatus( Messages.bind( Messages.PreProcessedParseWorkItem_err_parse, fFile.getAbsolutePath() ), ex );
				CICDevCore.getDefault().getLog().log( err );
				fCollector.addStatus( err );
			}
			// Errors that are not Exceptions are wrapped, because parseError takes an Exception.
			if( ex instanceof Exception ) {
				fListener.parseError( fFile, (Exception) ex );
			} else {
				fListener.parseError( fFile, new Exception(ex) );
			}
		} finally {
			FileUtil.close(in);
			FileUtil.close(modelInputstream);
			processor.dispose();
		}
	}

	/**
	 * Returns true when the model has no errors. Otherwise it collects every problem and adds one
	 * status per warning or error to fCollector. It returns false after notifying the listener
	 * when the model is malformed or any problem has error severity. Example: a single warning in
	 * a well-formed model returns true, and the pipeline continues.
	 */
	private boolean checkModel(IXMLModel model, IXMLTextModelItem root) {
		// hasError gates the whole scan, so a clean tree is never visited.
		if ( root.hasError() ) {
			ProblemVisitor visitor = new ProblemVisitor();
			root.visit( visitor );
			List problems = visitor.getCollectedProblems();
			Iterator iter = problems.iterator();
			boolean fail = false;
			while( iter.hasNext() ) {
				IProblem problem = (IProblem)iter.next();
				Status warn;
				Status err;
				switch( problem.getSeverity() ) {
				case IProblem.SEVERITY_WARNING:
					// The warning message is built from the problem text, the file path and the
					// line number.
					warn = new Status( IStatus.ERROR, "com.ibm.cic.dev.core", Messages.bind( Messages.PreProcessedParseWorkItem_err_msg_line, new Object []{ problem.getMessage(), fFile.getAbsolutePath(), String.valueOf(problem.getLineNumber())})); //$NON-NLS-1$
					fCollector.addStatus( warn );
					break;
				case IProblem.SEVERITY_ERROR:
					err = new Status( IStatus.ERROR, "com.ibm.cic.dev.core", problem.getMessage() + " file: " + fFile.getAbsolutePath() + " line: " + problem.getLineNumber() ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					fCollector.addStatus( err );
					// Any error-severity problem fails the check, but the loop continues so that
					// every problem is still reported.
					fail = true;
				}
			}
			if( !model.isWellFormed() || fail ) {
				fListener.parseError( fFile, new Exception( Messages.bind( Messages.PreProcessedParseWorkItem_err_malformed, fFile.getName() ) ) );
				return false;
			}
		}
		return true;
	}
}
