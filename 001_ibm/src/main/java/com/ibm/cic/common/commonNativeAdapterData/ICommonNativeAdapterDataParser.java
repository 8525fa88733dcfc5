/*
 * Turns the common native elements of an installable unit's adapter data XML into a tree of data
 * objects, checks where each element sits and which attributes it has, and sends every problem to
 * the error reporter. The caller calls initialize first. For each element it pushes an
 * ElemStackEntry and then calls processCommonElement; startArtifact pushes its own entry. Text
 * goes to characters. The stack's top is the current element and top(-1) is its parent. Each
 * handler builds a data object only when it found no errors and stores it on the current entry. At
 * stack depth one the object goes into the top adapter data; deeper, it becomes a child of the
 * parent entry's data. A parent that failed validation holds null data, so its children are built
 * but attached to nothing.
 */
package com.ibm.cic.common.commonNativeAdapterData;

import com.ibm.cic.common.commonNativeAdapterData.fileUtils.CopyCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.fileUtils.DeleteCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.fileUtils.MkdirCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.fileUtils.MoveCommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.model.adapterdata.ArtifactCommonAttributes;
import com.ibm.cic.common.core.model.adapterdata.IAdapterDataParser;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IErrorReporter;
import com.ibm.cic.common.core.model.adapterdata.impl.MapToLegacyKeyUtil;
import com.ibm.cic.common.downloads.SizeInfo;

import java.util.Stack;

import org.xml.sax.Attributes;

public abstract class ICommonNativeAdapterDataParser implements IAdapterDataParser, IXMLConstants {
	/**
	 * One open element: its local name and the data object built for it, which stays null when the
	 * element was rejected or builds nothing.
	 */
	public static class ElemStackEntry {
		public String name;
		public ICommonNativeData data = null;

		public ElemStackEntry(String name) {
			this.name = name;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}
	
	/**
	 * Raw Stack of ElemStackEntry objects; top() uses Stack.peek and so throws EmptyStackException
	 * on an empty stack.
	 */
	public static class ElemStack extends Stack {
		
		private static final long serialVersionUID = -8037870419018380418L;

		public ElemStackEntry top() {
			return (ElemStackEntry)peek();
		}
		
		/**
		 * Counts from the top: 0 is the current element and -1 its parent. Any index outside the
		 * stack gives null instead of an exception. With three entries, top(-1) reads index 1,
		 * while top(-3) computes -1 and returns null.
		 */
		public ElemStackEntry top(int topRelativeIndex) {
			int topIndex = size() - 1;
			int index = topIndex + topRelativeIndex;
			if (index >= 0 && index <= topIndex)
				return (ElemStackEntry)get(index);
			return null;
		}
	}
	
	private IInstallableUnit iu;
	/**
	 * Receives every top-level data object and every zip artifact that is built.
	 */
	private ICommonTopAdapterData nativeData;
	private IErrorReporter reporter;
	/**
	 * Shared with the caller, which pushes and pops entries; handlers here only read it and set
	 * data on the top entry.
	 */
	private ElemStack elemStack;
	/**
	 * Numbers perform elements in the order they are built, starting from 0 after initialize; a
	 * perform that fails validation does not use up a number.
	 */
	private int performIndex; //This is a counter that increments each time it's used

	/**
	 * Must run before any handler, since they all use these fields; it also resets the perform
	 * counter, so a reused parser numbers from 0 again.
	 */
	public void initialize(IInstallableUnit iu, ICommonTopAdapterData nativeData, ElemStack elemStack, IErrorReporter errorReporter) {
		this.iu = iu;
		this.nativeData = nativeData;
		this.reporter = errorReporter;
		this.elemStack = elemStack;
		this.performIndex = 0;
	}

	/**
	 * Character data belongs to the innermost open element; data no common element takes is
	 * reported as unexpected.
	 */
	public void characters(String text) {
		// Reads the top entry, so the stack must hold at least one entry when text arrives.
		if (!processCommonCharacters(elemStack.top().name, text)) {
			reporter.unexpectedCharacterData(text);
		}
	}

	/**
	 * Starts a zip artifact element: the entry is pushed first so endArtifact can always pop it;
	 * a type other than zip is reported and gives no artifact.
	 */
	protected IArtifact startArtifact(ElemStack stack, IErrorReporter errorReporter, String uri, String localName, String qName, Attributes attributes, String key) {
		stack.push(new ElemStackEntry(localName));
		// A missing type is taken as zip; only a present, different value is rejected, and the
		// pushed entry then keeps null data.
		String type = attributes.getValue("", ARTIFACT_TYPE); //$NON-NLS-1$
		if (type != null && !type.equals(ARTIFACT_TYPE_ZIP)) {
			errorReporter.invalidAttributeValue(localName, ARTIFACT_TYPE, type);
			return null;
		}
		return handleZipAttributes(key, attributes);
	}

	/**
	 * Starts a zip artifact element that names its artifact by type, id and version instead of a
	 * key: the same as startArtifact with the key made from the id and version.
	 */
	protected IArtifact startArtifactNoKey(ElemStack stack, IErrorReporter errorReporter, String uri, String localName, String qName, Attributes attributes, ArtifactCommonAttributes aca) {
		stack.push(new ElemStackEntry(localName));
		if (aca.getType() != null && !aca.getType().equals(ARTIFACT_TYPE_ZIP)) {
			errorReporter.invalidAttributeValue(localName, ARTIFACT_TYPE, aca.getType());
			return null;
		}
		MapToLegacyKeyUtil.ColonArtifactKeyInfo key = new MapToLegacyKeyUtil.ColonArtifactKeyInfo();
		key.setQualns(ZipArtifact.ARTIFACT_ID);
		key.setIdentity(aca.getId());
		key.setVersion(aca.getVersion());
		return handleZipAttributes(MapToLegacyKeyUtil.createKeyString(key), attributes);
	}

	/**
	 * Dispatches on the current element's name and returns false for any name it does not handle,
	 * so the caller can handle or report it. The names arg and file count only directly under
	 * exec/invoke and chmod respectively; elsewhere they fall through to false.
	 */
	protected boolean processCommonElement(final String name, final Attributes attributes) {
		boolean processed = true;

		if (name.equals(PERFORM_ELEMENT_NAME)) {
			handlePerformAttributes( attributes);
		} else if (name.equals(EXEC_ELEMENT_NAME)) {
			handleExecAttributes(attributes);
		} else if (name.equals(INVOKE_ELEMENT_NAME)) {
			handleInvokeAttributes(attributes);
		} else if (name.equals(CUSTOM_OPERATION_ARG_ELEMENT_NAME) && (isExecSubElement() || isInvokeSubElement())) {
			handleExecArgAttributes(attributes);
		} else if (name.equals(CHMOD_ELEMENT_NAME)) {
			handleChmodAttributes(attributes);
		} else if (name.equals(FILE_ELEMENT_NAME) && isChmodSubElement()) {
			handleChmodFileAttributes(attributes);
		} else if (name.equals("mkdir")) { //$NON-NLS-1$
			handleMkdirAttributes(attributes);
		} else if (name.equals(DELETE_ELEMENT_NAME)) {
			handleDeleteAttributes(attributes);
		} else if (name.equals(COPY_ELEMENT_NAME)) {
			handleCopyAttributes(attributes);
		} else if (name.equals(MOVE_ELEMENT_NAME)) {
			handleMoveAttributes(attributes);
		} else if (name.equals(AGENT_ELEMENT)){
			handleAgentPropertyAttributes(attributes);
		} else {
			processed = false;
		}

		return processed;
	}

	/**
	 * Text counterpart of processCommonElement. Arg text counts only under exec or invoke, and
	 * file text only under chmod; anything else returns false and characters reports it.
	 */
	protected boolean processCommonCharacters(final String name, final String chars) {
		boolean processed = true;

		if (name.equals(CUSTOM_OPERATION_ARG_ELEMENT_NAME) && (isExecSubElement() || isInvokeSubElement())) {
			handleExecArgText(chars);
		} else if (name.equals(FILE_ELEMENT_NAME) && isChmodSubElement()) {
			handleChmodFileText(chars);
		} else {
			processed = false;
		}

		return processed;
	}
	
	/**
	 * Checks placement, attributes and phases, reporting every problem before giving up so one
	 * pass shows them all. It then builds the zip data and registers its artifact with the top
	 * adapter data. Returns null on any error.
	 */
	protected IArtifact handleZipAttributes(String key, Attributes attributes) {
		boolean hasErrors = false;
		boolean topLevelElement = isTopLevelElement();
		// A zip is allowed at the top level or directly inside perform.
		if (!topLevelElement && !isPerformSubElement()) {
			reporter.unexpectedElement(ZIP_ELEMENT_NAME, attributes);
			hasErrors = true;
		}
		if (hasUnexpectedAttributes(attributes, ZIP_ELEMENT_NAME, new String[]{ ARTIFACT_TYPE, ZIP_DESTINATION_NAME, ZIP_PHASES_NAME, ZIP_OVERWRITE_NAME, ZIP_DOWNLOAD_SIZE_NAME, ZIP_INSTALL_SIZE_NAME} )) {
			hasErrors = true;
		}
		
		//For the following 3 attributes, the defaults are ".", false, and for phases, inherited from perform or a fixed default list
		
		String destination = attributes.getValue(ZIP_DESTINATION_NAME);
		if (destination == null) {
			destination = "."; //$NON-NLS-1$
		}
		
		String overwriteString = attributes.getValue(ZIP_OVERWRITE_NAME);
		boolean overwrite = false;
		if (overwriteString != null) {
			// Only "true", in any case, turns overwrite on; unlike isAttributeTrue, "yes" leaves
			// it false.
			if (overwriteString.equalsIgnoreCase("true")) //$NON-NLS-1$
				overwrite = true;
		}
		String phasesStr = attributes.getValue(ZIP_PHASES_NAME);
		long phases = -1;
		if (phasesStr == null) {
			if(isPerformSubElement()){
				//inherit from perform
				PerformCommonNativeData performData = getPerformElement();
				// If the enclosing perform failed validation, its stack entry holds no data; that
				// error is already reported, so no zip is built.
				if (performData == null)
					return null;
				phasesStr = performData.getPhases();
			} else {
				//top-level zip elements default to phases 21 and 51
				phasesStr = new StringBuffer(String.valueOf(Phases.phaseToName(21)))
				.append(",").append(Phases.phaseToName(51)).toString(); //$NON-NLS-1$
			}
		}
		// parsePhases gives -1 for text it cannot read; this check covers inherited and default
		// strings as well as an explicit value.
		phases = ZipCommonNativeData.parsePhases(phasesStr);
		if (phases == -1) {
			reporter.invalidAttributeValue(ZIP_ELEMENT_NAME, ZIP_PHASES_NAME, phasesStr);
			hasErrors = true;
		}
		
		if (hasErrors)
			return null;

		ZipCommonNativeData data = new ZipCommonNativeData(iu, destination, key, phases, overwrite);
		// the sizes the adapter data writer gives the artifact (its content info) are read back
		long downloadSize = parseSize(attributes, ZIP_DOWNLOAD_SIZE_NAME);
		long installSize = parseSize(attributes, ZIP_INSTALL_SIZE_NAME);
		// Long.MIN_VALUE marks an unknown size, and size info is set when at least one size is
		// known. For example, downloadSize="1024" with no installSize gives SizeInfo(1024,
		// Long.MIN_VALUE). A bad size is reported but does not stop the zip being built.
		if (downloadSize != Long.MIN_VALUE || installSize != Long.MIN_VALUE)
			data.getArtifact().getMutableContentInfo().setSizeInfo(new SizeInfo(downloadSize, installSize));
		
		// When the element is not top level, the earlier check means the parent is perform. If
		// that perform holds no data, the zip is attached to nothing, but its artifact is still
		// registered below.
		if (topLevelElement) {
			nativeData.addData(data);
		} else {
			ICommonNativeData parent = elemStack.top(-1).data;
			if (parent != null) {
				parent.addChild(data);			
			}
			elemStack.top().data = data;
		}

		// Every zip that gets this far has its artifact registered, whatever its parent.
		nativeData.addArtifact(data.getArtifact());
		return data.getArtifact();
	}
	
	/**
	 * The size of the attribute; Long.MIN_VALUE (unknown) when it is missing or not a number.
	 */
	private long parseSize(Attributes attributes, String name) {
		String value = attributes.getValue(name);
		if (value == null)
			return Long.MIN_VALUE;
		try {
			// Surrounding whitespace is ignored; a non-number is reported against the zip element
			// and treated as unknown.
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			reporter.invalidAttributeValue(ZIP_ELEMENT_NAME, name, value);
			return Long.MIN_VALUE;
		}
	}

	/**
	 * Only a top-level perform with a readable phases value builds data; with no default, a
	 * missing value is an error. The data is added to the top adapter data and kept on the stack
	 * entry, so sub-elements can attach to it and zips can inherit its phases.
	 */
	protected void handlePerformAttributes(Attributes attributes) {
		
		boolean hasErrors = false;
		
		if (!isTopLevelElement()) {
			reporter.unexpectedElement(PERFORM_ELEMENT_NAME, attributes);
			hasErrors = true;
		}
		if (hasUnexpectedAttributes(attributes, PERFORM_ELEMENT_NAME, new String[]{ PERFORM_PHASES_NAME } )) {
			hasErrors = true;
		}
		
		// There are no attribute defaults at the perform level.
		// Element defaults are determined only at the sub-element level.  
		String phasesStr = attributes.getValue(PERFORM_PHASES_NAME);
		long phases = -1;
		if (phasesStr == null) {
			reporter.checkRequiredAttribute(PERFORM_ELEMENT_NAME, PERFORM_PHASES_NAME, phasesStr);
			hasErrors = true;
		} else {
			phases = PerformCommonNativeData.parsePhases(phasesStr);
			if (phases == -1) {
				reporter.invalidAttributeValue(PERFORM_ELEMENT_NAME, PERFORM_PHASES_NAME, phasesStr);
				hasErrors = true;
			}
		}
		
		if (hasErrors)
			return;

		// The counter's current value is used and then advanced: the first valid perform gets 0,
		// the second 1.
		PerformCommonNativeData data = new PerformCommonNativeData(phases, performIndex++);
		nativeData.addData(data);
		
		elemStack.top().data = data;

	}

	/**
	 * Exec must sit directly inside perform and needs a command. The working directory defaults to
	 * ".", the approximate time to 0, and the description may be null.
	 */
	protected void handleExecAttributes(Attributes attributes) {
		
		boolean hasErrors = false;
		
		if (!isPerformSubElement()) {
			reporter.unexpectedElement(EXEC_ELEMENT_NAME, attributes);
			hasErrors = true;
		}
		if (hasUnexpectedAttributes(attributes, EXEC_ELEMENT_NAME, new String[]{ EXEC_COMMAND_NAME,
			EXEC_WORKING_DIRECTORY_NAME,
			CUSTOM_OPERATION_APPROXIMATE_TIME_NAME,
			CUSTOM_OPERATION_DESCRIPTION_NAME } )) {
			hasErrors = true;
		}
		
		String command = attributes.getValue(EXEC_COMMAND_NAME);
		if (command == null) {
			reporter.checkRequiredAttribute(EXEC_ELEMENT_NAME, EXEC_COMMAND_NAME, command);
			hasErrors = true;
		}
		
		String workingDirectory = attributes.getValue(EXEC_WORKING_DIRECTORY_NAME);
		if (workingDirectory == null) {
			workingDirectory = "."; //$NON-NLS-1$
		}
		 
		// -1 means the time was present but unreadable; getApproximateTime has already reported
		// it.
		int approximateTime = getApproximateTime(EXEC_ELEMENT_NAME, attributes);
		if (approximateTime == -1)
			hasErrors = true;
		
		String description = attributes.getValue(CUSTOM_OPERATION_DESCRIPTION_NAME);
		
		if (hasErrors)
			return;
		
		ExecCommonNativeData data = new ExecCommonNativeData(command, workingDirectory, approximateTime, description);
		// The parent is a perform entry here; its data is null when that perform failed, and then
		// the exec is kept on its own entry only.
		ICommonNativeData parent = elemStack.top(-1).data;
		if (parent != null) {
			parent.addChild(data);			
		}
		
		elemStack.top().data = data;
		
	}

	/**
	 * Same flow as exec, but it names a class and a classpath, and both are required.
	 */
	private void handleInvokeAttributes(Attributes attributes) {
		boolean hasErrors = false;
		
		if (!isPerformSubElement()) {
			reporter.unexpectedElement(INVOKE_ELEMENT_NAME, attributes);
			hasErrors = true;
		}
		if (hasUnexpectedAttributes(attributes, INVOKE_ELEMENT_NAME, new String[]{ INVOKE_CLASS_NAME,
			INVOKE_CLASSPATH_NAME,
			CUSTOM_OPERATION_APPROXIMATE_TIME_NAME,
			CUSTOM_OPERATION_DESCRIPTION_NAME } )) {
			hasErrors = true;
		}
		
		String classname = attributes.getValue(INVOKE_CLASS_NAME);
		if (classname == null) {
			reporter.checkRequiredAttribute(INVOKE_ELEMENT_NAME, INVOKE_CLASS_NAME, classname);
			hasErrors = true;
		}
		
		String classpath = attributes.getValue(INVOKE_CLASSPATH_NAME);
		if (classpath == null) {
			reporter.checkRequiredAttribute(INVOKE_ELEMENT_NAME, INVOKE_CLASSPATH_NAME, classpath);
			hasErrors = true;
		}
		 
		int approximateTime = getApproximateTime(INVOKE_ELEMENT_NAME, attributes);
		if (approximateTime == -1)
			hasErrors = true;
		
		String description = attributes.getValue(CUSTOM_OPERATION_DESCRIPTION_NAME);
		
		if (hasErrors)
			return;
		
		InvokeCommonNativeData data = new InvokeCommonNativeData(classname, classpath, approximateTime, description);
		ICommonNativeData parent = elemStack.top(-1).data;
		if (parent != null) {
			parent.addChild(data);			
		}
		
		elemStack.top().data = data;

	}
	
	/**
	 * Returns 0 when the attribute is absent, the value parseTime gives when it can read it, and
	 * -1 (after reporting) when it cannot; callers treat -1 as an error.
	 */
	protected int getApproximateTime(String elemName, Attributes attributes) {
		String approximateTimeStr = attributes.getValue(CUSTOM_OPERATION_APPROXIMATE_TIME_NAME);
		int approximateTime = 0;
		if (approximateTimeStr != null) {
			approximateTime = CommonNativeAdapterUtils.parseTime(approximateTimeStr);	
			if (approximateTime == -1) {
				reporter.invalidAttributeValue(elemName, CUSTOM_OPERATION_APPROXIMATE_TIME_NAME, approximateTimeStr);
			}
		}
		return approximateTime;
	}

	/**
	 * An arg takes no attributes at all; its content arrives later through handleExecArgText.
	 */
	protected void handleExecArgAttributes(Attributes attributes) {
		
		boolean hasErrors = false;

		if (!(isExecSubElement() || isInvokeSubElement())) {
			reporter.unexpectedElement(CUSTOM_OPERATION_ARG_ELEMENT_NAME, attributes);
			hasErrors = true;
		}
		if (hasUnexpectedAttributes(attributes, CUSTOM_OPERATION_ARG_ELEMENT_NAME, new String[]{  } )) {
			hasErrors = true;
		}
		
		if (hasErrors)
			return;
		
		ArgCommonNativeData data = new ArgCommonNativeData();
		ICommonNativeData parent = elemStack.top(-1).data;
		if (parent != null) {
			parent.addChild(data);			
		}
		elemStack.top().data = data;
		
	}
	
	/**
	 * Text is appended, so text delivered in several calls accumulates; a rejected arg has null
	 * data and its text is dropped.
	 */
	protected void handleExecArgText(String text) {
		ArgCommonNativeData data = (ArgCommonNativeData)elemStack.top().data;
		if (data != null) {
			data.addArgText(text);		
		}
	}
	
	/**
	 * Perm and recursive are both required. Recursive is true only for "true" or "yes" in any
	 * case; any other value gives false.
	 */
	protected void handleChmodAttributes(Attributes attributes) {
		boolean hasErrors = false;
		
		if (!isPerformSubElement()) {
			reporter.unexpectedElement(CHMOD_ELEMENT_NAME, attributes);
			hasErrors = true;
		}
		if (hasUnexpectedAttributes(attributes, CHMOD_ELEMENT_NAME, new String[]{ CHMOD_PERM_NAME,
			CHMOD_RECURSIVE_NAME } )) {
			hasErrors = true;
		}
		
		String perm = attributes.getValue(CHMOD_PERM_NAME);
		if (perm == null) {
			reporter.checkRequiredAttribute(CHMOD_ELEMENT_NAME, CHMOD_PERM_NAME, perm);
			hasErrors = true;
		}
		
		String recursiveString = attributes.getValue(CHMOD_RECURSIVE_NAME);
		if (recursiveString == null) {
			reporter.checkRequiredAttribute(CHMOD_ELEMENT_NAME, CHMOD_RECURSIVE_NAME, recursiveString);
			hasErrors = true;
		}
		boolean recursive = true;
		if (recursiveString != null) {
			if (isAttributeTrue(recursiveString))
				recursive = true;
			else
				recursive = false;
		}
		 
		if (hasErrors)
			return;
		
		ChmodCommonNativeData data = new ChmodCommonNativeData(perm, recursive);
		ICommonNativeData parent = elemStack.top(-1).data;
		if (parent != null) {
			parent.addChild(data);			
		}
		
		elemStack.top().data = data;

	}
	
	/**
	 * Takes no attributes; the file path arrives later as text through handleChmodFileText.
	 */
	protected void handleChmodFileAttributes(Attributes attributes) {
		
		boolean hasErrors = false;
		
		if (!isChmodSubElement()) {
			reporter.unexpectedElement(FILE_ELEMENT_NAME, attributes);
			hasErrors = true;
		}
		if (hasUnexpectedAttributes(attributes, FILE_ELEMENT_NAME, new String[]{  } )) {
			hasErrors = true;
		}
		
		if (hasErrors)
			return;
		
		FileCommonNativeData data = new FileCommonNativeData();
		ICommonNativeData parent = elemStack.top(-1).data;
		if (parent != null) {
			parent.addChild(data);			
		}
		elemStack.top().data = data;
		
	}
	
	/**
	 * Appends to the current file entry; text for a rejected file element is dropped.
	 */
	protected void handleChmodFileText(String text) {
		FileCommonNativeData data = (FileCommonNativeData)elemStack.top().data;
		if (data != null) {
			data.addFileText(text);		
		}
	}
	
	/**
	 * Mkdir must sit directly inside perform and requires dir.
	 */
	protected void handleMkdirAttributes(Attributes attributes) {
		boolean hasErrors = false;
		
		if (!isPerformSubElement()) {
			reporter.unexpectedElement("mkdir", attributes); //$NON-NLS-1$
			hasErrors = true;
		}
		if (hasUnexpectedAttributes(attributes, "mkdir", new String[]{ "dir" } )) { //$NON-NLS-1$ //$NON-NLS-2$
			hasErrors = true;
		}
		
		String dir = attributes.getValue("dir"); //$NON-NLS-1$
		if (dir == null) {
			reporter.checkRequiredAttribute("mkdir", "dir", dir); //$NON-NLS-1$ //$NON-NLS-2$
			hasErrors = true;
		}
		 
		if (hasErrors)
			return;
		
		MkdirCommonNativeData data = new MkdirCommonNativeData(dir);
		ICommonNativeData parent = elemStack.top(-1).data;
		if (parent != null) {
			parent.addChild(data);			
		}
		
		elemStack.top().data = data;
		
	}

	/**
	 * The file attribute is required. DeleteDirIfEmpty defaults to true, and only "false" or "no"
	 * in any case turns it off, so a value such as "maybe" keeps it on.
	 */
	protected void handleDeleteAttributes(Attributes attributes) {
		boolean hasErrors = false;
		
		if (!isPerformSubElement()) {
			reporter.unexpectedElement(DELETE_ELEMENT_NAME, attributes);
			hasErrors = true;
		}
		if (hasUnexpectedAttributes(attributes, DELETE_ELEMENT_NAME, new String[]{ DELETE_FILE_NAME, DELETE_DELETEDIRIFEMPTY_NAME } )) {
			hasErrors = true;
		}
		
		String file = attributes.getValue(DELETE_FILE_NAME);
		if (file == null) {
			reporter.checkRequiredAttribute(DELETE_ELEMENT_NAME, DELETE_FILE_NAME, file);
			hasErrors = true;
		}
		
		String deleteDirIfEmptyString = attributes.getValue(DELETE_DELETEDIRIFEMPTY_NAME);
		boolean deleteDirIfEmpty = true;
		if (deleteDirIfEmptyString != null) {
			if (isAttributeFalse(deleteDirIfEmptyString))
				deleteDirIfEmpty = false;
			else
				deleteDirIfEmpty = true;
		}
		
		if (hasErrors)
			return;
		
		DeleteCommonNativeData data = new DeleteCommonNativeData(file, deleteDirIfEmpty);
		ICommonNativeData parent = elemStack.top(-1).data;
		if (parent != null) {
			parent.addChild(data);			
		}
		
		elemStack.top().data = data;
	}
	
	/**
	 * Src and target are required. Rename is on only for "true" or "yes", and off when absent or
	 * for any other value.
	 */
	protected void handleCopyAttributes(Attributes attributes) {
		boolean hasErrors = false;
		
		if (!isPerformSubElement()) {
			reporter.unexpectedElement(COPY_ELEMENT_NAME, attributes);
			hasErrors = true;
		}
		if (hasUnexpectedAttributes(attributes, COPY_ELEMENT_NAME, new String[]{ COPY_SRC_NAME, COPY_TARGET_NAME, COPY_RENAME_NAME } )) {
			hasErrors = true;
		}
		
		String src = attributes.getValue(COPY_SRC_NAME);
		if (src == null) {
			reporter.checkRequiredAttribute(COPY_ELEMENT_NAME, COPY_SRC_NAME, src);
			hasErrors = true;
		}
		
		String target = attributes.getValue(COPY_TARGET_NAME);
		if (target == null) {
			reporter.checkRequiredAttribute(COPY_ELEMENT_NAME, COPY_TARGET_NAME, target);
			hasErrors = true;
		}
		
		String renameString = attributes.getValue(COPY_RENAME_NAME);
		boolean rename = false;
		if (renameString != null) {
			if (isAttributeTrue(renameString))
				rename = true;
			else
				rename = false;
		}
		
		if (hasErrors)
			return;
		
		CopyCommonNativeData data = new CopyCommonNativeData(src, target, rename);
		ICommonNativeData parent = elemStack.top(-1).data;
		if (parent != null) {
			parent.addChild(data);			
		}
		
		elemStack.top().data = data;

	}

	/**
	 * Same rules as copy, using the move attribute names.
	 */
	protected void handleMoveAttributes(Attributes attributes) {
		boolean hasErrors = false;
		
		if (!isPerformSubElement()) {
			reporter.unexpectedElement(MOVE_ELEMENT_NAME, attributes);
			hasErrors = true;
		}
		if (hasUnexpectedAttributes(attributes, MOVE_ELEMENT_NAME, new String[]{ MOVE_SRC_NAME, MOVE_TARGET_NAME, MOVE_RENAME_NAME } )) {
			hasErrors = true;
		}
		
		String src = attributes.getValue(MOVE_SRC_NAME);
		if (src == null) {
			reporter.checkRequiredAttribute(MOVE_ELEMENT_NAME, MOVE_SRC_NAME, src);
			hasErrors = true;
		}
		
		String target = attributes.getValue(MOVE_TARGET_NAME);
		if (target == null) {
			reporter.checkRequiredAttribute(MOVE_ELEMENT_NAME, MOVE_TARGET_NAME, target);
			hasErrors = true;
		}
		
		String renameString = attributes.getValue(MOVE_RENAME_NAME);
		boolean rename = false;
		if (renameString != null) {
			if (isAttributeTrue(renameString))
				rename = true;
			else
				rename = false;
		}
		
		if (hasErrors)
			return;
		
		MoveCommonNativeData data = new MoveCommonNativeData(src, target, rename);
		ICommonNativeData parent = elemStack.top(-1).data;
		if (parent != null) {
			parent.addChild(data);			
		}
		
		elemStack.top().data = data;
	}

	/**
	 * Agent location is top level only, with id and relative-path both required. Its data goes
	 * straight into the top adapter data and is not stored on the stack entry, so nothing can
	 * attach to it.
	 */
	protected void handleAgentPropertyAttributes(Attributes attributes) {
		
		boolean hasErrors = false;
		
		if (!isTopLevelElement()) {
			reporter.unexpectedElement(AGENT_ELEMENT, attributes);
			hasErrors = true;
		}
		if (hasUnexpectedAttributes(attributes, AGENT_ELEMENT, new String[]{ AGENT_LOCATION_NAME, AGENT_VALUE_NAME } )) {
			hasErrors = true;
		}
		
		String name = attributes.getValue(AGENT_LOCATION_NAME);
		if (name == null) {
			reporter.checkRequiredAttribute(AGENT_ELEMENT, AGENT_LOCATION_NAME, name);
			hasErrors = true;
		} 
		
		String value = attributes.getValue(AGENT_VALUE_NAME);
		if (value == null) {
			reporter.checkRequiredAttribute(AGENT_ELEMENT, AGENT_VALUE_NAME, value);
			hasErrors = true;
		}
		
		if (hasErrors)
			return;

		AgentLocationCommonNativeData data = new AgentLocationCommonNativeData(name, value);
		nativeData.addData(data);
		
	}

	/**
	 * True when the stack holds exactly one entry: the element being handled.
	 */
	protected boolean isTopLevelElement() {
		if (elemStack.size() == 1)
			return true;
		return false;
	}
	
	/**
	 * Walks the ancestors from the parent upward, at most 19 levels, returning true at the first
	 * whose name matches. Running off the bottom of the stack or past 19 levels gives false.
	 */
	protected boolean isSubElementOf(String element) {
		
		for (int i = -1; i > -20; i--) {
			ElemStackEntry entry = elemStack.top(i);
			if (entry == null)
				return false;
			if (entry.name.equals(element))
				return true;
		}
		return false;
		
	}
	
	protected String getParentElementName() {
		ElemStackEntry entry = elemStack.top(-1);
		if (entry == null)
			return null;
		return entry.name;
	}
	
	/**
	 * This and the similar checks below look only at the direct parent's name, not its data, so
	 * they hold even when the parent failed validation.
	 */
	protected boolean isChmodSubElement() {
		ElemStackEntry entry = elemStack.top(-1);
		if (entry == null)
			return false;			
		return entry.name.equals(CHMOD_ELEMENT_NAME);
	}
	

	protected boolean isPerformSubElement() {
		ElemStackEntry entry = elemStack.top(-1);
		if (entry == null)
			return false;			
		return entry.name.equals(PERFORM_ELEMENT_NAME);
	}
	

	/**
	 * Null when the parent is not perform, or when it is perform but failed validation and so
	 * holds no data.
	 */
	protected PerformCommonNativeData getPerformElement() {
		ElemStackEntry entry = elemStack.top(-1);
		if (entry != null && entry.name.equals(PERFORM_ELEMENT_NAME)) {
			return (PerformCommonNativeData)entry.data;
		}		
		return null;
	}
	

	protected boolean isExecSubElement() {
		ElemStackEntry entry = elemStack.top(-1);
		if (entry == null)
			return false;			
		return entry.name.equals(EXEC_ELEMENT_NAME);
	}
	

	protected boolean isInvokeSubElement() {
		ElemStackEntry entry = elemStack.top(-1);
		if (entry == null)
			return false;			
		return entry.name.equals(INVOKE_ELEMENT_NAME);
	}
	

	/**
	 * Compares each attribute's local name with the allowed list and reports every one not found,
	 * with its trimmed value, instead of stopping at the first. An empty list makes any attribute
	 * unexpected.
	 */
	protected boolean hasUnexpectedAttributes(final Attributes attributes, final String elemName, final String [] expectedAttributes) {
		boolean result = false;
		int len = attributes.getLength();
		for( int i = 0; i < len; i++) {
			String name = attributes.getLocalName(i);			
			boolean foundit = false;
			for( int j = 0; j < expectedAttributes.length; j++) {
				String expectedAttribute = expectedAttributes[j];
				if (name.equals(expectedAttribute)) {
					foundit = true;
					break; // matched.  No need to check the rest.
				}
			}
			if (!foundit) {
				String value = attributes.getValue(i).trim();
				reporter.unexpectedAttribute(elemName, name, value);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Case-insensitive match of "true" or "yes"; anything else, including a value with surrounding
	 * spaces, is not true.
	 */
	protected boolean isAttributeTrue(String value) {
		if (value.equalsIgnoreCase("true") || //$NON-NLS-1$
				value.equalsIgnoreCase("yes")) //$NON-NLS-1$
			return true;
		
		return false;
	}
	
	/**
	 * Case-insensitive match of "false" or "no"; a value can be neither true nor false under these
	 * two checks.
	 */
	protected boolean isAttributeFalse(String value) {
		if (value.equalsIgnoreCase("false") || //$NON-NLS-1$
				value.equalsIgnoreCase("no")) //$NON-NLS-1$
			return true;
		
		return false;
	}
}
