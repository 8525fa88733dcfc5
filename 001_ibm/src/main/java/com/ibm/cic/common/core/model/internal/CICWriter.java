/*
 * Serializes offerings, fixes, assemblies, shareable units and their nested parts to XML through
 * an XMLWriter, choosing each writer method from the runtime type of the object. The public entry
 * points decide whether the document gets a prolog with the metadata processing instruction, store
 * the target stream in out, and pass the root object to writeElement. From there, calls recurse
 * down through the offering or fix, shareable entity, installable unit, selector, required or
 * included entity and expression writers. Adapter data bypasses the XMLWriter and is written
 * straight to out, so out must be the stream that the XMLWriter wraps, and the XMLWriter is
 * flushed first. Mode bits set by setMode change the prolog and the form of the adapter data.
 */
package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IIncludedSuFragment;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnitContainer;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.ISelectionExpressionContainer;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.IncludedShareableEntitySelector;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.MetaInfo;
import com.ibm.cic.common.core.utils.XMLWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Writes model objects as the metadata XML that CICParser reads.
 */
public class CICWriter implements IXMLConstants {

	/** Mode bit: no XML declaration and no metadata processing instruction. */
	public static final int MODE_NO_PROCESSING_INSTRUCTIONS = 1;
	/** Mode bit: adapter data written with everything the inconsistent IU check compares. */
	public static final int MODE_INCONSISTENT_IU_CHECK = 8;

	/**
	 * Orders included shareable entities by id, then version.
	 */
	public static final Comparator ISE_COMPARATOR = new Comparator() {
		// Ids decide first, and versions only break a tie when both are non-null, so id "a" with a
		// null version and id "a" with version 1.0 compare as 0.
		public int compare(Object o1, Object o2) {
			IIncludedShareableEntity ise1 = (IIncludedShareableEntity) o1;
			IIncludedShareableEntity ise2 = (IIncludedShareableEntity) o2;
			int result = ise1.getIdentity().getId().compareTo(ise2.getIdentity().getId());
			// With a null version on either side, entities with equal ids stay equal, whatever the
			// other version is.
			if (result == 0 && ise1.getVersion() != null && ise2.getVersion() != null)
				result = ise1.getVersion().compareTo(ise2.getVersion());
			return result;
		}
	};

	/**
	 * A bit set of the MODE_ constants; the default of zero gives a prolog with the processing
	 * instruction and adapter data in its normal form.
	 */
	private int mode;
	/**
	 * The raw stream of the current write; writeInstallableUnit writes adapter data to it
	 * directly, so it is set before writeElement runs and is replaced by each later call.
	 */
	private OutputStream out;

	/**
	 * Replaces the whole mask rather than adding bits: setMode(MODE_NO_PROCESSING_INSTRUCTIONS |
	 * MODE_INCONSISTENT_IU_CHECK), that is 9, turns on both.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void writeOffering(IOffering offering, File outputFile) throws IOException {
		write(offering, outputFile);
	}

	public void writeOffering(IOffering offering, OutputStream output) throws IOException {
		write(offering, output);
	}

	public void writeFix(IFix fix, File outputFile) throws IOException {
		write(fix, outputFile);
	}

	public void writeFix(IFix fix, OutputStream output) throws IOException {
		write(fix, output);
	}

	public void write(IContent unit, File outputFile) throws IOException {
		// FileOutputStream truncates an existing file; the finally block closes it even when
		// writing throws.
		OutputStream output = new FileOutputStream(outputFile);
		try {
			write(unit, output);
		} finally {
			output.close();
		}
	}

	/**
	 * Writes the unit as a document; the stream is flushed, not closed.
	 */
	public void write(IContent unit, OutputStream output) throws IOException {
		XMLWriter writer;
		// Bit 1 set gives an XMLWriter built with false, which writes no prolog; otherwise the
		// processing instruction carries the formatted metadata version.
		if ((mode & MODE_NO_PROCESSING_INSTRUCTIONS) != 0) {
			writer = new XMLWriter(output, false);
		} else {
			writer = new XMLWriter(output, new XMLWriter.ProcessingInstruction(METADATA_PI, MetaInfo
					.formatVersion(MetaInfo.METADATA_VERSION)));
		}
		// Must come before writeElement, because adapter data is written to this stream and not
		// through the XMLWriter.
		out = output;
		writeElement(writer, unit);
		// Flushes the buffered XML so that all of it reaches the stream; closing the stream is
		// left to the caller.
		writer.flush();
	}

	public void writeAnyContent(IContent content, OutputStream output) {
		try {
			write(content, output);
		} catch (IOException e) {
			// The unchecked exception carries only the message of the IOException, so callers need
			// no throws clause.
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * @return the XML of a content, included entity, required entity, selector or expression, without the
	 *         document prolog
	 */
	public static String toXML(CICWriter writer, Object element) {
		// The capacity of 256 is only a starting size. Pointing out at the buffer makes the
		// adapter data of installable units land inside the returned string, and out keeps this
		// buffer after the call returns.
		ByteArrayOutputStream output = new ByteArrayOutputStream(256);
		XMLWriter xmlWriter = new XMLWriter(output, false);
		writer.out = output;
		writer.writeElement(xmlWriter, element);
		xmlWriter.flush();
		return Encodings.UTF8.toString(output);
	}

	public static String toXMLIncludedSelectors(CICWriter writer, IIncludedShareableEntity ise) {
		ByteArrayOutputStream output = new ByteArrayOutputStream(256);
		XMLWriter xmlWriter = new XMLWriter(output, false);
		// Writes only the includedSelector elements, with no enclosing element; out is not set
		// because selectors write no adapter data.
		for (Iterator it = ise.getIncludedShareableEntitySelectors().iterator(); it.hasNext();)
			writer.writeIncludedSelector(xmlWriter, (IncludedShareableEntitySelector) it.next());
		xmlWriter.flush();
		return Encodings.UTF8.toString(output);
	}

	private void writeElement(XMLWriter writer, Object element) {
		// The order of the tests decides which writer an object that matches several interfaces
		// gets. Anything unmatched, including null, fails with its String.valueOf text, for
		// example "null".
		if (element instanceof IOfferingOrFix)
			writeOfferingOrFix(writer, (IOfferingOrFix) element);
		else if (element instanceof IShareableEntity)
			writeShareableEntity(writer, (IShareableEntity) element);
		else if (element instanceof IInstallableUnit)
			writeInstallableUnit(writer, (IInstallableUnit) element);
		else if (element instanceof IIncludedShareableEntity)
			writeIncludedShareableEntity(writer, (IIncludedShareableEntity) element);
		else if (element instanceof IRequiredShareableEntity)
			writeRequiredShareableEntity(writer, (IRequiredShareableEntity) element);
		else if (element instanceof IContentSelector)
			writeSelector(writer, (IContentSelector) element);
		else if (element instanceof ISelectionExpression)
			writeExpression(writer, (ISelectionExpression) element);
		else
			throw new IllegalArgumentException(String.valueOf(element));
	}

	private void writeOfferingOrFix(XMLWriter writer, IOfferingOrFix oof) {
		// The same method serves both kinds; only a fix adds the two attributes that name the
		// offering it belongs to.
		String name = oof instanceof IFix ? FIX : OFFERING;
		writer.start(name);
		writeIdAndVersion(writer, oof);
		writer.attribute(ATTR_ASSEMBLY_ID, oof.getAssemblyId());
		writer.attribute(ATTR_ASSEMBLY_VERSION, oof.getAssemblyVersion());
		if (oof instanceof IFix) {
			writer.attribute(ATTR_OFFERING_ID, ((IFix) oof).getOfferingId());
			writer.attribute(ATTR_OFFERING_VERSION, ((IFix) oof).getOfferingVersion());
		}
		// Every attribute is written before this first child; after it come the feature group, the
		// properties and the installable units, in that order.
		writeInformation(writer, oof.getInformation());
		if (oof instanceof IOffering && ((IOffering) oof).getFeatureGroup() != null)
			writeFeatureBase(writer, ((IOffering) oof).getFeatureGroup());
		writer.write(oof.getProperties());
		writeInstallableUnits(writer, oof);
		writer.end(name);
	}

	private void writeShareableEntity(XMLWriter writer, IShareableEntity se) {
		// Assemblies and shareable units share this layout; only the element name and the count
		// attribute differ.
		String name = se instanceof IAssembly ? ASSEMBLY : SHAREABLE_UNIT;
		writer.start(name);
		writeIdAndVersion(writer, se);
		// The count attribute is written only for a non-empty child list: an assembly with 3
		// children gets a seCount of "3", and any other entity gets an iuCount.
		if (se.hasChildren() && !se.getChildren().isEmpty())
			writer.attribute(se instanceof IAssembly ? ATTR_SE_COUNT : ATTR_IU_COUNT, String.valueOf(se.getChildren().size()));
		writeInformation(writer, se.getInformation());
		for (Iterator it = se.getSelectors().iterator(); it.hasNext();)
			writeSelector(writer, (IContentSelector) it.next());
		// A shareable unit writes its installable units. Any other entity writes its included
		// entities and its included SU fragments, and child types other than these two are
		// skipped.
		if (se instanceof IShareableUnit) {
			writeInstallableUnits(writer, (IShareableUnit) se);
		} else {
			for (Iterator it = se.getChildren().iterator(); it.hasNext();) {
				Object child = it.next();
				if (child instanceof IIncludedShareableEntity)
					writeIncludedShareableEntity(writer, (IIncludedShareableEntity) child);
				else if (child instanceof IIncludedSuFragment) {
					// A fragment is written with nothing but its id and version.
					writer.start(INCLUDED_SU_FRAGMENT);
					writer.attribute(ATTR_ID, ((IIncludedSuFragment) child).getIdentity());
					writer.attribute(ATTR_VERSION, ((IIncludedSuFragment) child).getVersion());
					writer.end(INCLUDED_SU_FRAGMENT);
				}
			}
		}
		writer.end(name);
	}

	private void writeInstallableUnits(XMLWriter writer, IInstallableUnitContainer container) {
		// A container that reports no installable units writes nothing, and getInstallableUnits is
		// not called.
		if (!container.hasInstallableUnits())
			return;
		for (Iterator it = container.getInstallableUnits().iterator(); it.hasNext();)
			writeInstallableUnit(writer, (IInstallableUnit) it.next());
	}

	private void writeInstallableUnit(XMLWriter writer, IInstallableUnit iu) {
		writer.start(INSTALLABLE_UNIT);
		writeIdAndVersion(writer, iu);
		// The update range follows the adapter id. Then come the information, the selection
		// expression, the properties and the adapter data, in that order.
		writer.attribute(ATTR_ADAPTER_ID, iu.getAdapterId());
		writer.attribute(ATTR_UPDATE_RANGE, iu.getUpdateRange());
		writeInformation(writer, iu.getInformation());
		writeExpression(writer, iu.getExpression());
		writer.write(iu.getProperties());
		if (iu.getAdapterData() != null) {
			writer.start(ADAPTER_SPECIFIC_DATA);
			// The flag given to toXML is true only while the MODE_INCONSISTENT_IU_CHECK bit is
			// set.
			String data = iu.getAdapterData().toXML((mode & MODE_INCONSISTENT_IU_CHECK) != 0);
			if (data != null && data.length() > 0) {
				// the adapter data is XML already: it goes to the stream as it is
				writer.cdata(""); //$NON-NLS-1$
				writer.flush();
				try {
					// A newline goes before the data, and the whole is encoded as UTF-8 bytes.
					out.write(('\n' + data).getBytes("UTF-8")); //$NON-NLS-1$
				} catch (IOException e) {
					throw new IllegalStateException(e.getMessage());
				}
			}
			writer.end(ADAPTER_SPECIFIC_DATA);
		}
		writer.end(INSTALLABLE_UNIT);
	}

	private void writeSelector(XMLWriter writer, IContentSelector selector) {
		writer.start(SELECTOR);
		writer.attribute(ATTR_ID, selector.getIdentity());
		// The third argument is the default value that is handed to the XMLWriter along with the
		// flag.
		writer.attribute(ATTR_PRIVATE, selector.isPrivate(), false);
		writeInformation(writer, selector.getInformation());
		if (selector instanceof ISelectionExpressionContainer)
			writeExpression(writer, ((ISelectionExpressionContainer) selector).getExpression());
		// Each internal selection is written as an element that carries only the id of the
		// selector it refers to.
		for (Iterator it = selector.getInternalSelections().iterator(); it.hasNext();) {
			writer.start(INTERNAL_SELECTION);
			writer.attribute(ATTR_SELECTOR_ID, ((IContentSelector) it.next()).getIdentity());
			writer.end(INTERNAL_SELECTION);
		}
		for (Iterator it = selector.getRequiredShareableEntities().iterator(); it.hasNext();)
			writeRequiredShareableEntity(writer, (IRequiredShareableEntity) it.next());
		writer.end(SELECTOR);
	}

	private void writeRequiredShareableEntity(XMLWriter writer, IRequiredShareableEntity rse) {
		writer.start(REQUIRED_SHAREABLE_ENTITY);
		writer.attribute(ATTR_SHAREABLE_ID, rse.getShareableId());
		writer.attribute(ATTR_TOLERANCE, rse.getTolerance());
		// The install context flag is passed with false as its default, like the private flag of a
		// selector.
		writer.attribute(ATTR_INSTALL_CONTEXT, rse.requiresInstallationContext(), false);
		// Required selector elements are written only when the entity reports that it has selector
		// ids.
		if (rse.hasSelectorIds()) {
			for (Iterator it = rse.getSelectorIds().iterator(); it.hasNext();) {
				writer.start(REQUIRED_SELECTOR);
				writer.attribute(ATTR_SELECTOR_ID, (IIdentity) it.next());
				writer.end(REQUIRED_SELECTOR);
			}
		}
		writer.end(REQUIRED_SHAREABLE_ENTITY);
	}

	private void writeIncludedShareableEntity(XMLWriter writer, IIncludedShareableEntity ise) {
		writer.start(INCLUDED_SHAREABLE_ENTITY);
		writer.attribute(ATTR_ID, ise.getIdentity());
		writer.attribute(ATTR_VERSION, ise.getVersion());
		writer.attribute(ATTR_TOLERANCE, ise.getTolerance());
		// Each selector is written with its own expression, the same form that
		// toXMLIncludedSelectors produces on its own.
		for (Iterator it = ise.getIncludedShareableEntitySelectors().iterator(); it.hasNext();)
			writeIncludedSelector(writer, (IncludedShareableEntitySelector) it.next());
		writer.end(INCLUDED_SHAREABLE_ENTITY);
	}

	private void writeIncludedSelector(XMLWriter writer, IncludedShareableEntitySelector selector) {
		writer.start(INCLUDED_SELECTOR);
		writer.attribute(ATTR_SELECTOR_ID, selector.getSelectorId());
		writeExpression(writer, selector.getExpression());
		writer.end(INCLUDED_SELECTOR);
	}

	private void writeFeatureBase(XMLWriter writer, IFeatureBase featureBase) {
		// Recursive: a group writes its own attributes and then each child feature or group in
		// turn.
		String name = featureBase instanceof IFeatureGroup ? FEATURE_GROUP : FEATURE;
		writer.start(name);
		if (featureBase instanceof IFeature) {
			IFeature feature = (IFeature) featureBase;
			writer.attribute(ATTR_ID, feature.getIdentity());
			// The selection id is written only when it is set and differs from the feature's own
			// identity, so a feature whose selector id equals its id gets an id attribute alone.
			if (feature.getSelectorIdentity() != null && !feature.getSelectorIdentity().equals(feature.getIdentity()))
				writer.attribute(ATTR_SELECTION_ID, feature.getSelectorIdentity());
		} else if (featureBase instanceof FeatureGroup) {
			writer.attribute(ATTR_ID, ((FeatureGroup) featureBase).getIdentity());
		}
		writer.attribute(ATTR_KIND, featureBase.getKind());
		if (featureBase instanceof IFeatureGroup)
			writer.attribute(ATTR_MUTUALLY_EXCLUSIVE, ((IFeatureGroup) featureBase).hasMutuallyExclusiveChildren(), false);
		writeInformation(writer, featureBase.getInformation());
		if (featureBase instanceof AbstractFeatureBase) {
			AbstractFeatureBase base = (AbstractFeatureBase) featureBase;
			// The kind expression is written bare. The applicability expression is wrapped in an
			// APPLICABILITY element, which is written only when that expression exists.
			writeExpression(writer, base.getKindExpression());
			if (base.getExpression() != null) {
				writer.start(APPLICABILITY);
				writeExpression(writer, base.getExpression());
				writer.end(APPLICABILITY);
			}
		}
		if (featureBase instanceof IFeatureGroup) {
			for (Iterator it = ((IFeatureGroup) featureBase).getChildren().iterator(); it.hasNext();)
				writeFeatureBase(writer, (IFeatureBase) it.next());
		}
		writer.end(name);
	}

	/**
	 * A single selectedBy is written as it is; an operator goes inside selectedByExpression.
	 */
	private void writeExpression(XMLWriter writer, ISelectionExpression expression) {
		// A null expression, or one that is not a SelectionExpression, writes nothing, so callers
		// can pass possibly null expressions without checking.
		if (!(expression instanceof SelectionExpression))
			return;
		SelectionExpression expr = (SelectionExpression) expression;
		if (expr.isStandalone()) {
			expr.write(writer);
		} else {
			writer.start(SELECTED_BY_EXPRESSION);
			expr.write(writer);
			writer.end(SELECTED_BY_EXPRESSION);
		}
	}

	private void writeInformation(XMLWriter writer, Information info) {
		// Missing information writes no element; the description key is written as character data,
		// not as an attribute.
		if (info == null)
			return;
		writer.start(INFORMATION);
		writer.attribute(ATTR_NAME, info.getNameKey());
		writer.attribute(ATTR_VERSION, info.getVersionKey());
		writer.attribute(ATTR_PROVIDER, info.getProviderKey());
		writer.cdata(info.getDescriptionKey());
		writer.end(INFORMATION);
	}

	private void writeIdAndVersion(XMLWriter writer, IContent content) {
		// Identity and version are written as attributes, so this must run before any child
		// element of the current element.
		writer.attribute(ATTR_ID, content.getIdentity());
		writer.attribute(ATTR_VERSION, content.getVersion());
	}
}
