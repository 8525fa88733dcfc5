package com.ibm.ims.dli;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the segments of one path and finds fields in them by segment and field name, or by field
 * name alone. Get methods turn every failure into FieldConversionException. Set methods pass their
 * exceptions through unwrapped.
 */
public class PathImpl implements Path, Cloneable {

	/**
	 * Segment entries held in a map sorted by their key.
	 */
	private TreeMap<Integer, SegmentEntry> segments = new TreeMap<Integer, SegmentEntry>();

	/**
	 * This hashtable makes it quick to retrieve fields based on segment and field
	 * names.
	 */
	protected Hashtable<String, FieldEntry> recordFields = new Hashtable<String, FieldEntry>();

	/**
	 * Used internally to keep track if the last field retrieved was null.
	 */
	private boolean lastColumnNull;

	private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.dli");

	/**
	 * Result of finding a field by bare name: the field entry plus the name of the segment that
	 * owns it, so the caller can fetch that SegmentEntry next.
	 */
	private class FieldEntryAndSegName {
		FieldEntry fieldEntry;
		String segName;
	}

	@Override
	public void setLong(String fieldName, long value) throws SegmentNotFoundException, FieldNotFoundException,
			FieldAmbiguityException, FieldConversionException, DLIException {
		String segmentName = null;
		FieldEntry fieldEntry = null;
		// This runs before the try, so a null name throws NullPointerException rather than any of
		// the declared exceptions.
		fieldName = fieldName.toUpperCase();
		try {

			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			setValue(segmentName, fieldEntry, fieldName, value);
		} catch (FieldNotFoundException e) {
			// See if caller just didn't realize this is a secondary index field. In
			// that case give better message.
			Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
			// Only FieldNotFoundException reaches this block. Ambiguity and conversion failures go
			// to the caller unchanged. The scan checks every segment for a field of this name that
			// is a SecondaryIndexDatabaseField.
			boolean found = false;
			SegmentEntry segEntry = null;

			while (segEntryIter.hasNext()) {
				segEntry = segEntryIter.next();

				// containsField and getField are not guarded here, so a DLIException from them
				// leaves the method instead of the original FieldNotFoundException.
				if (segEntry.segment.containsField(fieldName)) {
					if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
						found = true;
					}
				}
			}

			// With no secondary index match, the original FieldNotFoundException is rethrown as it
			// is.
			if (!found)
				throw e;
			else {
				// This exception carries no cause, so the original lookup failure is not attached.
				Object[] inserts = { fieldName, segEntry.segment.getName() };
				throw new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
			}
		}
	}

	@Override
	public float getFloat(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		return getFloat(segmentName, fieldName, true);
	}

	/**
	 * With callToUpper false the names are used as given. Hashtable lookups are case-sensitive, so
	 * the names must already match the case of the keys in recordFields.
	 */
	public float getFloat(String segmentName, String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		float value = 0.0f;

		if (callToUpper) {
			// Make segment and field names all uppercase
			segmentName = segmentName.toUpperCase();
			fieldName = fieldName.toUpperCase();
		}

		// Every exception in this block, including SegmentNotFoundException and
		// FieldNotFoundException, is rethrown as FieldConversionException with the original as
		// cause.
		try {
			// Get SegmentEntry for segment
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			// The key is the segment and field joined by a dot. For example, "order" and "qty"
			// with callToUpper give "ORDER.QTY". The segment lookup above runs first, so an
			// unknown segment fails before this key is tried.
			FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);

			if (fieldEntry == null) {
				this.handleFieldNotFound(segmentEntry, fieldName);
			}

			Float result = (Float) getValue(fieldName, segmentEntry, fieldEntry, Float.class);

			// A null field value is returned as 0.0f, and lastColumnNull records it so a caller
			// can tell it from a stored zero.
			if (result == null) {
				value = 0.0f;
				lastColumnNull = true;
			} else {
				value = result.floatValue();
			}

		} catch (Exception e) {
			// Convert any type of exception into a FieldConversionException
			Object[] inserts = { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);

			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "getFloat(String, String)", fce);
			}

			throw fce;
		}

		return value;
	}

	@Override
	public float getFloat(String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		return getFloat(fieldName, true);
	}

	public float getFloat(String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException,
			FieldAmbiguityException, FieldConversionException {
		float value = 0.0f;
		FieldEntry fieldEntry = null;
		// segmentName stays null until the bare-name lookup succeeds. The catch block uses this to
		// tell a lookup failure from a later one.
		String segmentName = null;

		if (callToUpper) {
			// Make field name uppercase
			fieldName = fieldName.toUpperCase();
		}

		try {

			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;

			// Now get SegmentEntry for it and get the value
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			Float result = (Float) getValue(fieldName, segmentEntry, fieldEntry, Float.class);

			// A null value is returned as 0.0f here and lastColumnNull is not touched.
			if (result == null) {
				value = 0.0f;
			} else {
				value = result.floatValue();
			}

		} catch (Exception e) {
			// Convert any type of exception into a FieldConversionException
			FieldConversionException fce;
			// A non-null name means the lookup succeeded and the failure came from getSegmentEntry
			// or getValue.
			if (segmentName != null) {
				// getFieldEntryAndSegName was successful but general conversion failure
				Object[] inserts = { fieldName, segmentName, e.toString() };
				fce = new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			} else {
				// See if caller just didn't realize this is a secondary index field. In
				// that case give better message.
				Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
				// The lookup itself failed, whether the field was not found or ambiguous. Check
				// whether the name belongs to a secondary index field in any segment.
				boolean found = false;
				SegmentEntry segEntry = null;

				while (segEntryIter.hasNext()) {
					segEntry = segEntryIter.next();

					// A DLIException from one segment is ignored so the scan still covers the
					// remaining segments.
					try {
						if (segEntry.segment.containsField(fieldName)) {
							if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
								found = true;
							}
						}
					} catch (DLIException e1) {
					}
				}

				// With no secondary index match, the message holds only the field name and the
				// original error, since no segment was resolved.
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
				logger.throwing(getClass().getName(), "getFloat(String)", fce);
			}

			throw fce;
		}

		return value;
	}

	/**
	 * handleFieldOrSegmentNotFound is reached only when the "SEGMENT.FIELD" key has no entry.
	 * Exceptions from it and from setValue are not wrapped.
	 */
	@Override
	public void setFloat(String segmentName, String fieldName, float value) throws DLIException {
		FieldEntry fieldEntry;

		// Make segment and field names all uppercase
		segmentName = segmentName.toUpperCase();
		fieldName = fieldName.toUpperCase();

		// Get FieldEntry for field to set
		fieldEntry = recordFields.get(segmentName + "." + fieldName);

		if (fieldEntry == null) {
			this.handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
		}

		setValue(segmentName, fieldEntry, fieldName, value);
	}

	@Override
	public void setFloat(String fieldName, float value) throws DLIException {
		String segmentName = null;
		FieldEntry fieldEntry = null;

		// Make field name uppercase
		fieldName = fieldName.toUpperCase();

		// Handling matches setLong(String, long). Only FieldNotFoundException gets the secondary
		// index check, and DLIException from that check propagates.
		try {

			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;

			// Set the Float
			setValue(segmentName, fieldEntry, fieldName, value);

		} catch (FieldNotFoundException e) {
			// See if caller just didn't realize this is a secondary index field. In
			// that case give better message.
			Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
			boolean found = false;
			SegmentEntry segEntry = null;

			while (segEntryIter.hasNext()) {
				segEntry = segEntryIter.next();

				if (segEntry.segment.containsField(fieldName)) {
					if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
						found = true;
					}
				}
			}

			if (!found)
				throw e;
			else {
				Object[] inserts = { fieldName, segEntry.segment.getName() };
				throw new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
			}
		}
	}

	@Override
	public double getDouble(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		return getDouble(segmentName, fieldName, true);
	}

	/**
	 * Same lookup and wrapping as getFloat(String, String, boolean). A null value becomes 0.0 and
	 * sets lastColumnNull.
	 */
	public double getDouble(String segmentName, String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		double value = 0.0;

		if (callToUpper) {
			// Make segment and field names all uppercase
			segmentName = segmentName.toUpperCase();
			fieldName = fieldName.toUpperCase();
		}

		try {
			// Get SegmentEntry for segment
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);

			if (fieldEntry == null) {
				this.handleFieldNotFound(segmentEntry, fieldName);
			}

			Double result = (Double) getValue(fieldName, segmentEntry, fieldEntry, Double.class);

			if (result == null) {
				value = 0.0;
				lastColumnNull = true;
			} else {
				value = result.doubleValue();
			}

		} catch (Exception e) {
			// Convert any type of exception into a FieldConversionException
			Object[] inserts = { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);

			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "getDouble(String, String)", fce);
			}
			throw fce;
		}

		return value;
	}

	@Override
	public double getDouble(String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		return getDouble(fieldName, true);
	}

	/**
	 * Same lookup and error handling as getFloat(String, boolean). A null value becomes 0.0
	 * without setting lastColumnNull.
	 */
	public double getDouble(String fieldName, boolean callToUpper) throws SegmentNotFoundException,
			FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		double value = 0.0;
		FieldEntry fieldEntry = null;
		String segmentName = null;

		if (callToUpper) {
			// Make field names uppercase
			fieldName = fieldName.toUpperCase();
		}

		try {

			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;

			// Now get SegmentEntry for it and get the value
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);

			Double result = (Double) getValue(fieldName, segmentEntry, fieldEntry, Double.class);

			if (result == null) {
				value = 0.0;
			} else {
				value = result.doubleValue();
			}

		} catch (Exception e) {
			// Convert any type of exception into a FieldConversionException
			FieldConversionException fce;
			if (segmentName != null) {
				// getFieldEntryAndSegName was successful but general conversion failure
				Object[] inserts = { fieldName, segmentName, e.toString() };
				fce = new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			} else {
				// See if caller just didn't realize this is a secondary index field. In
				// that case give better message.
				Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
				boolean found = false;
				SegmentEntry segEntry = null;

				while (segEntryIter.hasNext()) {
					segEntry = segEntryIter.next();

					try {
						if (segEntry.segment.containsField(fieldName)) {
							if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
								found = true;
							}
						}
					} catch (DLIException e1) {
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
				logger.throwing(getClass().getName(), "getDouble(String)", fce);
			}

			throw fce;
		}

		return value;
	}

	/**
	 * The names are always uppercased here. There is no callToUpper form of the setters.
	 */
	@Override
	public void setDouble(String segmentName, String fieldName, double value) throws DLIException {
		FieldEntry fieldEntry;

		// Make segment and field names all uppercase
		segmentName = segmentName.toUpperCase();
		fieldName = fieldName.toUpperCase();

		// Get FieldEntry for field to set
		fieldEntry = recordFields.get(segmentName + "." + fieldName);

		if (fieldEntry == null) {
			this.handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
		}

		setValue(segmentName, fieldEntry, fieldName, value);
	}

	@Override
	public void setDouble(String fieldName, double value) throws DLIException {
		String segmentName = null;
		FieldEntry fieldEntry = null;

		// Make field name uppercase
		fieldName = fieldName.toUpperCase();

		// Handling matches setLong(String, long). Ambiguity and conversion failures are not
		// caught.
		try {

			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;

			// Now set the Double
			setValue(segmentName, fieldEntry, fieldName, value);

		} catch (FieldNotFoundException e) {
			// See if caller just didn't realize this is a secondary index field. In
			// that case give better message.
			Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
			boolean found = false;
			SegmentEntry segEntry = null;

			while (segEntryIter.hasNext()) {
				segEntry = segEntryIter.next();

				if (segEntry.segment.containsField(fieldName)) {
					if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
						found = true;
					}
				}
			}

			if (!found)
				throw e;
			else {
				Object[] inserts = { fieldName, segEntry.segment.getName() };
				throw new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
			}
		}
	}

	@Override
	public byte[] getBytes(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		return getBytes(segmentName, fieldName, true);
	}

	/**
	 * Unlike the numeric getters, a null value is returned as null rather than a default, and
	 * lastColumnNull is also set.
	 */
	public byte[] getBytes(String segmentName, String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		byte[] value = null;

		if (callToUpper) {
			// Make segment and field names all uppercase
			segmentName = segmentName.toUpperCase();
			fieldName = fieldName.toUpperCase();
		}

		try {
			// Get SegmentEntry for segment
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);

			if (fieldEntry == null) {
				this.handleFieldNotFound(segmentEntry, fieldName);
			}

			value = (byte[]) getValue(fieldName, segmentEntry, fieldEntry, byte[].class);

			if (value == null) {
				lastColumnNull = true;
			}

		} catch (Exception e) {
			// Convert any type of exception into a FieldConversionException
			Object[] inserts = { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);

			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "getBytes(String, String)", fce);
			}

			throw fce;
		}

		return value;
	}

	@Override
	public byte[] getBytes(String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {

		return getBytes(fieldName, true);

	}

	/**
	 * A null value is returned as null and lastColumnNull is left unchanged.
	 */
	public byte[] getBytes(String fieldName, boolean callToUpper) throws SegmentNotFoundException,
			FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		byte[] value = null;
		FieldEntry fieldEntry = null;
		String segmentName = null;

		if (callToUpper) {
			// Make field name uppercase
			fieldName = fieldName.toUpperCase();
		}

		try {

			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;

			// Now get SegmentEntry for it and get the value
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);

			value = (byte[]) getValue(fieldName, segmentEntry, fieldEntry, byte[].class);

		} catch (Exception e) {
			// Convert any type of exception into a FieldConversionException
			FieldConversionException fce;
			// A non-null name means the lookup succeeded and the failure came from getSegmentEntry
			// or getValue.
			if (segmentName != null) {
				// getFieldEntryAndSegName was successful but general conversion failure
				Object[] inserts = { fieldName, segmentName, e.toString() };
				fce = new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			} else {
				// See if caller just didn't realize this is a secondary index field. In
				// that case give better message.
				Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
				boolean found = false;
				SegmentEntry segEntry = null;

				while (segEntryIter.hasNext()) {
					segEntry = segEntryIter.next();

					// A DLIException from one segment is ignored so the scan still covers the
					// remaining segments.
					try {
						if (segEntry.segment.containsField(fieldName)) {
							if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
								found = true;
							}
						}
					} catch (DLIException e1) {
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
				logger.throwing(getClass().getName(), "getBytes(String)", fce);
			}

			throw fce;
		}

		return value;
	}

	/**
	 * A null value is handed to setValue as is. No check is made here.
	 */
	@Override
	public void setBytes(String segmentName, String fieldName, byte[] value) throws DLIException {
		FieldEntry fieldEntry;

		// Make segment and field names all uppercase
		segmentName = segmentName.toUpperCase();
		fieldName = fieldName.toUpperCase();

		// Get FieldEntry for field to set
		fieldEntry = recordFields.get(segmentName + "." + fieldName);

		if (fieldEntry == null) {
			this.handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
		}

		setValue(segmentName, fieldEntry, fieldName, value);
	}

	@Override
	public void setBytes(String fieldName, byte[] value) throws DLIException {
		String segmentName = null;
		FieldEntry fieldEntry = null;

		// Make field name uppercase
		fieldName = fieldName.toUpperCase();

		// Handling matches setLong(String, long). Only FieldNotFoundException is caught.
		try {

			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;

			// Now set the byte array
			setValue(segmentName, fieldEntry, fieldName, value);

		} catch (FieldNotFoundException e) {
			// See if caller just didn't realize this is a secondary index field. In
			// that case give better message.
			Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
			boolean found = false;
			SegmentEntry segEntry = null;

			while (segEntryIter.hasNext()) {
				segEntry = segEntryIter.next();

				if (segEntry.segment.containsField(fieldName)) {
					if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
						found = true;
					}
				}
			}

			if (!found)
				throw e;
			else {
				Object[] inserts = { fieldName, segEntry.segment.getName() };
				throw new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
			}
		}
	}

	/**
	 * This method returns the unconverted byte[] instead of the converted value.
	 */
	public byte[] getUnconvertedBytes(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		return getUnconvertedBytes(segmentName, fieldName, true);
	}

	/**
	 * This method returns the unconverted byte[] instead of the converted value.
	 */
	public byte[] getUnconvertedBytes(String segmentName, String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		byte[] value = null;

		if (callToUpper) {
			// Make segment and field names all uppercase
			segmentName = segmentName.toUpperCase();
			fieldName = fieldName.toUpperCase();
		}

		try {
			// Get SegmentEntry for segment
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);

			if (fieldEntry == null) {
				this.handleFieldNotFound(segmentEntry, fieldName);
			}

			// fieldEntry can be null here only if handleFieldNotFound returned without throwing.
			value = getUnconvertedBytes(fieldName, segmentEntry, fieldEntry);

			if (value == null) {
				lastColumnNull = true;
			}

		} catch (Exception e) {
			// Convert any type of exception into a FieldConversionException
			Object[] inserts = { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);

			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "getBytes(String, String)", fce);
			}

			throw fce;
		}

		return value;
	}

	/**
	 * This method returns the unconverted byte[] instead of the converted value.
	 */
	public byte[] getUnconvertedBytes(String fieldName) throws SegmentNotFoundException, FieldNotFoundException,
			FieldAmbiguityException, FieldConversionException {

		return getUnconvertedBytes(fieldName, true);

	}

	/**
	 * This method returns the unconverted byte[] instead of the converted value.
	 */
	public byte[] getUnconvertedBytes(String fieldName, boolean callToUpper) throws SegmentNotFoundException,
			FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		byte[] value = null;
		FieldEntry fieldEntry = null;
		String segmentName = null;

		if (callToUpper) {
			// Make field name uppercase
			fieldName = fieldName.toUpperCase();
		}

		try {

			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;

			// Now get SegmentEntry for it and get the value
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);

			value = getUnconvertedBytes(fieldName, segmentEntry, fieldEntry);

		} catch (Exception e) {
			// Convert any type of exception into a FieldConversionException
			FieldConversionException fce;
			// A non-null name means the lookup succeeded and the failure came from getSegmentEntry
			// or the read.
			if (segmentName != null) {
				// getFieldEntryAndSegName was successful but general conversion failure
				Object[] inserts = { fieldName, segmentName, e.toString() };
				fce = new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			} else {
				// See if caller just didn't realize this is a secondary index field. In
				// that case give better message.
				Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
				boolean found = false;
				SegmentEntry segEntry = null;

				while (segEntryIter.hasNext()) {
					segEntry = segEntryIter.next();

					// A DLIException from one segment is ignored so the scan still covers the
					// remaining segments.
					try {
						if (segEntry.segment.containsField(fieldName)) {
							if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
								found = true;
							}
						}
					} catch (DLIException e1) {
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
				logger.throwing(getClass().getName(), "getBytes(String)", fce);
			}

			throw fce;
		}

		return value;
	}

}
