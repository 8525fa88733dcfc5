package com.ibm.ims.dli;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Accessor layer over one path of segments. Each typed getter and setter finds a field either by
 * segment and field name or by field name alone, then reads or writes it through getValue or
 * setValue.
 */
public class PathImpl implements Path, Cloneable {
    /**
     * Iteration over this TreeMap runs in ascending key order, so the secondary-index searches
     * below report the first matching segment in that order.
     */
    private TreeMap<Integer,SegmentEntry> segments = new TreeMap<Integer,SegmentEntry>();
    /**
     * Keyed by segment name, a dot, then field name; segment "Patient" and field "name" become the
     * key "PATIENT.NAME" once upper-cased. Hashtable lookups are case-sensitive, so names must
     * arrive in the same case as the keys.
     */
    protected Hashtable<String,FieldEntry> recordFields = new Hashtable<String,FieldEntry>();

	/**
	 * Set true when a segment-qualified getter reads a null value, so a caller can tell a stored
	 * null from a real 0.
	 */
	private boolean lastColumnNull;
    
    private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.dli");
    
    /**
     * Pairs a resolved field entry with the name of the segment it was found in, so one lookup by
     * bare field name supplies both.
     */
    private class FieldEntryAndSegName {
        FieldEntry fieldEntry;
        String segName;
    }
    
    /**
     * Reads a byte by segment and field name. Pass callToUpper false only when both names are
     * already upper-cased, because the key lookup will not fold case.
     */
    public byte getByte(String segmentName, String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
        byte value = 0;
        if (callToUpper){
        	segmentName = segmentName.toUpperCase();
        	fieldName = fieldName.toUpperCase();
        }
        
    	try {
    		SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            // Key built the same way as the recordFields keys.
            FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
            if (fieldEntry == null) {
            	handleFieldNotFound(segmentEntry, fieldName);
            }
            Byte result = (Byte) getValue(fieldName, segmentEntry, fieldEntry, Byte.class);
    		// A null value comes back as 0 with lastColumnNull raised, because the primitive
    		// return type cannot carry null.
    		if (result == null) {
    			lastColumnNull = true;
    			value = 0;
    		}
    		else {
    			value = (byte) result;
    		}
    	} catch (Exception e) {
    		// Every failure in the try, including a missing segment, a missing field or a wrong
    		// result type, surfaces as FieldConversionException with the original exception as its
    		// cause.
    		Object[] inserts = { fieldName, segmentName, e.toString() };
            FieldConversionException fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(this.getClass().getName(), "getByte(String, String)", fce);
            }
            throw fce;
        }
        return value;
    }

    @Override
    public byte getByte(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
        return getByte(fieldName, true);
    }
    
    /**
     * Reads a byte by bare field name. The owning segment comes from getFieldEntryAndSegName
     * rather than from the caller.
     */
    public byte getByte(String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
        byte value = 0;
        FieldEntry fieldEntry = null;
        String segmentName = null;

        if (callToUpper){
        	fieldName = fieldName.toUpperCase();
        }
        
    	try {
            // If this throws, segmentName stays null. The catch block relies on that to tell a
            // failed name lookup from a failed read.
            FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
            fieldEntry = feas.fieldEntry;
            segmentName = feas.segName;
            SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            Byte result = (Byte) getValue(fieldName, segmentEntry, fieldEntry, Byte.class);
    		// Null reads as 0 here too, but lastColumnNull is left as it is.
    		if (result == null) {
    			value = 0;
    		}
    		else {
    			value = (byte) result;
    		}
    	} catch (Exception e) {
            FieldConversionException fce;
            // segmentName is set, so the name resolved and the failure came from getSegmentEntry
            // or getValue.
            if (segmentName != null) {
                Object[] inserts = { fieldName, segmentName, e.toString() };
                fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
                
            } else {
                // The name did not resolve. Before reporting it, check whether some segment has a
                // secondary index field of that name, because that case gets a different message.
                Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
                boolean found = false;
                SegmentEntry segEntry = null;
                while (segEntryIter.hasNext()) {
                    segEntry = segEntryIter.next();
                    try {
                        // A DLIException from one segment only skips that segment. It does not
                        // stop the search or replace the original error.
                        if (segEntry.segment.containsField(fieldName)) {
                            if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
                                found = true;
                                break;
                            }
                        }
                    } catch (DLIException e1) {
                        // Ignored; the search goes on with the next segment
                    }
                }
                // No secondary index field matched, so the original failure is reported without a
                // segment and kept as the cause.
                if (!found) {
                    Object[] inserts = { fieldName, e.toString() };
                    fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT",
                            inserts), e);
                } else {
                    // segEntry still points at the segment where the loop broke off. This message
                    // carries no cause.
                    Object[] inserts = { fieldName, segEntry.segment.getName() };
                    fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD",
                            inserts));                    
                }
            }
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(this.getClass().getName(), "getByte(String)", fce);
            }
            throw fce;
        }
        return value;
    }
    
    /**
     * Segment-qualified setter. Unlike the getters it always upper-cases both names, and it has no
     * flag to skip that.
     */
    @Override
    public void setByte(String segmentName, String fieldName, byte value) throws DLIException {
    	segmentName = segmentName.toUpperCase();
        fieldName = fieldName.toUpperCase();
        FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
        if (fieldEntry == null) {
        	// Runs only when the qualified key is absent. setValue still follows with the
        	// original, possibly null, entry.
        	handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
        }
    	setValue(segmentName, fieldEntry, fieldName, value);
    }
    
    /**
     * Sets a byte by bare field name. Only FieldNotFoundException is caught here, so ambiguity and
     * conversion errors reach the caller unchanged.
     */
    @Override
    public void setByte(String fieldName, byte value) throws DLIException {
        String segmentName = null;
        FieldEntry fieldEntry = null;
        fieldName = fieldName.toUpperCase();
        try {
            // A FieldNotFoundException thrown by setValue is caught below in the same way as one
            // from the lookup.
            FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
            fieldEntry = feas.fieldEntry;
            segmentName = feas.segName;
        	setValue(segmentName, fieldEntry, fieldName, value);
        } catch (FieldNotFoundException e) {
            // Same secondary index search as in the getters, except that a DLIException from
            // containsField or getField leaves the method instead of being skipped.
            Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
            boolean found = false;
            SegmentEntry segEntry = null;
            while (segEntryIter.hasNext()) {
                segEntry = segEntryIter.next();
                if (segEntry.segment.containsField(fieldName)) {
                    if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                // The original exception is rethrown so the caller sees the real lookup failure.
                throw e;
            }
            // segEntry is the segment whose field of this name is a secondary index field. Writing
            // through the bare name is reported as a conversion error against that segment.
            Object[] inserts = { fieldName, segEntry.segment.getName() };
            throw new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD",
                    inserts));
        }
    }

    /**
     * Upper-cases both names, then delegates.
     */
    @Override
    public int getInt(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
    	return getInt(segmentName, fieldName, true);
    }
    
    /**
     * Same flow as the segment-qualified getByte, with Integer as the requested type. A
     * non-Integer result fails the cast and is wrapped like any other error.
     */
    public int getInt(String segmentName, String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
        int value = 0;
        if (callToUpper){
        	segmentName = segmentName.toUpperCase();
            fieldName = fieldName.toUpperCase();
        }
        
    	try {
    		SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
            if (fieldEntry == null) {
            	handleFieldNotFound(segmentEntry, fieldName);
            }
            Integer result = (Integer) getValue(fieldName, segmentEntry, fieldEntry, Integer.class);
    		if (result == null) {
    			lastColumnNull = true;
    			value = 0;
    		}
    		else {
    			value = (int) result;
    		}
    	} catch (Exception e) {
    		Object[] inserts = { fieldName, segmentName, e.toString() };
            FieldConversionException fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(this.getClass().getName(), "getInt(String, String)", fce);
            }
            throw fce;
        }
        return value;
    }
    
    @Override
    public int getInt(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
    	// Upper-cases the field name, then delegates.
    	return getInt(fieldName, true);
    }
    
    /**
     * Same resolution and error mapping as getByte by field name, returning an int.
     */
    public int getInt(String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
        int value = 0;
        FieldEntry fieldEntry = null;
        String segmentName = null;

        if (callToUpper){
        	fieldName = fieldName.toUpperCase();
        }
        
    	try {
            FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
            fieldEntry = feas.fieldEntry;
            segmentName = feas.segName;
            SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            Integer result = (Integer) getValue(fieldName, segmentEntry, fieldEntry, Integer.class);
    		if (result == null) {
    			value = 0;
    		}
    		else {
    			value = (int) result;
    		}
    	} catch (Exception e) {
            FieldConversionException fce;
            // The name resolved, so the error is a read or conversion failure in that segment.
            if (segmentName != null) {
                Object[] inserts = { fieldName, segmentName, e.toString() };
                fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
                
            } else {
                // The name did not resolve, so look for a secondary index field of that name to
                // choose the message.
                Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
                boolean found = false;
                SegmentEntry segEntry = null;
                while (segEntryIter.hasNext()) {
                    segEntry = segEntryIter.next();
                    try {
                        if (segEntry.segment.containsField(fieldName)) {
                            if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
                                found = true;
                                break;
                            }
                        }
                    } catch (DLIException e1) {
                        // Ignored; the search goes on with the next segment
                    }
                }
                if (!found) {
                    Object[] inserts = { fieldName, e.toString() };
                    fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT",
                            inserts), e);
                } else {
                    Object[] inserts = { fieldName, segEntry.segment.getName() };
                    fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD",
                            inserts));                    
                }
            }
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(this.getClass().getName(), "getInt(String)", fce);
            }
            throw fce;
        }
        return value;
    }
    
    /**
     * Always upper-cases both names before the key lookup.
     */
    @Override
    public void setInt(String segmentName, String fieldName, int value) throws DLIException {
    	segmentName = segmentName.toUpperCase();
        fieldName = fieldName.toUpperCase();
        FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
        if (fieldEntry == null) {
        	handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
        }
    	setValue(segmentName, fieldEntry, fieldName, value);
    }

    /**
     * Catches only FieldNotFoundException. Other DLIExceptions, including ones from the segment
     * search, propagate.
     */
    @Override
    public void setInt(String fieldName, int value) throws DLIException {
        String segmentName = null;
        FieldEntry fieldEntry = null;
        fieldName = fieldName.toUpperCase();

        try {
            FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
            fieldEntry = feas.fieldEntry;
            segmentName = feas.segName;
        	setValue(segmentName, fieldEntry, fieldName, value);
        } catch (FieldNotFoundException e) {
            Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
            boolean found = false;
            SegmentEntry segEntry = null;
            while (segEntryIter.hasNext()) {
                segEntry = segEntryIter.next();
                if (segEntry.segment.containsField(fieldName)) {
                    if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                throw e;
            }
            Object[] inserts = { fieldName, segEntry.segment.getName() };
            throw new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD",
                    inserts));
        }
    }

    /**
     * Upper-cases both names, then delegates.
     */
    @Override
    public short getShort(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
    	return getShort(segmentName, fieldName, true);
    }
    
    /**
     * Same flow as the other segment-qualified getters, with Short as the requested type.
     */
    public short getShort(String segmentName, String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
        short value = 0;
        if (callToUpper){
        	segmentName = segmentName.toUpperCase();
            fieldName = fieldName.toUpperCase();
        }
        
    	try {
    		SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
            if (fieldEntry == null) {
            	handleFieldNotFound(segmentEntry, fieldName);
            }
            Short result = (Short) getValue(fieldName, segmentEntry, fieldEntry, Short.class);
    		if (result == null) {
    			lastColumnNull = true;
    			value = 0;
    		}
    		else {
    			value = (short) result;
    		}
    	} catch (Exception e) {
    		Object[] inserts = { fieldName, segmentName, e.toString() };
            FieldConversionException fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(this.getClass().getName(), "getShort(String, String)", fce);
            }
            throw fce;
        }
        return value;
    }

    @Override
    public short getShort(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
    	return getShort(fieldName, true);
    }
    
    /**
     * Same flow as the other field-name getters, returning a short. A null value reads as 0
     * without touching lastColumnNull.
     */
    public short getShort(String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
        short value = 0;
        FieldEntry fieldEntry = null;
        String segmentName = null;

        if (callToUpper){
        	fieldName = fieldName.toUpperCase();
        }
        
    	try {
            FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
            fieldEntry = feas.fieldEntry;
            segmentName = feas.segName;
            SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            Short result = (Short) getValue(fieldName, segmentEntry, fieldEntry, Short.class);
    		if (result == null) {
    			value = 0;
    		}
    		else {
    			value = (short) result;
    		}
    	} catch (Exception e) {
            FieldConversionException fce;
            // A non-null segmentName means the name resolved before the failure.
            if (segmentName != null) {
                Object[] inserts = { fieldName, segmentName, e.toString() };
                fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
                
            } else {
                Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
                boolean found = false;
                SegmentEntry segEntry = null;
                while (segEntryIter.hasNext()) {
                    segEntry = segEntryIter.next();
                    try {
                        if (segEntry.segment.containsField(fieldName)) {
                            if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
                                found = true;
                                break;
                            }
                        }
                    } catch (DLIException e1) {
                        // Ignored; the search goes on with the next segment
                    }
                }
                if (!found) {
                    Object[] inserts = { fieldName, e.toString() };
                    fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT",
                            inserts), e);
                } else {
                    Object[] inserts = { fieldName, segEntry.segment.getName() };
                    fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD",
                            inserts));                    
                }
            }
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(this.getClass().getName(), "getShort(String)", fce);
            }
            throw fce;
        }
        return value;
    }
    
    /**
     * Always upper-cases both names before the key lookup.
     */
    @Override
    public void setShort(String segmentName, String fieldName, short value) throws DLIException {
    	segmentName = segmentName.toUpperCase();
        fieldName = fieldName.toUpperCase();
        FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
        if (fieldEntry == null) {
        	handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
        }
    	setValue(segmentName, fieldEntry, fieldName, value);
    }

    /**
     * Only FieldNotFoundException triggers the secondary index search. Everything else propagates.
     */
    @Override
    public void setShort(String fieldName, short value) throws DLIException {
        String segmentName = null;
        FieldEntry fieldEntry = null;
        fieldName = fieldName.toUpperCase();
        try {
            FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
            fieldEntry = feas.fieldEntry;
            segmentName = feas.segName;
        	setValue(segmentName, fieldEntry, fieldName, value);
        } catch (FieldNotFoundException e) {
            Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
            boolean found = false;
            SegmentEntry segEntry = null;
            while (segEntryIter.hasNext()) {
                segEntry = segEntryIter.next();
                if (segEntry.segment.containsField(fieldName)) {
                    if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                throw e;
            }
            Object[] inserts = { fieldName, segEntry.segment.getName() };
            throw new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD",
                    inserts));
        }
    }

    @Override
    public long getLong(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
    	// Upper-cases both names, then delegates.
    	return getLong(segmentName, fieldName, true);
    }
    
    /**
     * Same flow as the other segment-qualified getters, with Long as the requested type.
     */
    public long getLong(String segmentName, String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
        long value = 0;
        if (callToUpper){
        	segmentName = segmentName.toUpperCase();
        	fieldName = fieldName.toUpperCase();
        }
        
    	try {
    		SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
            if (fieldEntry == null) {
            	handleFieldNotFound(segmentEntry, fieldName);
            }
            Long result = (Long) getValue(fieldName, segmentEntry, fieldEntry, Long.class);
    		if (result == null) {
    			lastColumnNull = true;
    			value = 0;
    		}
    		else {
    			value = (long) result;
    		}
    	} catch (Exception e) {
    		Object[] inserts = { fieldName, segmentName, e.toString() };
            FieldConversionException fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(this.getClass().getName(), "getLong(String, String)", fce);
            }
            throw fce;
        }
        return value;
    }
    
    @Override
    public long getLong(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
    	return getLong(fieldName, true);
    }
    
    /**
     * Same flow as the other field-name getters, returning a long.
     */
    public long getLong(String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
        long value = 0;
        FieldEntry fieldEntry = null;
        String segmentName = null;
        if (callToUpper){
        	fieldName = fieldName.toUpperCase();
        }
        
    	try {
            FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
            fieldEntry = feas.fieldEntry;
            segmentName = feas.segName;
            SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            Long result = (Long) getValue(fieldName, segmentEntry, fieldEntry, Long.class);
    		if (result == null) {
    			value = 0;
    		}
    		else {
    			value = (long) result;
    		}
    	} catch (Exception e) {
            FieldConversionException fce;
            // A non-null segmentName means the name resolved before the failure.
            if (segmentName != null) {
                Object[] inserts = { fieldName, segmentName, e.toString() };
                fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
                
            } else {
                Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
                boolean found = false;
                SegmentEntry segEntry = null;
                while (segEntryIter.hasNext()) {
                    segEntry = segEntryIter.next();
                    try {
                        if (segEntry.segment.containsField(fieldName)) {
                            if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
                                found = true;
                                break;
                            }
                        }
                    } catch (DLIException e1) {
                        // Ignored; the search goes on with the next segment
                    }
                }
                if (!found) {
                    Object[] inserts = { fieldName, e.toString() };
                    fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT",
                            inserts), e);
                } else {
                    Object[] inserts = { fieldName, segEntry.segment.getName() };
                    fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD",
                            inserts));                    
                }
            }
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(this.getClass().getName(), "getLong(String)", fce);
            }
            throw fce;
        }
        return value;
    }
    
    /**
     * Always upper-cases both names before the key lookup.
     */
    @Override
    public void setLong(String segmentName, String fieldName, long value) throws DLIException {
    	segmentName = segmentName.toUpperCase();
        fieldName = fieldName.toUpperCase();
        FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
        if (fieldEntry == null) {
        	handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
        }
    	setValue(segmentName, fieldEntry, fieldName, value);
    }

}
