package com.ibm.ims.dli;

import com.ibm.ims.dli.types.ArrayConverter;
import com.ibm.ims.dli.types.ByteBufferConverter;
import com.ibm.ims.dli.types.UShortConverter;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the IO area and field metadata of a retrieved path. Values set on it are collected and
 * only written into the IO area by flushIOArea.
 */
public class PathImpl implements Path, Cloneable {
	private class FieldEntryAndSegName {
		FieldEntry fieldEntry;
		String segName;
	}
	/**
	 * Used only to render case IDs in error messages.
	 */
	private static final Charset EBCDIC = Charset.forName("CP1047");
	protected int pathType = 0;
	private DLIWarning dliWarning = null;
	byte[] ioarea;

	private boolean isVariableLength = false;
	private TreeMap<Integer, SegmentEntry> segments = new TreeMap<Integer, SegmentEntry>();
	/**
	 * Keys are "SEGMENT.FIELD", looked up with both names uppercased by the getters and setters
	 * here.
	 */
	protected Hashtable<String, FieldEntry> recordFields = new Hashtable<String, FieldEntry>();

	// modifiedFields is a mapping of an offset of a field in a segment to
	// its length from the beginning of IO Area
	private TreeMap<Integer, Integer> modifiedFields;
	private boolean lastColumnNull;

	// modifiedFieldsInPath maintains all the fields in a path that are modified
	// along with their corresponding offsets, BaseField, names and the
	// corresponding segment entry. This is used subsequently to flush the IO Area.
	protected ModifiedFieldsInPath modifiedFieldsInPath = new ModifiedFieldsInPath();
	private boolean hasModifiedFields = false;

	private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.dli");

	/**
	 * Flushes the data in the IO area with the data in the modified data structure
	 *
	 * @param path
	 * @throws DLIException
	 */
	public void flushIOArea(PathImpl path) throws DLIException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "flushIOArea(PathImpl)"
					+ ", Modified fields=" + this.hasModifiedFields);
		}

		// Checks this path's flag but reads the pending values of the path argument.
		if (this.hasModifiedFields) {
			ArrayList<String> fieldNames = path.modifiedFieldsInPath.getFieldArray();
			Iterator<String> iter = fieldNames.iterator();
			try {
				// iterate over the fieldNames
				while (iter.hasNext()) {
					String modifiedFieldName = iter.next();
					Integer offset = path.modifiedFieldsInPath
							.getFieldOffset(modifiedFieldName);
					BaseField baseField = path.modifiedFieldsInPath
							.getField(modifiedFieldName);
					SegmentEntry segmentEntry = path.modifiedFieldsInPath
							.getSegment(modifiedFieldName);
					Object value = path.modifiedFieldsInPath
							.getFieldValue(modifiedFieldName);
					String fieldName = path.modifiedFieldsInPath
							.getFieldName(modifiedFieldName);
					String segmentName = segmentEntry.segment.getIMSName();
					// For a field mapped under several cases, the offset and length recorded at
					// set time may not apply. The case chosen by the control field's value decides
					// the real offset and length, so they are worked out again here.
					if (path.modifiedFieldsInPath.getDuplicateFieldToMapReference()
							.containsKey(fieldName)) {
						DBMapImpl map = path.modifiedFieldsInPath
								.getDuplicateFieldsMap(fieldName);
						String controlSegmentName = null;
						if (map.getDuplicateFieldNameToControlSegmentName()
								.containsKey(fieldName)) {
							controlSegmentName = map.getControlSegmentName();
						}
						ByteBuffer controlValueWrapper = null;
						BaseField controlField = map.getControlField().getBaseField();
						String controlFieldName = map.getControlField().getBaseField().getName();
						String concatControlFieldName = segmentEntry.segment.getName() + "."
								+ controlFieldName;
						String caseName = null;
						int controlFieldLength = map.getControlField().getBaseField().getLength();
						int controlFieldOffset = map.getControlField().offset;
						byte[] controlValue = new byte[controlFieldLength];
						// Where the control value comes from depends on pathType. For 10 it comes
						// from key feedback, an SSA, a pending control value or the current IO
						// area. For 20 and 30 it comes from an SSA or a pending value, and falls
						// back to an SSA named after this field's own segment.
						switch (path.pathType) {
							case 10:
								if (controlSegmentName != null) {
									if (path.getKeyFeedBackPath() != null) {
										System.arraycopy(path.getKeyFeedBackPath().getIOArea(),
												map.getControlFieldOffsetIntoKeyFeedback(),
												controlValue, 0, controlFieldLength);
										controlValueWrapper = ByteBuffer.wrap(controlValue);
									} else {
										controlValueWrapper = getControlSegmentControlValueInSSA(
												controlSegmentName, controlFieldName, path, map);
									}
								} else {
									if (path.modifiedFieldsInPath
											.getFieldValue(concatControlFieldName) != null) {
										controlValueWrapper = getControlValueInPath(path, map,
												controlFieldName, controlField,
												concatControlFieldName, controlSegmentName);
									} else {
										System.arraycopy(path.getIOArea(), controlFieldOffset,
												controlValue, 0, controlFieldLength);
										controlValueWrapper = ByteBuffer.wrap(controlValue);
									}
								}
								break;
							case 20:
							case 30:
								if (controlSegmentName != null) {
									controlValueWrapper = getControlSegmentControlValueInSSA(
											controlSegmentName, controlFieldName, path, map);
								} else {
									if (path.modifiedFieldsInPath
											.getFieldValue(concatControlFieldName) != null) {
										controlValueWrapper = getControlValueInPath(path, map,
												controlFieldName, controlField,
												concatControlFieldName, controlSegmentName);
									}
								}
								if (controlValueWrapper == null && controlSegmentName == null) {
									controlSegmentName = segmentEntry.getSegment().getName();
									controlValueWrapper = getControlSegmentControlValueInSSA(
											controlSegmentName, controlFieldName, path, map);
								}
								break;
						}
						// A missing control value, or one that is no known case ID, stops the
						// flush. The valid case IDs are decoded as CP1047 for the message, and
						// pathType 30 gets the insert wording while the others get the update
						// wording.
						if (controlValueWrapper == null || !map.getCaseIDToCaseNameReference()
								.containsKey(controlValueWrapper)) {
							Iterator<String> caseNames = map.getCaseIDToCaseNameReference()
									.values().iterator();
							ArrayList<String> validCaseValuesList = new ArrayList<String>();
							while (caseNames.hasNext()) {
								String caseNameKey = caseNames.next();
								if (map.getCaseNameToFieldNameReference()
										.contains(fieldName)) {
									String validCase = new String(
											((ByteBuffer) map.getCaseNameToCaseIDReference()
													.get(caseNameKey)).array(),
											EBCDIC);
									validCaseValuesList.add(validCase);
								}
							}
							String validCaseValues = validCaseValuesList.toString();
							Object[] inserts = new Object[] { fieldName, segmentName,
									map.getControlField().getBaseField().getName(),
									validCaseValues, null };
							if (path.pathType == 30) {
								throw new DLIException(
										DLIErrorMessages.getIMSBundle().getString(
												"DBMAP_DUPLICATE_INVALID_INSERT",
												inserts));
							} else {
								throw new DLIException(
										DLIErrorMessages.getIMSBundle().getString(
												"DBMAP_DUPLICATE_INVALID_UPDATE",
												inserts));
							}
						}
						caseName = (String) map.getCaseIDToCaseNameReference().get(controlValueWrapper);
						// Get offset and length for field from the selected case
						FieldEntry mappedField = (FieldEntry) ((Hashtable) map.getCaseNameToCaseReference()
								.get(caseName)).get(fieldName);
						int updatedLength = mappedField.getBaseField().getLength();
						int updatedOffset = mappedField.getOffset();
						// Re-keys the dirty range to the selected case, so the range recorded for
						// writing matches where the bytes actually land.
						try {
							if (offset != updatedOffset) {
								modifiedFields.remove(offset);
								if (baseField.getLength() != updatedLength) {
									modifiedFields.put(updatedOffset, updatedLength);
								} else {
									modifiedFields.put(updatedOffset, baseField.getLength());
								}
							} else if (baseField.getLength() != updatedLength) {
								modifiedFields.remove(offset);
								modifiedFields.put(offset, updatedLength);
							}
							// From here on, the write uses the case's offset and field definition,
							// not the ones recorded at set time.
							offset = updatedOffset;
							baseField = mappedField.getBaseField();
						} catch (Exception e) {
							Object[] inserts = new Object[] { fieldName, segmentName,
									e.toString() };
							FieldConversionException fce = new FieldConversionException(
									DLIErrorMessages.getIMSBundle()
											.getString("FIELD_CONVERSION", inserts),
									e);
							throw fce;
						}
					}
					if (value instanceof DBArrayImpl) {
						ArrayConverter arrayConverter = (ArrayConverter) baseField
								.getTypeConverter();
						// A dynamic array needs its count field set in the same batch, under the
						// key "SEGMENT.DEPENDSON". The count must lie between minOccurs and
						// maxOccurs and equal the array's element count.
						if (arrayConverter.isDynamicArray()) {
							String dependsOnName = arrayConverter.getDependsOn();
							int maxOccurs = arrayConverter.getMaxOccurs();
							int minOccurs = arrayConverter.getMinOccurs();
							Integer numOfOccurs = (Integer) path.modifiedFieldsInPath
									.getFieldValue(
											segmentEntry.segment.getName() + "."
													+ dependsOnName);
							if (numOfOccurs == null) {
								Object[] inserts = new Object[] { fieldName,
										dependsOnName };
								throw new DLIException(
										DLIErrorMessages.getIMSBundle().getString(
												"DBARRAY_DYNAMIC_DEPENDSON_NONEXIST",
												inserts));

							}
							if (numOfOccurs.intValue() > maxOccurs) {
								Object[] inserts = new Object[] { fieldName, numOfOccurs,
										dependsOnName, maxOccurs };
								throw new DLIException(
										DLIErrorMessages.getIMSBundle().getString(
												"DBARRAY_DYNAMIC_DEPENDSON_EXCEEDS_MAX",
												inserts));
							}
							if (numOfOccurs.intValue() < minOccurs) {
								Object[] inserts = new Object[] { fieldName, numOfOccurs,
										dependsOnName, minOccurs };
								throw new DLIException(
										DLIErrorMessages.getIMSBundle().getString(
												"DBARRAY_DYNAMIC_DEPENDSON_LESSTHAN_MIN",
												inserts));
							}
							if (numOfOccurs
									.intValue() != ((DBArrayImpl) value).getNumberOfElements()) {
								Object[] inserts = new Object[] { fieldName, dependsOnName,
										numOfOccurs,
										((DBArrayImpl) value).getNumberOfElements() };
								throw new DLIException(
										DLIErrorMessages.getIMSBundle().getString(
												"DBARRAY_DYNAMIC_NUMOFELEMENTS_NOTEQUAL_ODO",
												inserts));
							}
							// Sizes the array's buffer to count times element length. For example,
							// 3 occurrences of 4-byte elements give 12 bytes, and a longer copy is
							// zero-padded.
							byte[] tempIO = ((DBArrayImpl) value).getIoArea();
							((DBArrayImpl) value).setIoArea(Arrays.copyOf(tempIO,
									numOfOccurs.intValue()
											* arrayConverter.getElementLength()));
							arrayConverter.setODOValue(numOfOccurs);
						}
						// In a variable-length segment, the LL field counts as supplied only when
						// offset 0 is among the modified ranges.
						if (path.isVariableLength) {
							boolean llFieldSupplied = false;
							if (path.modifiedFields.containsKey(Integer.valueOf(0))) {
								llFieldSupplied = true;
							}
							int arraySize = arrayConverter.getElementLength()
									* ((DBArrayImpl) value).getNumberOfElements();
							boolean userManagedLLField = this.getSSAList().getPCB()
									.getPSB().getIMSConnectionSpec().getLLField();
							if (arrayConverter.isDynamicArray()) {
								if (!llFieldSupplied && userManagedLLField) {
									throw new DLIException(DLIErrorMessages
											.getIMSBundle().getString(
													"TRUE_DYNAMICARRAY_NO_LL"));
								}
								// The array must end within the LL value. For example, offset 10
								// plus 12 bytes ends at 22, so the LL must be at least 22.
								if (llFieldSupplied) {
									short llValue = 0;
									String llFieldName = segmentEntry.segment
											.getLLField().getBaseField().getName();
									try {
										// A pending LL value that is missing, or is not a Short,
										// fails the unboxing or the cast and is reported as
										// FIELD_CONVERSION_LL_PATH.
										llValue = (Short) this.modifiedFieldsInPath
												.getFieldValue(segmentEntry
														.getSegment().getName()
														+ "." + llFieldName);
									} catch (Exception e) {
										Object[] inserts = new Object[] { llFieldName,
												e.toString() };
										FieldConversionException fce = new FieldConversionException(
												DLIErrorMessages.getIMSBundle().getString(
														"FIELD_CONVERSION_LL_PATH",
														inserts),
												e);
										throw fce;
									}
									int fieldEndingOffset = offset.intValue() + arraySize;
									if (fieldEndingOffset > llValue) {
										throw new DLIException(
												DLIErrorMessages.getIMSBundle().getString(
														"TRUE_DYNAMICARRAY_BADLL_FOR_ODO"));
									}
								}
							}

							// When the user manages LL and the element count differs from the
							// count read, the LL field has to be supplied too.
							if ((((DBArrayImpl) value).getNumberOfElements() != ((DBArrayImpl) value)
									.getNumberOfElementsOnRead())
									&& userManagedLLField
									&& !llFieldSupplied) {
								throw new DLIException(DLIErrorMessages.getIMSBundle()
										.getString("DYNAMICARRAY_NO_LL"));
							}
						}
					}
					try {
						// Hidden DBMD fields carry a raw ByteBuffer value.
						if (baseField.isHiddenFieldDBMD == true) {
							ByteBufferConverter btc = (ByteBufferConverter) baseField
									.getTypeConverter();
							ByteBuffer buffer = (ByteBuffer) value;
							// variable-length field
							if (btc.isVariable()) {
								// A direct buffer is copied out from position 0. A heap buffer's
								// backing array is used as it is.
								int capacity = buffer.capacity();
								byte[] valueAsBytes = new byte[capacity];
								if (buffer.isDirect()) {
									buffer.position(0);
									buffer.get(valueAsBytes, 0, capacity);
								} else {
									valueAsBytes = buffer.array();
								}

								// The first 2 bytes are read as unsigned, so lengths from 32768 to
								// 65535 stay positive.
								int llValue = 0;
								try {
									// convert the ll field into integer (to support
									// byte
									// buffers > 32k)
									UShortConverter llTypeConverter = new UShortConverter();
									llValue = ((Integer) llTypeConverter
											.readObject(valueAsBytes, 0, 2, Integer.class,
													null)).intValue();

								} catch (Exception e) {
									Object[] inserts = new Object[] { fieldName,
											segmentName, e.toString() };
									FieldConversionException fce = new FieldConversionException(
											DLIErrorMessages.getIMSBundle().getString(
													"FIELD_CONVERSION_LL", inserts),
											e);
									throw fce;
								}
								// The LL value may not claim more bytes than the buffer holds.
								if (llValue > buffer.capacity()) {
									Object[] inserts = new Object[] { buffer.capacity(),
											llValue };
									throw new DLIException(
											DLIErrorMessages.getIMSBundle().getString(
													"BUFFER_UNDERFLOW_ERROR_VARIABLE",
													inserts));
								}

								// there may be a previous modifiedField so remove
								// it
								modifiedFields.remove(Integer.valueOf(0));
								modifiedFields.put(0, llValue);
							}

							// Applies to fixed and variable fields alike: the buffer may not be
							// larger than the field's defined length.
							if (buffer.capacity() > baseField.getLength()) {
								Object[] inserts = new Object[] { buffer.capacity(),
										baseField.getLength() };
								throw new DLIException(
										DLIErrorMessages.getIMSBundle().getString(
												"BUFFER_OVERFLOW_ERROR_WRITE",
												inserts));
							}

						}
						// Every failure above, including the DLIExceptions for a bad LL or an
						// oversized buffer, is caught below and rethrown as a
						// FieldConversionException with the FIELD_CONVERSION message.
						baseField.writeObject(path.ioarea, offset, value, null);
					} catch (Exception e) {
						Object[] inserts = new Object[] { fieldName, segmentName,
								e.toString() };
						FieldConversionException fce = new FieldConversionException(
								DLIErrorMessages.getIMSBundle()
										.getString("FIELD_CONVERSION", inserts),
								e);
						throw fce;
					}

				}
			} finally {
				// Runs even when a field fails, so one bad value discards every pending value of
				// the path. The offsets already recorded in modifiedFields are left as they are.
				this.modifiedFieldsInPath = new ModifiedFieldsInPath();
				this.hasModifiedFields = false;
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "flushIOArea(PathImpl)");
		}
	}

	/**
	 * Writing a name again overwrites its value, offset and segment but keeps its first position,
	 * so the flush follows first-set order and the last value wins.
	 */
	private void addModifiedFields(String modifiedFieldName, BaseField baseField,
			Object value, Integer totalOffset, SegmentEntry segmentEntry,
			String fieldName) {
		if (!this.modifiedFieldsInPath.getFieldArray().contains(modifiedFieldName)) {
			this.modifiedFieldsInPath.setFieldsArray(modifiedFieldName);
		}
		this.modifiedFieldsInPath.setField(modifiedFieldName, baseField);
		this.modifiedFieldsInPath.setFieldOffsets(modifiedFieldName, totalOffset);
		this.modifiedFieldsInPath.setFieldValue(modifiedFieldName, value);
		this.modifiedFieldsInPath.setSegment(modifiedFieldName, segmentEntry);
		this.modifiedFieldsInPath.setFieldName(modifiedFieldName, fieldName);
		this.hasModifiedFields = true;
	}

	/**
	 * Adds the warning message to the list of warnings.
	 *
	 * @param message
	 */
	public void addWarning(String message) {
		// The first warning becomes the head, and later ones are passed to the head's
		// setNextWarning.
		if (dliWarning == null) {
			dliWarning = new DLIWarning(message);
		} else {
			dliWarning.setNextWarning(new DLIWarning(message));
		}
	}

	@Override
	public void clearWarnings() {
		dliWarning = null;
	}

	@Override
	public DLIWarning getWarnings() {
		return dliWarning;
	}

	/**
	 * Returns the data in a field at a given segment as a Boolean. The Boolean value
	 * is initialized to false in case the field value is null
	 *
	 * @param segmentName the name of the segment
	 * @param fieldName the name of the field specified in the segment
	 * @return value of the field as a Boolean
	 * @throws SegmentNotFoundException
	 * @throws FieldNotFoundException
	 * @throws FieldConversionException
	 */
	@Override
	public boolean getBoolean(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException,
			FieldConversionException {
		return this.getBoolean(segmentName, fieldName, true);
	}

	/**
	 * Both names are uppercased unless callToUpper is false.
	 */
	public boolean getBoolean(String segmentName, String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException,
			FieldConversionException {
		boolean value = false;

		if (callToUpper) {
			segmentName = segmentName.toUpperCase();
			fieldName = fieldName.toUpperCase();
		}
		try {
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);

			FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
			if (fieldEntry == null) {
				handleFieldNotFound(segmentEntry, fieldName);
			}

			Boolean result = (Boolean) getValue(fieldName, segmentEntry, fieldEntry,
					Boolean.class);
			// A null field reads as false and sets lastColumnNull. The single-name overload does
			// not set lastColumnNull.
			if (result == null) {
				value = false;
				lastColumnNull = true;
			} else {
				value = result.booleanValue();
			}
			return value;
		} catch (Exception e) {
			Object[] inserts = new Object[] { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION",
							inserts),
					e);
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(),
						"getBoolean(String, String)", fce);
			}
			throw fce;
		}
	}

	/**
	 * Returns the data in a field as a Boolean. The Boolean value is initialised to
	 * false in case the field value is null
	 *
	 * @param fieldName the name of the field specified in the segment
	 * @return value of the field as a Boolean
	 * @throws SegmentNotFoundException
	 * @throws FieldNotFoundException
	 * @throws FieldConversionException
	 * @throws FieldAmbiguityException
	 */
	@Override
	public boolean getBoolean(String fieldName) throws SegmentNotFoundException,
			FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		return this.getBoolean(fieldName, true);
	}

	public boolean getBoolean(String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException,
			FieldAmbiguityException, FieldConversionException {
		boolean value = false;
		FieldEntry fieldEntry = null;
		String segmentName = null;
		if (callToUpper) {
			fieldName = fieldName.toUpperCase();
		}
		try {

			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			Boolean result = (Boolean) getValue(fieldName, segmentEntry, fieldEntry,
					Boolean.class);
			if (result == null) {
				value = false;
			} else {
				value = result.booleanValue();
			}
			return value;
		} catch (Exception e) {
			FieldConversionException fce = null;
			if (segmentName != null) {
				Object[] inserts = new Object[] { fieldName, segmentName, e.toString() };
				fce = new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION",
								inserts),
						e);
			} else {
				// The segment could not be resolved from the name alone. If a segment holds a
				// secondary index field of this name, the field is reported as not retrievable,
				// not as missing.
				Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
				boolean found = false;
				SegmentEntry segEntry = null;
				while (segEntryIter.hasNext()) { // multiple segments and all have
													// the same field
					segEntry = segEntryIter.next();
					try {
						if (segEntry.segment.containsField(fieldName) && (segEntry.segment
								.getField(fieldName) instanceof SecondaryIndexDatabaseField)) {
							found = true;
						}
					} catch (DLIException e1) {
						// Ignore
					}
				}
				if (!found) {
					Object[] inserts = new Object[] { fieldName, e.toString() };
					fce = new FieldConversionException(DLIErrorMessages.getIMSBundle()
							.getString("FIELD_CONVERSION_NO_SEGMENT", inserts), e);
				} else {
					Object[] inserts = new Object[] { fieldName,
							segEntry.segment.getName() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle()
									.getString("INVALID_RETRIEVE_FIELD", inserts));
				}

			}
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getBoolean(String)", fce);
			}
			throw fce;
		}
	}

	@Override
	public void setBoolean(String segmentName, String fieldName, boolean value)
			throws DLIException {
		// Unlike the getters, these setters always uppercase the names.
		segmentName = segmentName.toUpperCase();
		fieldName = fieldName.toUpperCase();
		FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
		if (fieldEntry == null) {
			handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
		}

		setValue(segmentName, fieldEntry, fieldName, value);
	}

	@Override
	public void setBoolean(String fieldName, boolean value) throws DLIException {
		String segmentName = null;
		FieldEntry fieldEntry = null;
		fieldName = fieldName.toUpperCase();
		try {
			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			setValue(segmentName, fieldEntry, fieldName, value);
			return;
		} catch (FieldNotFoundException e) {
			Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
			boolean found = false;
			SegmentEntry segEntry = null;
			while (segEntryIter.hasNext()) { // multiple segments and all have the same
												// field
				segEntry = segEntryIter.next();
				if (segEntry.segment.containsField(fieldName)
						&& (segEntry.segment
								.getField(fieldName) instanceof SecondaryIndexDatabaseField)) {
					found = true;
				}
			}
			if (!found) {
				throw e;
			} else {
				Object[] inserts = new Object[] { fieldName, segEntry.segment.getName() };
				throw new FieldConversionException(
						DLIErrorMessages.getIMSBundle()
								.getString("INVALID_RETRIEVE_FIELD", inserts));
			}

		}

	}

	/**
	 * Returns the data in a field at a given segment as a Byte. Calls
	 * getter of getByte(segmentName, fieldName, true);
	 *
	 * @param segmentName the name of the segment
	 * @param fieldName the name of the field specified in the segment
	 * @return value of the field as a Byte
	 * @throws SegmentNotFoundException
	 * @throws FieldNotFoundException
	 * @throws FieldConversionException
	 */
	@Override
	public byte getByte(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException,
			FieldConversionException {
		return this.getByte(segmentName, fieldName, true);
	}


}
