package com.ibm.ims.dli;
import com.ibm.ims.dli.types.UShortConverter;
import com.ibm.ims.dli.types.UnsupportedTypeConversion;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds one I/O area for a path of segments, the segments keyed by hierarchic depth, and a table
 * of the fields that can be read or written by "SEGMENT.FIELD" name.
 */
public class PathImpl implements Path, Cloneable {

    /**
     * The type of path.
     */
    protected int pathType = 0;

    /**
     * The contents of the I/O area.
     */
    byte[] ioarea;

    /**
     * Total length of full hierarchy.
     */
    int recordLength = 0;

    /**
     * This is set to true when the segments TreeMap is updated with a new segment entry.
     */
    boolean calculateOffsets = true;

    /**
     * Supplies the length of the output area used for the current call.
     */
    AIB aib;

    /**
     * Holds information about segments in the path and their location in the segment hierarchy.
     */
    private TreeMap<Integer, SegmentEntry> segments = new TreeMap<>();

    /**
     * Hashtable holding all sensitive fields in the path. The key is in the form segName.fieldName (all caps) and the
     * value is the FieldEntry.
     */
    protected Hashtable<String, FieldEntry> recordFields = new Hashtable<>();

    /**
     * Fields which have been modified in this path.
     */
    protected ModifiedFieldsInPath modifiedFieldsInPath = new ModifiedFieldsInPath();

    private boolean hasModifiedFields = false;

    private Hashtable<String, Vector<String>> fields;

    /**
     * The logger.
     */
    private final static Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.dli"); //$NON-NLS-1$

    /**
     * This method attempts to get the object for the specified segment and field name.
     *
     */
    @Override
    public Object getObject(String segmentName, String fieldName)
            throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
        return getObject(segmentName, fieldName, true);
    }

    /**
     * Keys in recordFields are uppercase; with callToUpper false the caller must pass names
     * already in uppercase.
     */
    public Object getObject(String segmentName, String fieldName, boolean callToUpper)
            throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {

        Object value = null;
        if (callToUpper) {
            segmentName = segmentName.toUpperCase();
            fieldName = fieldName.toUpperCase();
        }

        try {

            SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            // Field lookup uses the qualified key "SEGMENT.FIELD". A known segment with an unknown
            // field is handled on the next lines.
            FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);

            if (fieldEntry == null) {
                // This call always throws, so getValue is never reached with a null field entry.
                handleFieldNotFound(segmentEntry, fieldName);
            }

            value = getValue(fieldName, segmentEntry, fieldEntry, null);

            // Set the last column as being accessed and it is null
            if (value == null) {
                lastColumnNull = true;
            }
        }
        catch (Exception e) {

            // Every failure in the try block, including segment or field not found, reaches the
            // caller as a FieldConversionException with the original exception as its cause.
            FieldConversionException fce;
            Object[] inserts = { fieldName, segmentName, e.toString() };
            fce = new FieldConversionException(
                    DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e); //$NON-NLS-1$
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "getObject(String, String)", fce); //$NON-NLS-1$
            }
            throw fce;
        }

        return value;
    }

    /**
     * This method attempts to get the object for the specified field name. It searches all of the segments in the
     * segment hierarchy for a field of the specified name. If more than one field by that name is found, or no field
     * is found by that name, a FieldConversionException is thrown.
     *
     * @param fieldName the field name to get
     * @return the object that was read from the I/O area
     */

    @Override
    public Object getObject(String fieldName) throws SegmentNotFoundException,
            FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
        return getObject(fieldName, true);
    }

    /**
     * An unqualified name must match a retrievable field in exactly one segment of the path.
     */
    public Object getObject(String fieldName, boolean callToUpper) throws SegmentNotFoundException,
            FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
        Object value = null;
        FieldEntry fieldEntry = null;
        String segmentName = null;

        if (callToUpper) {
            fieldName = fieldName.toUpperCase();
        }

        try {
            // Locate the segment name
            FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
            fieldEntry = feas.fieldEntry;
            segmentName = feas.segName;

            SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            value = getValue(fieldName, segmentEntry, fieldEntry, null);
        }
        catch (Exception e) {
            FieldConversionException fce;

            // If we know what segment it is, it is a field conversion problem
            if (segmentName != null) {
                Object[] inserts = { fieldName, segmentName, e.toString() };
                fce = new FieldConversionException(
                        DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
            }
            // otherwise, some other kind of problem.
            else {
                // segmentName is null only when the field lookup itself failed. A secondary index
                // field of that name anywhere in the path gets its own message, and the scan stops
                // at the first segment that has one.
                Iterator<SegmentEntry> segEntryIter = segments.values().iterator();

                boolean found = false;
                SegmentEntry segEntry = null;

                while (segEntryIter.hasNext() && !found) {
                    segEntry = segEntryIter.next();
                    try {
                        if (segEntry.segment.containsField(fieldName)) {
                            BaseField baseField = segEntry.segment.getField(fieldName);
                            if (baseField instanceof SecondaryIndexDatabaseField) {
                                found = true;
                            }
                        }
                    } catch (DLIException e1) {
                        // ignore
                    }
                }

                if (!found) {

                    Object[] inserts = { fieldName, e.toString() };
                    fce = new FieldConversionException(
                            DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT", //$NON-NLS-1$
                                    inserts),
                            e);

                } else {
                    // segEntry is the segment where the scan stopped, which holds the secondary
                    // index field.
                    Object[] inserts = { fieldName, segEntry.segment.getName() };
                    fce = new FieldConversionException(
                            DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", //$NON-NLS-1$
                                    inserts));
                }
            }

            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "getObject(String)", fce); //$NON-NLS-1$
            }
            throw fce;
        }
        return value;
    }

    @Override
    public void setObject(String segmentName, String fieldName, Object value) throws DLIException {
        // Unlike getObject, names are always uppercased here.
        segmentName = segmentName.toUpperCase();
        fieldName = fieldName.toUpperCase();
        FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName); //$NON-NLS-1$

        if (fieldEntry == null) {
            FieldNotFoundException e = new FieldNotFoundException(
                    "The field '" + fieldName + "' was not found in the segment '" + segmentName + "'.");

            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "setObject(String, String, Object)", e); //$NON-NLS-1$
            }
            throw e;
        }
        setValue(segmentName, fieldEntry, fieldName, value);
    }

    @Override
    public void setObject(String fieldName, Object value) throws DLIException {
        String segmentName = null;
        FieldEntry fieldEntry = null;

        fieldName = fieldName.toUpperCase();

        try {
            // Locate the segment name
            FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);

            fieldEntry = feas.fieldEntry;
            segmentName = feas.segName;

            setValue(segmentName, fieldEntry, fieldName, value);
        }

        catch (FieldNotFoundException e) {
            // Only a not-found failure is looked at again here; ambiguity and conversion errors
            // pass straight to the caller.
            Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
            boolean found = false;
            SegmentEntry segEntry = null;

            while (segEntryIter.hasNext() && !found) {
                segEntry = segEntryIter.next();
                if (segEntry.segment.containsField(fieldName)) {
                    BaseField baseField = segEntry.segment.getField(fieldName);
                    if (baseField instanceof SecondaryIndexDatabaseField) {
                        found = true;
                    }
                }
            }
            if (!found) {
                throw e;
            } else {

                Object[] inserts = { fieldName, segEntry.segment.getName() };
                throw new FieldConversionException(
                        DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", //$NON-NLS-1$
                                inserts));
            }
        }
    }

    /**
     * We were unable to find a field entry with the specified field name and segment name. It could be that we found
     * the segment but didn't find a field by the specified name. It might be that we found the segment and we found
     * the field, but the field was not set to be retrieved.
     *
     * @param segmentEntry the segment entry generated for the field name specified by the user
     * @param fieldName the field name specified by the user
     *
     * @throws FieldNotFoundException
     */
    private void handleFieldNotFound(SegmentEntry segmentEntry, String fieldName)
            throws SegmentNotFoundException, FieldNotFoundException {
        // get a collection of all the fields in this segment
        DatabaseSegment segment = segmentEntry.segment;

        Collection<BaseField> fields = segment.getFields();
        Iterator<BaseField> fieldIter = fields.iterator();
        BaseField baseField = null;
        boolean found = false;

        // search the segment for a field with a matching name
        while (fieldIter.hasNext() && !found) {
            baseField = fieldIter.next();
            // The compare is exact, so fieldName must already be uppercase to match.
            if (baseField.getName().equals(fieldName)) {
                // found the field, but it wasn't set to be retrieved, so it won't be put in the segment
                // recordFields list.
                found = true;
            }
        }

        // didn't find the field
        if (!found) {
            Object[] inserts = { fieldName, segmentEntry.segment.getName() };
            FieldNotFoundException e = new FieldNotFoundException(
                    DLIErrorMessages.getIMSBundle().getString("FIELD_NOT_FOUND", inserts)); //$NON-NLS-1$

            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "handleFieldNotFound(SegmentEntry, String)", e); //$NON-NLS-1$
            }
            throw e;
        }

        // found the field, but it wasn't set to be retrieved.
        Object[] inserts = { fieldName, segmentEntry.segment.getName() };
        // The field is defined in the segment but has no entry in recordFields, so it is reported
        // as not marked for retrieval. This method always throws.
        FieldNotFoundException e = new FieldNotFoundException(
                DLIErrorMessages.getIMSBundle().getString("FIELD_NOT_MARKED_FOR_RETRIEVAL", inserts)); //$NON-NLS-1$

        if (logger.isLoggable(Level.FINER)) {
            logger.throwing(getClass().getName(), "handleFieldNotFound(SegmentEntry, String)", e); //$NON-NLS-1$
        }
        throw e;
    }

    /**
     * We couldn't find the field named by the user. This can happen if the user specified a segment name and we
     * couldn't find it or it can happen if the user specified a field name in the segment and we couldn't find it.
     *
     * @param fieldEntry
     * @param segmentName
     * @param fieldName
     *
     * @throws SegmentNotFoundException could not find a segment by that name in the path
     * @throws FieldNotFoundException found the specified segment, but could not find the field in that segment.
     */
    private void handleFieldOrSegmentNotFound(FieldEntry fieldEntry, String segmentName, String fieldName)
            throws FieldNotFoundException, SegmentNotFoundException {
        // assume that we can't find the segment and then we find something different
        boolean found = false;

        // search for the specified segment
        Iterator<SegmentEntry> iter = segments.values().iterator();
        while (iter.hasNext() && !found) {
            SegmentEntry entry = iter.next();
            DatabaseSegment segment = entry.segment;
            if (segment.getName().equals(segmentName)) {
                // found the segment, but did not locate the field
                found = true;
            }
        }

        // found the segment, but not the field
        if (found) {
            Object[] inserts = { fieldName, segmentName };
            FieldNotFoundException e = new FieldNotFoundException(
                    DLIErrorMessages.getIMSBundle().getString("FIELD_NOT_FOUND", inserts)); //$NON-NLS-1$

            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "handleFieldOrSegmentNotFound(FieldEntry, String, String)", e); //$NON-NLS-1$
            }
            throw e;
        }
        // couldn't find the segment in the list..build a list of valid segment names
        else {
            Object[] inserts = new Object[2];
            inserts[0] = segmentName;
            SegmentEntry entry = null;
            StringBuffer sb = new StringBuffer();

            // The message lists every segment in the path in depth order, separated by single
            // spaces.
            iter = segments.values().iterator();
            while (iter.hasNext()) {
                entry = iter.next();
                sb.append(entry.segment.getName());
                if (iter.hasNext()) {
                    sb.append(" ");
                }
            }
            inserts[1] = sb.toString();
            SegmentNotFoundException e = new SegmentNotFoundException(DLIErrorMessages.getIMSBundle().getString(
                    "SEGMENT_NOT_IN_PATH", inserts)); //$NON-NLS-1$

            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "handleFieldOrSegmentNotFound(FieldEntry, String, String)", e); //$NON-NLS-1$
            }
            throw e;
        }
    }

    /**
     * This method looks through all segments in the path and attempts to locate the field entry specified by the end
     * user. If more than one such entry is located, an exception is thrown. If no such entry is found, an exception is
     * thrown.
     *
     * @param fieldName the name of the field to locate
     * @return the field entry that was located for the specified field name.
     *
     * @throws DLIException
     * @throws FieldAmbiguityException
     * @throws FieldNotFoundException
     * @throws SegmentNotFoundException
     */
    private FieldEntryAndSegName getFieldEntryAndSegName(String fieldName)
            throws FieldNotFoundException, FieldAmbiguityException, SegmentNotFoundException, DLIException {
        String segmentName = null;

        FieldEntryAndSegName value = new FieldEntryAndSegName();
        boolean found = false;

        Collection<SegmentEntry> segs = segments.values();
        for (SegmentEntry se : segs) {
            segmentName = se.getSegment().getName();

            if (recordFields.containsKey(segmentName + "." + fieldName)) {
                // A second segment holding the same field name is an error, and the message names
                // both segments.
                if (found) {
                    Object[] inserts = { fieldName, value.segName, segmentName };
                    FieldAmbiguityException e = new FieldAmbiguityException(
                            DLIErrorMessages.getIMSBundle().getString("FIELD_AMBIGUITY", inserts)); //$NON-NLS-1$

                    if (logger.isLoggable(Level.FINER)) {
                        logger.throwing(getClass().getName(), "getFieldEntryAndSegName(String)", e); //$NON-NLS-1$
                    }
                    throw e;
                }

                try {
                    // The entry is taken from the segment itself, not from recordFields, which
                    // only served as the membership test.
                    value.fieldEntry = se.getSegment().getFieldEntry(fieldName);
                    value.segName = segmentName;
                    found = true;
                }
                catch (DLIException e) {
                    throw e;
                }

            }
        }

        if (!found) {
            Object[] inserts = { fieldName };

            FieldNotFoundException e = new FieldNotFoundException(
                    DLIErrorMessages.getIMSBundle().getString("FIELD_NOT_FOUND_NO_SEGMENT_NAME", inserts)); //$NON-NLS-1$

            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "getFieldEntryAndSegName(String)", e); //$NON-NLS-1$
            }
            throw e;
        }

        return value;
    }

    /**
     * This method gets the data type for the specified segment and field name.
     *
     * @param segName the DB segment that contains the field
     * @param fieldName the name of the field to retrieve
     * @return the data type for the specified field
     */
    public Class<?> getFieldDataType(String segName, String fieldName) {
        String segmentAndField = segName + "." + fieldName;
        FieldEntry fieldEntry = recordFields.get(segmentAndField);
        // The pair must be present in recordFields under uppercase names; names are not uppercased
        // here.
        return fieldEntry.getBaseField().getType();
    }

    public void addSegment(DatabaseSegment segment, Hashtable<String, FieldEntry> sensitiveFields) {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "addSegment(DatabaseSegment, Hashtable<String, FieldEntry>)", //$NON-NLS-1$
                    "segmentName: " + segment.getName()); //$NON-NLS-1$
        }

        // Force calculation of the offsets in the segment, since this has changed
        calculateOffsets = true;

        SegmentEntry entry = new SegmentEntry(segment);
        // Keying by depth makes ascending iteration top-down order, and a second segment at the
        // same depth replaces the first one.
        segments.put(Integer.valueOf(segment.getHierarchicDepth()), entry);

        Enumeration<String> keyEnum = sensitiveFields.keys();
        String fullyQualifiedName = null;
        while (keyEnum.hasMoreElements()) {
            fullyQualifiedName = keyEnum.nextElement();
            // Entries from the caller overwrite any entry already held under the same qualified
            // name.
            recordFields.put(fullyQualifiedName, sensitiveFields.get(fullyQualifiedName));
        }

        // For variable length segment see if it's LL field has been added to recordFields.
        // If it hasn't then we need to manually add it.
        if (segment.isVariableLength()) {

            // Let's indicate the hierarchy is variable length
            isVariableLength = true;

            FieldEntry llField = segment.getLLField();

            String fullyQualifiedLLName = segment.getName() + "." + llField.getBaseField().getName();
            // The LL field is added only when the caller did not supply it, so a variable-length
            // segment always has its length prefix addressable.
            if (recordFields.get(fullyQualifiedLLName) == null) {
                recordFields.put(fullyQualifiedLLName, llField);
            }

        }

        // For any map controlfields that do not already exist into the record fields, add them in.
        if (segment.hasMaps()) {

            // Enumerate of the map control field names
            Enumeration<String> controlFieldNames = segment.controlFieldToMapReference.keys();

            String controlFieldName = null;
            while (controlFieldNames.hasMoreElements()) {

                // Get name of control field
                controlFieldName = controlFieldNames.nextElement();

                // Find map associated with control field
                DBMapImpl map = segment.controlFieldToMapReference.get(controlFieldName);

                // Skip maps whose control field lives in another segment
                if (map.getControlSegmentName() == null || map.getControlSegmentName().isEmpty()) {

                    // Setup the fully qualified name
                    String fullyQualifiedControlField = segment.getName() + "." + controlFieldName;

                    // Only control fields in this segment are added here, and an existing entry is
                    // never replaced.
                    if (recordFields.get(fullyQualifiedControlField) == null) {

                        FieldEntry controlField; // Find the field entry

                        try {
                            controlField = segment.getFieldEntry(controlFieldName);
                        }
                        catch (DLIException e) {
                            // Wrapped because this method declares no checked exceptions.
                            throw new RuntimeException(e);
                        }

                        recordFields.put(fullyQualifiedControlField, controlField);
                    }
                }
            }
        }

        if (logger.isLoggable(Level.FINEST)) {
            logger.exiting(getClass().getName(), "addSegment(DatabaseSegment, Hashtable<String, FieldEntry>)"); //$NON-NLS-1$
        }

    }

    /**
     * Add the specified segment to this path.
     *
     * @param segment
     */
    public void addSegment(DatabaseSegment segment) {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "addSegment(DatabaseSegment)", "segmentName: " + segment.getName()); //$NON-NLS-1$
        }

        // Force calculation of the offsets in the segment, since this has changed
        calculateOffsets = true;

        SegmentEntry entry = new SegmentEntry(segment);

        // Integer key is used to order map contents
        segments.put(Integer.valueOf(segment.getHierarchicDepth()), entry);

        // Is this hierarchy variable length
        if (segment.isVariableLength()) {
            isVariableLength = true;
        }

        Iterator<FieldEntry> iter = segment.getFieldEntries().iterator();
        FieldEntry fieldEntry = null;
        DatabaseField dbField = null;
        String segmentName = segment.getName();
        String keyName = null;
        int keyType = -1;

        while (iter.hasNext()) {
            fieldEntry = iter.next();
            keyName = segmentName + "." + fieldEntry.getBaseField().getName();
            // Unlike the other overload, every field entry of the segment is added, under its
            // qualified name.
            recordFields.put(keyName, fieldEntry);

            // For paths of type 30, remember the fields whose key type is 2201
            if (this.pathType == 30) {
                // pathType must be set before segments are added, because the check is made here
                // at add time and not later.
                dbField = (DatabaseField) fieldEntry.getBaseField();
                keyType = dbField.getKeyType();
                if (keyType == 2201) {
                    DefaultInfo info = new DefaultInfo(entry, fieldEntry, keyType);
                    defaultFields.put(keyName, info);
                }
            }

        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "addSegment(DatabaseSegment)"); //$NON-NLS-1$
        }
    }

    /**
     * Locate a segment entry based on the segment name.
     *
     * @param segmentName the segment name
     * @return a segment entry
     *
     * @throws SegmentNotFoundException not segment found by the specified name
     */
    public SegmentEntry getSegmentEntry(String segmentName) throws SegmentNotFoundException {
        // A linear scan in depth order by exact name; the first match wins.
        Iterator<SegmentEntry> iter = segments.values().iterator();
        SegmentEntry entry = null;
        boolean found = false;

        while (iter.hasNext() && !found) {
            entry = iter.next();
            if (entry.segment.getName().equals(segmentName)) {
                found = true;
            }
        }

        // could not locate the segment entry, throw an exception
        if (!found) {
            Object[] inserts = new Object[2];
            inserts[0] = segmentName;
            iter = segments.values().iterator();
            entry = null;
            StringBuffer sb = new StringBuffer();

            while (iter.hasNext()) {
                entry = iter.next();

                sb.append(entry.segment.getName());
                if (iter.hasNext()) {
                    sb.append(" "); //$NON-NLS-1$
                }
            }
            inserts[1] = sb.toString();
            SegmentNotFoundException e = new SegmentNotFoundException(
                    DLIErrorMessages.getIMSBundle().getString("SEGMENT_NOT_IN_PATH", inserts)); //$NON-NLS-1$

            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "getSegmentEntry(String)", e); //$NON-NLS-1$
            }
            throw e;
        }

        return entry;
    }

    /**
     * Locate the segment based on the segment name.
     *
     * @param segmentName the segment name
     * @return the database segment entry
     *
     * @throws SegmentNotFoundException not segment found by the specified name
     */
    DatabaseSegment getSegment(String segmentName) throws SegmentNotFoundException {

        SegmentEntry entry = getSegmentEntry(segmentName);

        return entry.segment;
    }

    /**
     * This method looks through all the segments in the path and sets the record offset of each segment and the
     * total record length.
     *
     */
    void calculateSegmentOffsets() {

        // Offsets accumulate in depth order. Example: lengths 20, 30 and 10 give offsets 0, 20 and
        // 50 and a recordLength of 60.
        recordLength = 0;
        Iterator<SegmentEntry> iter = segments.values().iterator();
        SegmentEntry entry = null;

        while (iter.hasNext()) {
            entry = iter.next();
            entry.recordOffset = recordLength;
            recordLength += entry.segment.getLength();
        }

        // Cleared so offsets are recalculated only after a later addSegment sets the flag again.
        calculateOffsets = false;
    }

    private void calculateRetrieveFieldsFullPath() {

        int segmentOffset = 0;
        Iterator<SegmentEntry> iter = segments.values().iterator();

        retrieveFields = new TreeMap<>();
        SegmentEntry entry = null;

        while (iter.hasNext()) {
            entry = iter.next();

            // With lengths 20, 30 and 10 this builds {0: 20, 20: 30, 50: 10}.
            retrieveFields.put(Integer.valueOf(segmentOffset), Integer.valueOf(entry.segment.getLength()));
            segmentOffset += entry.segment.getLength();
        }

    }

    Vector<SegmentEntry> getSegmentsInHierarchicOrder() {
        return null;
    }

    Vector<SegmentEntry> getSegmentsInReverseHierarchicOrder() {
        return null;
    }

    /**
     * This method sets the ioarea instance variable to the specified byte array and resets the tracking of
     * existing segments and modified fields.
     */
    public void setIOArea(byte[] ioarea) {
        this.ioarea = ioarea;
        // Resetting to null forces presence of segments to be worked out again for the new bytes.
        this.segmentsExistInPath = null;
        this.modifiedFieldsInPath = new ModifiedFieldsInPath();
        this.hasModifiedFields = false;
    }

    /**
     * This method is used to calculate the segments that exist in the IO area for the current path.
     *
     * @throws UnsupportedTypeConversion
     * @throws IOException
     */
    private void calculateSegmentsExistInIOArea() throws UnsupportedTypeConversion, IOException {
        // Only done for paths of type 10
        if (this.getPathType() == 10
                && this.aib != null) {
            // Only called usefully after calculateSegmentOffsets, since recordOffset of each entry
            // is read here as the position of the LL field.
            int relativeSegmentOffset = 0;
            this.segmentsExistInPath = new Hashtable<>();
            UShortConverter llTypeConverter = new UShortConverter();
            Collection<SegmentEntry> segmentCollection = this.segments.values();
            for (SegmentEntry currentSegmentEntry : segmentCollection) {

                if (currentSegmentEntry.getSegment().isVariableLength()) {
                    // The LL value is the first 2 bytes of the segment, read as an unsigned short,
                    // so it lies between 0 and 65535.
                    int llValue = (Integer) llTypeConverter.readObject(this.ioarea,
                            (currentSegmentEntry.recordOffset), 2, Integer.class, null);
                    // A variable-length segment counts as present only if its LL is non-zero and
                    // the running total stays within getOAUse(). Example: getOAUse() 50, a fixed
                    // segment of 20, then LL 25: 20 + 25 = 45 <= 50, so both are present.
                    if ((relativeSegmentOffset + llValue) <= this.aib.getOAUse() && llValue != 0) {
                        // The stored value is the defined segment length, not the LL value.
                        this.segmentsExistInPath.put(currentSegmentEntry.getSegment().getName(),
                                currentSegmentEntry.getSegment().getLength());
                        relativeSegmentOffset += llValue;
                    }

                } else {
                    // A fixed-length segment needs its full length to fit. Continuing the example,
                    // a next segment of 10 gives 45 + 10 = 55 > 50, so it is left out. Later
                    // segments are still tested against 45.
                    if ((relativeSegmentOffset
                            + currentSegmentEntry.getSegment().getLength()) <= this.aib
                                    .getOAUse()) {
                        this.segmentsExistInPath.put(currentSegmentEntry.getSegment().getName(),
                                currentSegmentEntry.getSegment().getLength());
                        relativeSegmentOffset += currentSegmentEntry.getSegment().getLength();
                    }

                }
            }
        }
    }

    /**
     * This method copies outputAreaUsed bytes, starting at the given position of the direct byte buffer, into the
     * io area.
     *
     * @param directByteBuffer
     * @param position
     * @param outputAreaUsed
     */
    public void setIOAreaFromDirectByteBuffer(ByteBuffer directByteBuffer, int position, int outputAreaUsed) {
        // A new array of exactly outputAreaUsed bytes, so nothing is shared with the buffer.
        this.ioarea = new byte[outputAreaUsed];
        directByteBuffer.position(position);
        // Moves the buffer position to position + outputAreaUsed; it throws if fewer bytes than
        // that remain.
        directByteBuffer.get(this.ioarea, 0, outputAreaUsed);
        this.segmentsExistInPath = null;
        this.modifiedFieldsInPath = new ModifiedFieldsInPath();
        this.hasModifiedFields = false;
    }

    /**
     * Sets the bytes of the whole path and marks the full I/O area as modified.
     *
     * @param ioarea
     */
    public void setPathBytes(byte[] ioarea) {
        this.ioarea = ioarea;
        this.modifiedFields = new TreeMap<>();
        // Marks the whole area, offset 0 for its full length, as modified.
        this.modifiedFields.put(0, ioarea.length);
        this.setPathBytesCalled = true;
    }

    /**
     * Sets the bytes of the whole path from the first ioAreaUsed bytes of the buffer and marks the full I/O area as
     * modified.
     *
     * @param buffer
     * @param ioAreaUsed
     * @throws DLIException if ioAreaUsed is negative or exceeds the buffer capacity
     */
    public void setPathBytes(ByteBuffer buffer, int ioAreaUsed) throws DLIException {
        // The capacity check comes before the negative check, and the negative-length message is
        // given the capacity, not the value passed.
        if (ioAreaUsed > buffer.capacity()) {
            Object[] inserts = { ioAreaUsed, buffer.capacity() };
            throw new DLIException(DLIErrorMessages.getIMSBundle().getString("IOAREAUSED_EXCEEDS", inserts)); //$NON-NLS-1$
        }

        Object[] inserts = { buffer.capacity() };
        if (ioAreaUsed < 0) {
            throw new DLIException(DLIErrorMessages.getIMSBundle().getString("IOAREAUSED_NEGATIVE", inserts)); //$NON-NLS-1$
        }

        buffer.position(0);
        // A direct buffer has no accessible backing array, so its whole content is copied out and
        // then cut to ioAreaUsed.
        if (buffer.isDirect()) {
            byte[] tempIo = new byte[buffer.capacity()];
            buffer.get(tempIo);
            if (ioAreaUsed != buffer.capacity()) {
                tempIo = Arrays.copyOf(tempIo, ioAreaUsed);
            }
            this.ioarea = tempIo;
        } else if (ioAreaUsed != buffer.capacity()) {
            // Arrays.copyOf cuts the copy to ioAreaUsed bytes, so later writes to the buffer are
            // not seen.
            byte[] tempIo = Arrays.copyOf(buffer.array(), ioAreaUsed);
            this.ioarea = tempIo;
        } else {
            // When the full capacity is used, the heap buffer's backing array is kept without
            // copying, so the path and the buffer share the same bytes.
            this.ioarea = buffer.array();
        }

        this.modifiedFields = new TreeMap<>();
        // The length is taken from the array actually kept, which equals ioAreaUsed.
        this.modifiedFields.put(0, this.ioarea.length);
        this.setPathBytesCalled = true;
    }

    public boolean setPathBytesCalled() {
        return setPathBytesCalled;
    }

    /**
     * these fields help to keep track of things set by setPathBytes calls.
     */
    private boolean setPathBytesCalled = false;
    /**
     * Maps a start offset in the I/O area to a length in bytes; the setPathBytes methods store the
     * single entry {0: whole length}.
     */
    private TreeMap<Integer, Integer> modifiedFields;
    /**
     * Start offset to length for each segment in ascending depth order, so together the entries
     * cover the whole path with no gaps.
     */
    private TreeMap<Integer, Integer> retrieveFields;
    private Hashtable<String, DefaultInfo> defaultFields;
    private boolean lastColumnNull;

    /**
     * these fields help to determine if the current record is a variable record.
     */
    private boolean isVariableLength = false;

    /**
     * Segment name to segment length for segments found present in the I/O area; null means not
     * computed for the current I/O area.
     */
    private Hashtable<String, Integer> segmentsExistInPath = null;

    /**
     * Remembers the segment, the field and its key type for fields recorded by
     * addSegment(DatabaseSegment).
     */
    private class DefaultInfo {
        SegmentEntry segmentEntry;
        FieldEntry fieldEntry;
        int keyType = -1;

        DefaultInfo(SegmentEntry segmentEntry, FieldEntry fieldEntry, int keyType) {
            this.segmentEntry = segmentEntry;
            this.fieldEntry = fieldEntry;
            this.keyType = keyType;
        }

    }

    /**
     * Result pair for an unqualified field lookup: the entry found and the segment it belongs to.
     */
    private class FieldEntryAndSegName {

        FieldEntry fieldEntry;
        String segName;

    }

}
