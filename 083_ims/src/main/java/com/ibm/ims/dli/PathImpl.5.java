package com.ibm.ims.dli;
import com.ibm.ims.dli.types.UShortConverter;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds one path's I/O area plus the segment and field layout used to read and write it. Fields
 * are keyed as "SEGMENT.FIELD" in uppercase, and lastColumnNull reports whether the last value
 * read was null.
 */
public class PathImpl implements Path, Cloneable {

	protected SSAListImpl ssaList;

	protected int pathType = 0;

	/**
	 * Allocated lazily with recordLength bytes, and only after segment offsets have been
	 * calculated, so recordLength is current when the buffer is created.
	 */
	byte[] ioarea;

	int recordLength = 0;

	/**
	 * While true, offsets are recalculated before every read or write, because both the buffer
	 * size and the field positions depend on them.
	 */
	boolean calculateOffsets = true;

	private TreeMap<Integer, SegmentEntry> segments = new TreeMap<Integer, SegmentEntry>();

	protected Hashtable<String, FieldEntry> recordFields = new Hashtable<String, FieldEntry>();

	/**
	 * Stays null until the first read, then is built once, after flushIOArea has run on this path.
	 */
	private Hashtable<String, Integer> segmentsExistInPath = null;

	/**
	 * Maps an absolute offset in ioarea to the longest length written there. The TreeMap keeps the
	 * entries ordered by offset.
	 */
	private TreeMap<Integer, Integer> modifiedFields;

	/**
	 * Set by each getter. It is true when the value just read came back null, whether from an
	 * absent segment, a short variable-length segment, or a null conversion.
	 */
	private boolean lastColumnNull;

	private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.dli");

	private class FieldEntryAndSegName {
		FieldEntry fieldEntry;
		String segName;
	}

	/**
	 * The steps run in order: offsets, buffer allocation, flush, then segment presence. The null
	 * checks need the buffer and the presence table to exist first. A null return always comes
	 * with lastColumnNull set.
	 */
	private byte[] getUnconvertedBytes(String fieldName, SegmentEntry segmentEntry, FieldEntry fieldEntry)
			throws Exception {
		if (logger.isLoggable(Level.FINEST)) {
			Object[] parms = new Object[3];

			parms[0] = "fieldName: " + fieldName;
			parms[1] = "field offset: " + fieldEntry.getOffset();
			parms[2] = "field length: " + fieldEntry.getBaseField().getLength();
			logger.entering(this.getClass().getName(), "getBytes(String, SegmentEntry, FieldEntry)", parms);
		}

		// This must run before the allocation below, because recordLength is only valid after
		// offsets are calculated.
		if (calculateOffsets) {
			calculateSegmentOffsets();
		}

		if (ioarea == null) {
			ioarea = new byte[recordLength];
		}

		flushIOArea(this);
		if (segmentsExistInPath == null) {
			calculateSegmentsExistInIOArea();
		}

		// the segment is not present in the returned I/O area, so the column is null
		if (getAIB() != null && getAIB().getDBPCB().getStatusCode() == -14395 && getAIB().getOAUse() > 0
				&& !segmentsExistInPath.containsKey(segmentEntry.getSegment().getName())) {
			lastColumnNull = true;
			return null;
		}

		byte[] value;
		// A fixed-length segment always holds the full field, so only variable-length segments can
		// truncate it.
		if (segmentEntry.segment.isVariableLength()) {
			boolean fieldExists = true;

			UShortConverter llTypeConverter = new UShortConverter();
			// The first two bytes of the segment are read as an unsigned length (LL).
			int llValue = (Integer) llTypeConverter.readObject(ioarea, segmentEntry.recordOffset, 2, Integer.class,
					null);

			// the field ends beyond the segment's LL length
			if (llValue < fieldEntry.getOffset() + fieldEntry.getBaseField().getLength()) {
				fieldExists = false;
			}

			if (fieldExists == false) {
				lastColumnNull = true;
				value = null;
			} else {
				lastColumnNull = false;
				// The absolute position is the segment's record offset plus the field's offset
				// within the segment.
				value = (byte[]) fieldEntry.getBaseField()
						.getUnconvertedBytes(ioarea, segmentEntry.recordOffset + fieldEntry.getOffset());
			}
		} else {
			lastColumnNull = false;
			value = (byte[]) fieldEntry.getBaseField()
					.getUnconvertedBytes(ioarea, segmentEntry.recordOffset + fieldEntry.getOffset());
		}

		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(this.getClass().getName(), "getBytes(String, SegmentEntry, FieldEntry)", value);
		}
		return value;
	}

	public void setUnconvertedBytes(String segmentName, String fieldName, byte[] value)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		// Lookups are case-insensitive because recordFields keys are uppercase "SEGMENT.FIELD".
		segmentName = segmentName.toUpperCase();
		fieldName = fieldName.toUpperCase();

		// get the FieldEntry for this field
		FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);

		if (fieldEntry == null) {
			FieldNotFoundException e = new FieldNotFoundException(
					"The field '" + fieldName + "' was not found in the segment '" + segmentName + "'.");
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "setUnconvertedBytes(String, String, byte[])", e);
			}
			throw e;
		}

		setUnconvertedBytes(segmentName, fieldEntry, fieldName, value);
	}

	public void setUnconvertedBytes(String fieldName, byte[] value) throws SegmentNotFoundException,
			FieldNotFoundException, FieldAmbiguityException, FieldConversionException, DLIException {
		String segmentName = null;
		FieldEntry fieldEntry = null;
		fieldName = fieldName.toUpperCase();

		FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
		fieldEntry = feas.fieldEntry;
		segmentName = feas.segName;
		setUnconvertedBytes(segmentName, fieldEntry, fieldName, value);
	}

	/**
	 * Shared write path for both public setters. The segment is resolved first, so an unknown
	 * segment fails before the SSA list or the buffer is touched. Any failure is rethrown as
	 * FieldConversionException with the original cause.
	 */
	private void setUnconvertedBytes(String segmentName, FieldEntry fieldEntry, String fieldName, byte[] value)
			throws FieldConversionException {
		if (logger.isLoggable(Level.FINEST)) {
			Object[] parms = new Object[5]; // number of parameters in the method
			parms[0] = "segmentName: " + segmentName;
			parms[1] = "fieldName: " + fieldName;
			parms[2] = "field offset: " + fieldEntry.getOffset();
			parms[3] = "field length: " + fieldEntry.getBaseField().getLength();
			String valueHex = "";
			for (int i = 0; i < value.length; i++)
				valueHex += Integer.toHexString(value[i] & 0xff);
			parms[4] = "value: " + valueHex;
			logger.entering(this.getClass().getName(),
					"setUnconvertedBytes(String, FieldEntry, String, byte[])", parms);
		}

		BaseField baseField = null;

		try {
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);

			// For path type 20, writing a field adds command code D for its segment to the SSA
			// list.
			if (pathType == 20) {
				ssaList.addCommandCodeD(segmentName);
			}

			if (calculateOffsets) {
				calculateSegmentOffsets();
			}

			if (ioarea == null) {
				ioarea = new byte[recordLength];
			}

			// Created on the first write. It records every absolute range that has been written.
			if (modifiedFields == null) {
				modifiedFields = new TreeMap<Integer, Integer>();
			}

			// For example, a segment at record offset 32 holding a field at offset 8 writes at 40.
			int totalOffset = segmentEntry.recordOffset + fieldEntry.getOffset();
			baseField = fieldEntry.getBaseField();

			int length = baseField.getLength();
			// If offset 40 is written first with length 8 and then with length 4, the entry keeps
			// 8, so the earlier wider range stays covered.
			Integer oldLength = modifiedFields.put(totalOffset, length);
			// keep the larger of the old and new lengths for this offset
			if (oldLength != null && oldLength > length)
				modifiedFields.put(totalOffset, oldLength);

			baseField.setUnconvertedBytes(ioarea, totalOffset, value);

		} catch (Exception e) {
			Object[] inserts = { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(),
						"setUnconvertedBytes(String, FieldEntry, String, byte[]", fce);
			}
			throw fce;
		}

		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(this.getClass().getName(), "setUnconvertedBytes(String, FieldEntry, String, byte[])");
		}
	}

	/*
	 * BigDecimal methods
	 */

	@Override
	public BigDecimal getBigDecimal(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		return getBigDecimal(segmentName, fieldName, true);
	}

	/**
	 * Both names are uppercased here whatever callToUpper says.
	 */
	public BigDecimal getBigDecimal(String segmentName, String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		// initialize value
		BigDecimal value = null;

		segmentName = segmentName.toUpperCase();
		fieldName = fieldName.toUpperCase();

		try {
			// get the SegmentEntry for this field
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);

			// get the FieldEntry for this field
			FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);

			if (fieldEntry == null) {
				handleFieldNotFound(segmentEntry, fieldName);
			}
			value = (BigDecimal) getValue(fieldName, segmentEntry, fieldEntry, BigDecimal.class);
			if (value == null) {
				lastColumnNull = true;
			}

		} catch (Exception e) {
			Object[] inserts = { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getBigDecimal(String, String)", fce);
			}
			throw fce;
		}

		return value;
	}

	@Override
	public BigDecimal getBigDecimal(String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		return getBigDecimal(fieldName, true);
	}

	/**
	 * Pass callToUpper as false only when fieldName is already uppercase, because the lookup is
	 * case-sensitive.
	 */
	public BigDecimal getBigDecimal(String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		// initialize value
		BigDecimal value = null;

		FieldEntry fieldEntry = null;
		String segmentName = null;

		if (callToUpper) {
			fieldName = fieldName.toUpperCase();
		}

		try {
			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			// get the SegmentEntry for this field
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			value = (BigDecimal) getValue(fieldName, segmentEntry, fieldEntry, BigDecimal.class);

		} catch (Exception e) {
			FieldConversionException fce;
			// A non-null segmentName means the field was resolved and the failure came later,
			// during segment lookup or conversion. A null segmentName means resolving the
			// unqualified name failed.
			if (segmentName != null) {
				Object[] inserts = { fieldName, segmentName, e.toString() };
				fce = new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			} else {
				// check whether the field is a secondary index field of a segment
				Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
				boolean found = false;
				SegmentEntry segEntry = null;
				while (segEntryIter.hasNext()) {
					segEntry = segEntryIter.next();
					try {
						if (segEntry.segment.containsField(fieldName) && segEntry.segment
								.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
							found = true;
						}
					} catch (DLIException e1) {
						// ignored
					}
				}
				if (!found) {
					// Only this message keeps the original exception as its cause.
					// INVALID_RETRIEVE_FIELD is raised without one.
					Object[] inserts = { fieldName, e.toString() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT", inserts), e);
				} else {
					Object[] inserts = { fieldName, segEntry.segment.getName() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
				}
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getBigDecimal(String)", fce);
			}
			throw fce;
		}

		return value;
	}

	@Override
	public void setBigDecimal(final String segmentName, final String fieldName, BigDecimal value) throws DLIException {
		final String uSegName = segmentName.toUpperCase();
		final String uFieldName = fieldName.toUpperCase();
		FieldEntry fieldEntry = recordFields.get(uSegName + "." + uFieldName);

		if (fieldEntry == null) {
			handleFieldOrSegmentNotFound(fieldEntry, uSegName, uFieldName);
		}

		setValue(uSegName, fieldEntry, uFieldName, value);
	}

	@Override
	public void setBigDecimal(String fieldName, BigDecimal value) throws DLIException {
		FieldEntry fieldEntry = null;
		String segmentName = null;
		fieldName = fieldName.toUpperCase();
		try {
			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			setValue(segmentName, fieldEntry, fieldName, value);
		} catch (FieldNotFoundException e) {
			// check whether the field is a secondary index field of a segment
			Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
			boolean found = false;
			SegmentEntry segEntry = null;
			while (segEntryIter.hasNext()) {
				segEntry = segEntryIter.next();
				if (segEntry.segment.containsField(fieldName)
						&& segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
					found = true;
				}
			}
			if (!found) {
				throw e;
			} else {
				Object[] inserts = { fieldName, segEntry.segment.getName() };
				throw new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
			}
		}

	}

	/*
	 * Date methods
	 */

	@Override
	public Date getDate(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		return getDate(segmentName, fieldName, true);
	}

	/**
	 * Unlike the BigDecimal variant, names are uppercased only when callToUpper is true.
	 */
	public Date getDate(String segmentName, String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		// initialize value
		Date value = null;

		if (callToUpper) {
			segmentName = segmentName.toUpperCase();
			fieldName = fieldName.toUpperCase();
		}

		try {
			// get the SegmentEntry for this field
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);

			// get the FieldEntry for this field
			FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);

			if (fieldEntry == null) {
				handleFieldNotFound(segmentEntry, fieldName);
			}
			value = (Date) getValue(fieldName, segmentEntry, fieldEntry, Date.class);
			if (value == null) {
				lastColumnNull = true;
			}

		} catch (Exception e) {
			Object[] inserts = { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getDate(String, String)", fce);
			}
			throw fce;
		}

		return value;
	}

	@Override
	public Date getDate(String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		return getDate(fieldName, true);
	}

	/**
	 * Same resolution and error mapping as getBigDecimal(String, boolean), applied to Date.
	 */
	public Date getDate(String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		// initialize value
		Date value = null;

		FieldEntry fieldEntry = null;
		String segmentName = null;

		if (callToUpper) {
			fieldName = fieldName.toUpperCase();
		}

		try {
			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			// get the SegmentEntry for this field
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			value = (Date) getValue(fieldName, segmentEntry, fieldEntry, Date.class);

		} catch (Exception e) {
			FieldConversionException fce;
			if (segmentName != null) {
				Object[] inserts = { fieldName, segmentName, e.toString() };
				fce = new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			} else {
				// check whether the field is a secondary index field of a segment
				Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
				boolean found = false;
				SegmentEntry segEntry = null;
				while (segEntryIter.hasNext()) {
					segEntry = segEntryIter.next();
					try {
						if (segEntry.segment.containsField(fieldName) && segEntry.segment
								.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
							found = true;
						}
					} catch (DLIException e1) {
						// ignored
					}
				}
				if (!found) {
					Object[] inserts = { fieldName, e.toString() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT", inserts), e);
				} else {
					Object[] inserts = { fieldName, segEntry.segment.getName() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
				}
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getDate(String)", fce);
			}
			throw fce;
		}

		return value;
	}

	@Override
	public void setDate(final String segmentName, final String fieldName, Date value) throws DLIException {
		final String uSegName = segmentName.toUpperCase();
		final String uFieldName = fieldName.toUpperCase();
		FieldEntry fieldEntry = recordFields.get(uSegName + "." + uFieldName);

		if (fieldEntry == null) {
			handleFieldOrSegmentNotFound(fieldEntry, uSegName, uFieldName);
		}

		setValue(uSegName, fieldEntry, uFieldName, value);
	}

	@Override
	public void setDate(String fieldName, Date value) throws DLIException {
		FieldEntry fieldEntry = null;
		String segmentName = null;
		fieldName = fieldName.toUpperCase();
		try {
			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			setValue(segmentName, fieldEntry, fieldName, value);
		} catch (FieldNotFoundException e) {
			// check whether the field is a secondary index field of a segment
			Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
			boolean found = false;
			SegmentEntry segEntry = null;
			while (segEntryIter.hasNext()) {
				segEntry = segEntryIter.next();
				if (segEntry.segment.containsField(fieldName)
						&& segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
					found = true;
				}
			}
			if (!found) {
				throw e;
			} else {
				Object[] inserts = { fieldName, segEntry.segment.getName() };
				throw new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
			}
		}

	}

	/*
	 * Time methods
	 */

	@Override
	public Time getTime(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		return getTime(segmentName, fieldName, true);
	}

	/**
	 * Names are uppercased only when callToUpper is true. Any failure is wrapped as
	 * FieldConversionException.
	 */
	public Time getTime(String segmentName, String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		// initialize value
		Time value = null;

		if (callToUpper) {
			segmentName = segmentName.toUpperCase();
			fieldName = fieldName.toUpperCase();
		}

		try {
			// get the SegmentEntry for this field
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);

			// get the FieldEntry for this field
			FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);

			if (fieldEntry == null) {
				handleFieldNotFound(segmentEntry, fieldName);
			}
			value = (Time) getValue(fieldName, segmentEntry, fieldEntry, Time.class);
			if (value == null) {
				lastColumnNull = true;
			}

		} catch (Exception e) {
			Object[] inserts = { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getTime(String, String)", fce);
			}
			throw fce;
		}

		return value;
	}

	@Override
	public Time getTime(String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		return getTime(fieldName, true);
	}

	/**
	 * Same resolution and error mapping as getBigDecimal(String, boolean), applied to Time.
	 */
	public Time getTime(String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		// initialize value
		Time value = null;

		FieldEntry fieldEntry = null;
		String segmentName = null;

		if (callToUpper) {
			fieldName = fieldName.toUpperCase();
		}

		try {
			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			// get the SegmentEntry for this field
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			value = (Time) getValue(fieldName, segmentEntry, fieldEntry, Time.class);

		} catch (Exception e) {
			FieldConversionException fce;
			if (segmentName != null) {
				Object[] inserts = { fieldName, segmentName, e.toString() };
				fce = new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			} else {
				// check whether the field is a secondary index field of a segment
				Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
				boolean found = false;
				SegmentEntry segEntry = null;
				while (segEntryIter.hasNext()) {
					segEntry = segEntryIter.next();
					try {
						if (segEntry.segment.containsField(fieldName) && segEntry.segment
								.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
							found = true;
						}
					} catch (DLIException e1) {
						// ignored
					}
				}
				if (!found) {
					Object[] inserts = { fieldName, e.toString() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT", inserts), e);
				} else {
					Object[] inserts = { fieldName, segEntry.segment.getName() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
				}
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getTime(String)", fce);
			}
			throw fce;
		}

		return value;
	}

}
