/*
 * Loads one installation-content source file and turns it into a typed content item with a
 * matching index. The file can come from an open stream, a workspace file or a plain file. read
 * picks a source converter, parseContents parses it into fXMLModel using the schema and rules for
 * the target compatibility version, and buildModel acts on fType, which each constructor takes
 * from the file extension. The last converter is kept so refreshModel can rebuild the content
 * without parsing again. Problems attached to model items are gathered by getProblems and can be
 * turned into workspace markers.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.FileUtility;
import com.ibm.cic.common.xml.core.IProblemCollector;
import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.ITagScanner;
import com.ibm.cic.common.xml.core.IXMLProcessor;
import com.ibm.cic.common.xml.core.IXMLTagToken;
import com.ibm.cic.common.xml.core.TextProblem;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.schema.ISchemaRule;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.index.IContentIndex;
import com.ibm.cic.dev.core.internal.FileSourceConverter;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.internal.index.SourceAssemblyIndex;
import com.ibm.cic.dev.core.internal.index.SourceFixIndex;
import com.ibm.cic.dev.core.internal.index.SourceOfferingIndex;
import com.ibm.cic.dev.core.internal.index.SourceSUFragmentIndex;
import com.ibm.cic.dev.core.internal.index.SourceSUIndex;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.model.IRepositoryProject;
import com.ibm.cic.dev.core.model.ISourceFile;
import com.ibm.cic.dev.core.model.IVariableModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SourceFile extends AuthorItem implements ISourceFile {
	protected File fFile;
	protected IFile fProjectFile;
	protected IXMLModel fXMLModel;
	protected IAuthorContent fContent;
	protected IContentIndex fIndex;
	/**
	 * Set to 0 until a constructor maps the extension. It stays 0 for a stream name without a
	 * usable extension, and then buildModel builds nothing.
	 */
	protected byte fType = 0;
	/**
	 * Shared collector used by both read and getProblems. Each of them resets it, so the array
	 * from getProblems reflects only the latest model walk.
	 */
	private ProblemVisitor fProblems = new ProblemVisitor();
	private IXMLTextModelItem fErrorPart;
	private InputStream fStream;
	private String fRefName;
	/**
	 * Kept so refreshModel can rebuild the content from the same text without parsing it again.
	 */
	private ISourceConverter fLastConverter;
	/**
	 * Target version for the schema and rules. Null means the compatibility preference is used,
	 * and parseContents ignores this value whenever a project is set.
	 */
	private Version fIMVerOverride;
	/**
	 * When true, parseContents applies the built-content rules instead of the project-aware custom
	 * rules.
	 */
	private boolean fBuiltContent;

	/**
	 * A stream-based file has no project. Only a '.' after the first character yields a type:
	 * 'x.jar' becomes an offering file, while '.jar' or 'readme' keeps type 0 and gets no display
	 * string.
	 */
	public SourceFile(InputStream stream, String fileRefName, Version imTarget) {
		super(null, null, null);
		fRefName = fileRefName;
		fStream = stream;
		fIMVerOverride = imTarget;

		int idx = fileRefName.lastIndexOf('.');
		if (idx > 0) {
			String ext = fileRefName.substring(idx);

			if (".jar".equals(ext)) {//$NON-NLS-1$
				fType = TYPE_OFFERING_FILE;
			} else {
				fType = ModelUtility.getTypeFromSourceExtension(ext);
			}
			setDisplayString(fileRefName);
		}
	}

	public void setBuiltContentMode(boolean val) {
		fBuiltContent = val;
	}

	/**
	 * The File constructor may already have found this resource by its path. The given IFile then
	 * replaces it unconditionally.
	 */
	public SourceFile(ICICProject project, IFile f) {
		this(project, f.getLocation().toFile());
		fProjectFile = f;
	}

	/**
	 * Resolves the matching workspace file when the absolute path lies under the project location.
	 * The project's segments are dropped, so a project at /w/p and a file /w/p/src/a.offering give
	 * src/a.offering. That resource is kept only if it exists.
	 */
	public SourceFile(ICICProject project, File f) {
		super(project, project, null);
		fProject = project;
		fFile = f;
		fRefName = fFile.getAbsolutePath();

		if (project != null) {
			//check if it is in this project
			IPath projectPath = project.getProject().getLocation();
			IPath filePath = new Path(f.getAbsolutePath());
			if (projectPath.isPrefixOf(filePath)) {
				filePath = filePath.removeFirstSegments(projectPath.segmentCount());
				IFile fCore = fProject.getProject().getFile(filePath);
				if (fCore != null && fCore.exists()) {
					fProjectFile = fCore;
				}
			}
		}

		// get file type based on extension
		String ext = FileUtility.getExt(f);
		if (".jar".equals(ext)) {//$NON-NLS-1$
			fType = TYPE_OFFERING_FILE;
		} else {
			fType = ModelUtility.getTypeFromSourceExtension(ext);
		}
		setDisplayString(fFile.getName());
	}

	/**
	 * if null uses preference
	 * @param imtarget
	 */
	public void setIMVersion(Version imtarget) {
		fIMVerOverride = imtarget;
	}

	/**
	 * Name suitable for user-consumable reference to this file
	 * @return
	 */
	public String getReferenceFileName() {
		return fRefName;
	}

	/**
	 * The source is chosen in this order: the stream, then the workspace file through the buffer
	 * manager, then the plain file without caching. varModel is passed only on the stream and
	 * plain-file paths. A null converter leaves the previous model in place.
	 */
	public void read(boolean refresh, IVariableModel varModel) throws CoreException {
		fProblems.reset();
		fLastConverter = null;
		if (fStream != null) {
			try {
				fLastConverter = new FileSourceConverter(fStream, fRefName, varModel);
			} catch (IOException e) {
				throw new CoreException(CICDevCore.getDefault()
						.createErrorStatus(com.ibm.cic.dev.core.Messages.bind(Messages.SourceFile_errorReading, fRefName), e));
			}
		} else if (fProjectFile != null) {
			//if repo project, always read
			boolean allowCached = !refresh;
			if (fProject instanceof IRepositoryProject) {
				allowCached = false;
			}
			fLastConverter = CICDevCore.getDefault().getBufferManager().getSourceConverter(fProjectFile, allowCached);
		} else {
			fLastConverter = CICDevCore.getDefault().getBufferManager().getSourceConverterNoCache(fFile, varModel);
		}

		if (fLastConverter != null) {
			parseContents(fLastConverter);
		}
	}

	public void read(boolean refresh) throws CoreException {
		read(refresh, null);
	}

	public IXMLTextModelItem getErrorPart() {
		return fErrorPart;
	}

	protected void parseContents(ISourceConverter converter) throws CoreException {
		// Cleared first, so it is null unless the processor reports an error part during this run.
		fErrorPart = null;
		Version workingVer = fIMVerOverride;
		if (workingVer == null) {
			workingVer = CICDevCore.getDefault().getCompatibilityPreferences().getCompatibilityVersion();
		}
		IXMLProcessor processor = CICDevCore.getDefault().getXMLProcessor();
		// Without a processor nothing is parsed, and fXMLModel keeps its previous value.
		if (processor == null) {
			return;
		}
		try {
			processor.setSourceConverter(converter);
			// A project's own compatibility version takes precedence over both the override and
			// the preference.
			if (fProject != null) {
				workingVer = fProject.getIMCompatibility();
			}
			processor.setSchema(CICDevCore.getDefault().getMetaDataDefinition(workingVer));
			ISchemaRule[] rules = null;
			if (fBuiltContent) {
				rules = CICDevCore.getDefault().getBuiltcontentRules(workingVer);
			} else {
				rules = CICDevCore.getDefault().getCICCustomRules(workingVer, fProject);
			}

			for (int i = 0; i < rules.length; i++) {
				processor.addRule(rules[i]);
			}
			Reader reader = converter.getReader();
			try {
				processor.process(new InputSource(reader));
				fErrorPart = processor.getErrorPart();
			} catch (SAXException e) {
				// ignore
			} finally {
				if (reader != null) {
					reader.close();
					reader = null;
				}
			}

			// The root must be read here, before the finally block disposes the processor.
			fXMLModel = processor.getRoot();
			reader = null;
			buildModel(converter);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", e.getLocalizedMessage(), e));
		} finally {
			if (processor != null) {
				processor.dispose();
				processor = null;
			}
		}
	}

	/**
	 * Warns when the root's id differs from the file name minus its last extension. For example,
	 * file 'com.x.offering' gives 'com.x', so id 'com.y' is reported on the id attribute. Names
	 * with no dot or only a leading dot are not checked, and resources the author project marks as
	 * output are skipped.
	 */
	private void checkId(IXMLTextModelItem contentRoot, ISourceConverter converter) {
		if (fProjectFile == null || !(fProject instanceof IAuthorProject)) {
			//only workspace files of author projects are validated
			return;
		}
		IAuthorProject ap = (IAuthorProject) fProject;
		if (ap.isOutputResource(fProjectFile)) {
			return;
		}
		String id = contentRoot.getAttributeValue("id");

		String fName = fFile.getName();
		int idx = fName.lastIndexOf('.');
		if (idx > 0) {
			fName = fName.substring(0, idx);
			if (!fName.equals(id)) {
				reportAttributeProblem(IProblem.SEVERITY_WARNING, com.ibm.cic.dev.core.Messages.bind(Messages.SourceFile_errIdFileNameMismatch, id, fName), //
						contentRoot, "id", id, converter);
			}
		}
	}

	/**
	 * Rebuilds content and index from the already parsed fXMLModel without reading the source
	 * again.
	 */
	public void refreshModel() {
		if (fLastConverter != null) {
			buildModel(fLastConverter);
		}
	}

	/**
	 * Existing content and index objects are reused when they already have the class the type
	 * needs, so item identity survives a rebuild. Otherwise they are replaced. The index is told
	 * whether the project is an author project. No root, or a type outside the five cases, leaves
	 * content and index unchanged.
	 */
	protected void buildModel(ISourceConverter converter) {
		IXMLTextModelItem item = ModelUtility.getRootForSource(this, fXMLModel);
		if (item == null) {
			return;
		}
		// Runs before the content is built, so an id warning is attached to the root item and
		// shows up in getProblems.
		checkId(item, converter);
		switch (fType) {
		case TYPE_SU_FILE:
			if (fContent == null || !(fContent instanceof SourceSU)) {
				fContent = new SourceSU(getCICProject(), this, null);
			}
			if (fIndex == null || !(fIndex instanceof SourceSUIndex)) {
				fIndex = new SourceSUIndex();
			}
			SourceSU su = (SourceSU) fContent;
			su.setSourceFile(this);
			su.setXMLTextModelItem(item);
			fIndex.setContent(su, item, getCICProject() instanceof IAuthorProject);
			break;
		case TYPE_OFFERING_FILE:
			if (fContent == null || !(fContent instanceof SourceOffering)) {
				fContent = new SourceOffering(getCICProject(), this, null);
			}

			if (fIndex == null || !(fIndex instanceof SourceOfferingIndex)) {
				fIndex = new SourceOfferingIndex();
			}
			SourceOffering off = (SourceOffering) fContent;
			off.setSourceFile(this);
			off.setXMLTextModelItem(item);
			fIndex.setContent(off, item, getCICProject() instanceof IAuthorProject);
			break;
		case TYPE_ASSEMBLY_FILE:
			if (fContent == null || !(fContent instanceof SourceAssembly)) {
				fContent = new SourceAssembly(getCICProject(), this, null);
			}
			if (fIndex == null || !(fIndex instanceof SourceAssemblyIndex)) {
				fIndex = new SourceAssemblyIndex();
			}
			SourceAssembly assem = (SourceAssembly) fContent;
			assem.setSourceFile(this);
			assem.setXMLTextModelItem(item);
			fIndex.setContent(assem, item, getCICProject() instanceof IAuthorProject);
			break;
		case TYPE_SUFRAGMENTFILE:
			if (fContent == null || !(fContent instanceof SourceSUFragment)) {
				fContent = new SourceSUFragment(getCICProject(), this, null);
			}

			SourceSUFragment frag = (SourceSUFragment) fContent;
			if (fIndex == null) {
				fIndex = new SourceSUFragmentIndex();
			}
			frag.setSourceFile(this);
			frag.setXMLTextModelItem(item);
			fIndex.setContent(frag, item, getCICProject() instanceof IAuthorProject);
			break;
		case TYPE_FIX_FILE:
			if (fContent == null || !(fContent instanceof SourceFix)) {
				fContent = new SourceFix(getCICProject(), this, null);
			}
			if (fIndex == null || !(fIndex instanceof SourceFixIndex)) {
				fIndex = new SourceFixIndex();
			}
			SourceFix fix = (SourceFix) fContent;
			fix.setSourceFile(this);
			fix.setXMLTextModelItem(item);
			fIndex.setContent(fix, item, getCICProject() instanceof IAuthorProject);
			break;
		}

	}

	public byte getType() {
		return fType;
	}

	public IFile getCoreFile() {
		return fProjectFile;
	}

	public File getFile() {
		return fFile;
	}

	public IXMLModel getXMLModel() {
		return fXMLModel;
	}

	@Override
	public IAuthorContent getContent() {
		return fContent;
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof IFile) {
			return other.equals(fProjectFile);
		}
		if (other instanceof File) {
			return other.equals(fFile);
		}

		if (other instanceof SourceFile) {
			if (fFile != null) {
				return fFile.equals(((SourceFile) other).fFile);
			}
			if (fProjectFile != null) {
				return fProjectFile.equals(((SourceFile) other).fProjectFile);
			}
		}
		return super.equals(other);
	}

	@Override
	public int hashCode() {
		if (fFile != null) {
			return Util.hashCode(fFile);
		}
		if (fProjectFile != null) {
			return Util.hashCode(fProjectFile);
		}
		return Util.hashCode(fContent);
	}

	@Override
	public String getWorkspaceVariableModelFileId() {
		if (fProjectFile != null) {
			IPath p = fProjectFile.getProjectRelativePath();
			return p.toPortableString();
		} else {
			return null;
		}
	}

	/**
	 * Walks the whole parsed model and collects every item's problem list, including warnings
	 * added by checkId. With no model the result is empty.
	 */
	public IProblem[] getProblems() {
		fProblems.reset();
		if (fXMLModel != null) {
			fXMLModel.visit(fProblems);
		}
		return fProblems.getProblems();
	}

	/**
	 * Creates one PROBLEM marker per problem, and only for workspace files. CHAR_END is offset
	 * plus length, so offset 40 and length 8 give the range 40 to 48.
	 */
	public void addMarkers(IProblem[] problems) throws CoreException {
		if (fProjectFile != null) {
			for (int i = 0; i < problems.length; i++) {
				IMarker m = fProjectFile.createMarker(IMarker.PROBLEM);
				m.setAttributes(new String[] { //
						IMarker.SEVERITY,//
								IMarker.MESSAGE,//
								IMarker.CHAR_START,//
								IMarker.CHAR_END,//
								IMarker.LINE_NUMBER },//
						new Object[] {//
								problems[i].getSeverity(),//
								problems[i].getMessage(),//
								problems[i].getOffset(),//
								problems[i].getOffset() + problems[i].getLength(),//
								problems[i].getLineNumber(), //
								});
			}
		}
	}

	/**
	 * Deletes PROBLEM markers, subtypes included, from the workspace file. Stream and plain files
	 * have no resource, so nothing happens for them.
	 */
	public void clearMarkers() throws CoreException {
		if (fProjectFile != null) {
			IMarker[] markers = fProjectFile.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ONE);
			for (int i = 0; i < markers.length; i++) {
				markers[i].delete();
			}
		}
	}

	/**
	 * Accumulates problems across a model walk. Returning true from visit lets the walk descend
	 * into every child.
	 */
	private static class ProblemVisitor implements IXMLElementVisitor {
		private ArrayList fProbs = new ArrayList();

		ProblemVisitor() {
			// empty
		}

		void reset() {
			fProbs.clear();
		}

		public boolean visit(IXMLTextModelItem item) {
			List problems = item.getProblemList();
			if (problems != null) {
				fProbs.addAll(problems);
			}
			return true;
		}

		IProblem[] getProblems() {
			IProblem[] ret = new IProblem[fProbs.size()];
			ret = (IProblem[]) fProbs.toArray(ret);
			return ret;
		}

	}

	public IContentIndex getIndex() {
		return fIndex;
	}

	public ISourceConverter getLastConverter() {
		return fLastConverter;
	}

	/**
	 * Narrows the problem range to the attribute within the item's tag text. The scanner's name
	 * token gives the start, and when the next token is a value the length stretches to the
	 * value's end. For example, a name at 10 with length 2 and a value at 13 with length 5 give
	 * length 13 - 10 + 5 = 8, starting at span offset + 10. With no converter, or if the attribute
	 * is not found, nothing is reported.
	 */
	private void reportAttributeProblem(int severity, //
			String msg,// 
			IXMLTextModelItem item, //
			String attribute,
			String value,
			ISourceConverter converter) {

		if (converter == null) {
			return;
		}
		String tagText = converter.getTextRange(item.getTextSpan().getOffset(), item.getTextSpan().getLength());

		int nameIdx = -1;
		int len = 0;
		if (tagText != null) {
			ITagScanner scanner = CicXMLCore.getDefault().getScanner(tagText);
			while (scanner.hasNextToken()) {
				IXMLTagToken token = scanner.nextToken();
				if (token.getType() == IXMLTagToken.ATTRIBUTE_NAME && attribute.equals(token.get())) {
					nameIdx = token.getOffset();
					len = token.getLength();
					if (scanner.hasNextToken()) {
						token = scanner.nextToken();
						if (token.getType() == IXMLTagToken.ATTRIBUTE_VALUE) {
							len = token.getOffset() - nameIdx + token.getLength();
						}
					}
					break;
				}
			}
		}
		if (nameIdx < 0) {
			return;
		}
		report(severity, msg, item.getTextSpan().getOffset() + nameIdx, len, item.getStartLineNumber(), item);
	}

	/**
	 * Tags the problem as validation and stores it on the collector, here the model item, where
	 * getProblems later finds it.
	 */
	protected void report(int severity, String message, int offset, int length, int line, IProblemCollector collector) {
		TextProblem problem = new TextProblem(severity, message, offset, length, line);
		problem.setCategory(IProblem.CATEGORY_VALIDATION);
		collector.addProblem(problem);
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (IAuthorContent.class.equals(adapter)) {
			return fContent;
		}

		if (File.class.equals(adapter)) {
			return fFile;
		}

		if (IFile.class.equals(adapter)) {
			return fProjectFile;
		}

		return super.getAdapter(adapter);
	}

}
