package com.ibm.ims.workbench.model.utilities;

import com.ibm.ims.dbd.DependingOnFieldValueType;
import com.ibm.ims.dbd.HdamAndHidamDataSetType;
import com.ibm.ims.dbd.IndexType;
import com.ibm.ims.dbd.PhysicalDatatypeType;
import com.ibm.ims.dbd.ValueDatatypeType;
import com.ibm.ims.dbd.YesnoType;
import com.ibm.ims.workbench.model.AreaStmt;
import com.ibm.ims.workbench.model.DBDConstants;
import com.ibm.ims.workbench.model.DataExitRoutine;
import com.ibm.ims.workbench.model.DbdModel;
import com.ibm.ims.workbench.model.FieldModel;
import com.ibm.ims.workbench.model.HidamDataSetModel;
import com.ibm.ims.workbench.model.LogicalChildModel;
import com.ibm.ims.workbench.model.MappingCaseModel;
import com.ibm.ims.workbench.model.MappingModel;
import com.ibm.ims.workbench.model.SegmentModel;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The DDL Generator class generates CREATE DATABASE and CREATE TABLE
 * statements for a DBD model object.
 *
 */
public class DatabaseDDLGenerator {

	public static final String COPYRIGHT = "Licensed Material - Property of Example Corp. 5655-TDA (C) Copyright Example Corp. 2018-2023. All Rights Reserved. " + //$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or disclosure restricted by " + //$NON-NLS-1$
			"GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

	// Current dataset label. Keeps track of last dataset used for
	// dataset generation for HDAM/PHDAM/HIDAM/PHIDAM databases.
	private static String currentDatasetLabel;
	
	// List of used dataset labels.  Needed to avoid duplicate
	// dataset generation for HDAM/PHDAM/HIDAM/PHIDAM databases.
	private static ArrayList<String> usedDatasetLabels;
	
	/**
	 * Shared state set by genDbdDdl and genSegmDdl; the generators read it instead of taking a
	 * parameter.
	 */
	private static boolean isDropCommand = false;
	private static boolean generateComments = true;
	/**
	 * CR, TAB and END are not final because setStatementFormat replaces them.
	 */
	private static String CR = System.getProperty("line.separator"); //$NON-NLS-1$
	private static String TAB = "    "; //$NON-NLS-1$
	private static String END = ";"; //$NON-NLS-1$
	private static final String QUOTE = "\""; //$NON-NLS-1$

	/**
	 * Items with remarks found while a segment's columns, maps, cases and logical children are
	 * generated; they are read when the table statement closes. casesWithRemarks holds {map name,
	 * case} and caseFieldsWithRemarks holds {field, map, case, segment}.
	 */
	private static Vector<FieldModel> fieldsWithRemarks;
	private static Vector<LogicalChildModel> lchildWithRemarks;
	private static Vector<MappingModel> mapsWithRemarks;
	private static Vector<Object[]> casesWithRemarks;
	private static Vector<Object[]> caseFieldsWithRemarks;

	static public void setStatementFormat(boolean needFormat) {
		// One-way switch. Passing false puts each statement on one line with single spaces and
		// ends it with the line separator instead of ';'. Passing true later does not restore the
		// defaults, and the change affects every later call.
		if (!needFormat) {
			CR = ""; //$NON-NLS-1$
			TAB = " "; //$NON-NLS-1$
			END = System.getProperty("line.separator"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Lets callers split the generated text into statements using whatever END is currently in
	 * use.
	 */
	static public String getStatementEnd() {
		return END;
	}
	
	
	/**
	 * Generates the CREATE DATABASE and CREATE TABLESPACE/TABLE statements
	 * for the specified DBD model object.  This access method is thread-safe.  
	 * 
	 * @param dbdModel
	 *            model of the DBD
	 **/
	static public synchronized String genDbdDdl(DbdModel dbdModel, boolean generateTable, boolean genDrop, boolean genComments) throws ModelException {
		String genDbdSource = ""; //$NON-NLS-1$
		
		// These shared statics are read by every generator below. This method is static
		// synchronized, so it locks the class object, and callers of this method and genSegmDdl
		// run one at a time.
		isDropCommand = genDrop;
		generateComments = genComments;
		
		if (dbdModel.getAccessType() == DBDConstants.MSDB) {
			// MSDBs are not supported by the IMS DDL interface
			throw new ModelException("MSDBs are not supported by the IMS DDL interface."); //$NON-NLS-1$
		} else {
			String dbdStmt = genDBDStmt(dbdModel);
			
			String datasetSegmStmts = ""; //$NON-NLS-1$
			String areaStmts = ""; //$NON-NLS-1$
			// if we are not generating a table (table not in design) don't 
			// generate datasets, areas, DEDB area segments, or segments.
			if(generateTable) {	
				// PHDAM, PHIDAM, DEDB, PSINDEX and LOGICAL reach genDatasetSegmStmts but get no
				// tablespace there. Only HDAM and HIDAM build one tablespace per dataset, in
				// genHdamDatasetSegmStmts.
				if (dbdModel.getAccessType() == DBDConstants.HSAM ||
					dbdModel.getAccessType() == DBDConstants.SHSAM ||
					dbdModel.getAccessType() == DBDConstants.GSAM ||
					dbdModel.getAccessType() == DBDConstants.HISAM ||
					dbdModel.getAccessType() == DBDConstants.SHISAM ||
					dbdModel.getAccessType() == DBDConstants.INDEX ||
					dbdModel.getAccessType() == DBDConstants.PSINDEX ||
					dbdModel.getAccessType() == DBDConstants.PHDAM ||
					dbdModel.getAccessType() == DBDConstants.PHIDAM ||
					dbdModel.getAccessType() == DBDConstants.DEDB ||
					dbdModel.getAccessType() == DBDConstants.LOGICAL) {
					
					// DEDB areas become tablespaces of their own.
					if (dbdModel.getAccessType() == DBDConstants.DEDB) {
						areaStmts = genAreaStmts(dbdModel);
					}
					datasetSegmStmts = genDatasetSegmStmts(dbdModel);
	
				}
				else if (dbdModel.getAccessType() == DBDConstants.HDAM ||
						 dbdModel.getAccessType() == DBDConstants.HIDAM) {
					
					datasetSegmStmts = genHdamDatasetSegmStmts(dbdModel);
				}
			}
			
			// Create order is database, areas, then tablespaces and tables. Drop mode reverses it,
			// so contained objects are dropped before the database.
			if(!isDropCommand) {
				if(dbdModel.getAccessType() == DBDConstants.DEDB) {
					genDbdSource = dbdStmt + areaStmts + datasetSegmStmts;
				}
				else if(dbdModel.getAccessType() == DBDConstants.INDEX) {
					genDbdSource = dbdStmt + datasetSegmStmts;
				}
				else {
					genDbdSource = dbdStmt + datasetSegmStmts;
				}
			}
			else {
				if(dbdModel.getAccessType() == DBDConstants.DEDB) {
					genDbdSource = datasetSegmStmts + areaStmts + dbdStmt;
				}
				else if(dbdModel.getAccessType() == DBDConstants.INDEX) {
					genDbdSource = datasetSegmStmts + dbdStmt;
				}
				else {
					genDbdSource = datasetSegmStmts +  dbdStmt;
				}
			}
		}
		
		return genDbdSource;
	}

	
	/**
	 * Generates the CREATE TABLESPACE statements for the specified DEDB database. 
	 *
	 * @param dbdModel
	 *            model of the DBD
	 **/	
	static private String genAreaStmts(DbdModel dbdModel) {
		// Stays null when the DBD has no areas; it becomes an empty string only once an area
		// exists.
		String areaStmts = null;
		
		Iterator<AreaStmt> areaIter = dbdModel.getAreaList().iterator();
		
		if(areaIter.hasNext()) {
			areaStmts = ""; //$NON-NLS-1$
		}
		
		while (areaIter.hasNext()) {
			AreaStmt newArea = areaIter.next();

			if(!isDropCommand) {
				// Each area becomes a tablespace named by getDd1(), with primary size and the UOW
				// and ROOT pairs, as in UOW(10,5) ROOT(20,4).
				String areaStmt = "CREATE TABLESPACE " + newArea.getDd1() + " IN " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						dbdModel.getDBDName() + CR + TAB;
				areaStmt +=  "SIZE PRIMARY " + newArea.getSize(); //$NON-NLS-1$
				areaStmt +=  " UOW(" + newArea.getUowNumber1() + "," + newArea.getUowOverflow1() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				areaStmt +=  " ROOT(" + newArea.getRootNumber2() + "," + newArea.getRootOverflow2() +  ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				// Area remarks follow only in create mode, only when generateComments is set, and
				// only when getJaxbArea() is non-null.
				areaStmts += wrapStmt(areaStmt);
				
				//Generate remark for area.
				if(newArea.getJaxbArea() != null && generateComments) {
					String comments = newArea.getJaxbArea().getRemarks();
					if (comments != null && !comments.isEmpty()) {
						areaStmts += wrapStmt("COMMENT ON TABLESPACE " + newArea.getDd1() + " IN " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								dbdModel.getDBDName() + " IS " + remarksHelper(comments)); //$NON-NLS-1$
					}
				}				
			}
			else {
				String areaStmt = "DROP TABLESPACE " + newArea.getDd1() + " IN " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						dbdModel.getDBDName() + CR + TAB;
				areaStmts += wrapStmt(areaStmt);
			}			
		}

		return areaStmts;
	}

	/**
	 * Generates the CREATE TABLE or DROP TABLE statement for the
	 * specified segment, without its child segments.
	 * 
	 * @param dbdModel
	 * 				  model of the DBD being generated
	 * 
	 * @param segmentName
	 * 				  name identifier of segment to generate
	 * 
	 * @param isDrop
	 * 				  true if we are generating drop statements, false 
	 * 				  if we are generating create statements.
	 */
	static public synchronized String genSegmDdl(DbdModel dbdModel, String segmentName, boolean isDrop) 
			throws ModelException, IOException {
		// Sets only isDropCommand; generateComments keeps the value from the last genDbdDdl call,
		// which is true initially.
		isDropCommand = isDrop;
		String genSrcDbd = null;
		
		// MSDBs are not supported by the IMS DDL interface
		if (dbdModel.getAccessType() != DBDConstants.MSDB) {
			// Generates only the named segment, not its children. An MSDB returns null.
			ArrayList<String> segmFieldLchildXdfldStmts = new ArrayList<String>();
			genSegmStmts(dbdModel.getSegment(segmentName), segmFieldLchildXdfldStmts, false);
			genSrcDbd = stringArrayToString(segmFieldLchildXdfldStmts);
		}
		
		return genSrcDbd;
	}
	
	
	/*
	 * Utility to convert an ArrayList of strings to one string.
	 */
	static private String stringArrayToString(ArrayList<String> list) {
		String string = ""; //$NON-NLS-1$
	
		Iterator<String> elements = list.iterator();
		while (elements.hasNext())
		{
			string += elements.next();
	    }
	    
	    return string;
	} //end stringArrayToString()


	/*
	 * Generate the SQL statements for creating datasets, tables, columns,
	 * indices, and foreign keys.
	 */
	static private String genDatasetSegmStmts(DbdModel dbdModel) 
		throws ModelException {
		ArrayList<String> segmFieldLchildXdfldStmts;
		String datasetSegmStmts = ""; //$NON-NLS-1$
		
		segmFieldLchildXdfldStmts = new ArrayList<String>();
		
		// Generate dataset creation commands for the following classes of services:
		//      dbdModel.getAccessType() == DBDConstants.HISAM;
		//      dbdModel.getAccessType() == DBDConstants.SHISAM;
		//      dbdModel.getAccessType() == DBDConstants.HDAM;
		//      dbdModel.getAccessType() == DBDConstants.HIDAM;
		//      dbdModel.getAccessType() == DBDConstants.GSAM;
		//      dbdModel.getAccessType() == DBDConstants.HSAM;
		//      dbdModel.getAccessType() == DBDConstants.SHSAM;
		//      dbdModel.getAccessType() == DBDConstants.INDEX;
		if(dbdModel.getAccessType() != DBDConstants.DEDB && 
				dbdModel.getAccessType() != DBDConstants.PSINDEX &&
				dbdModel.getAccessType() != DBDConstants.PHDAM &&
				dbdModel.getAccessType() != DBDConstants.PHIDAM &&
				dbdModel.getAccessType() != DBDConstants.LOGICAL) {
			// The tablespace statement comes before all table statements in both create and drop
			// mode.
			String datasetStmt = genDatasetStmt(dbdModel);
			datasetSegmStmts = datasetStmt;
		}
		
		// A DBD without a root segment yields only the tablespace statement.
		if(dbdModel.getRootSegment() != null) {
			genSegmStmts(dbdModel.getRootSegment(), segmFieldLchildXdfldStmts, true);
		}
		
		for (int i = 0; i < segmFieldLchildXdfldStmts.size(); i++) {
			datasetSegmStmts += segmFieldLchildXdfldStmts.get(i);
		}
		
		return datasetSegmStmts;
	}

	/*
	 * Generate the SQL statements for creating datasets, tables, columns,
	 * indices, and foreign keys.
	 */
	static private String genHdamDatasetSegmStmts(DbdModel dbdModel) 
		throws ModelException {
		ArrayList<String> segmFieldLchildXdfldStmts;

		// At least one dataset is required; get(0) below throws IndexOutOfBoundsException on an
		// empty list.
		ArrayList<HidamDataSetModel> hdamDatasets = dbdModel.getHidamDataset();
		
		// Set the current dataset label.
		currentDatasetLabel = hdamDatasets.get(0).getLabel();
		// A missing label, or one starting with GENDS, is replaced by the first dataset's ddname1.
		if(currentDatasetLabel == null || currentDatasetLabel.indexOf("GENDS") == 0) //$NON-NLS-1$
			currentDatasetLabel = hdamDatasets.get(0).getDdname1();
		
		segmFieldLchildXdfldStmts = new ArrayList<String>();
		// Reset per DBD, so each dataset label yields at most one CREATE TABLESPACE within this
		// call.
		usedDatasetLabels = new ArrayList<String>();
		genHdamSegmStmts(hdamDatasets, dbdModel.getRootSegment(), segmFieldLchildXdfldStmts);
		
		String hdamDatasetSegmStmts = ""; //$NON-NLS-1$
		for (int i = 0; i < segmFieldLchildXdfldStmts.size(); i++) {
			hdamDatasetSegmStmts += segmFieldLchildXdfldStmts.get(i);
		}
		
		return hdamDatasetSegmStmts;
	}

	/*
	 * Generate a tablespace for root or dependent HDAM/PHDAM/HIDAM/PHIDAM segments.
	 */
	static private void genHdamDatasetStmt(ArrayList<HidamDataSetModel> hdamDatasets, 
											 SegmentModel segmentModel,
											 ArrayList<String> segmFieldLchildXdfldStmts)
		throws ModelException {
		// Emits the tablespace for the root's dataset. For a dependent it emits one only when the
		// segment's dataset label differs from currentDatasetLabel, that is, when the depth-first
		// walk enters another dataset. Dependent segments must have a dataset label.
		String dbdName = segmentModel.getDbdName();
		boolean found = false;
		
		String datasetLabel = segmentModel.getDatasetLabel();
		
		// The root segment uses the first dataset
		if(segmentModel.isRoot()) {
			// The root always takes the first dataset in the list, whatever its label.
			segmFieldLchildXdfldStmts.add(genHdamDatasetStmt(hdamDatasets.get(0), dbdName));
		}
		else if(!datasetLabel.equals(currentDatasetLabel)) {
			// Entered a new dataset
			currentDatasetLabel = datasetLabel;
			
			// The current label has already been switched, so a label with no matching dataset
			// still counts as entered and produces nothing.
			for(int i = 0; i < hdamDatasets.size() && !found; i++) {
				String actualLabel = hdamDatasets.get(i).getLabel();
				// A dataset without an explicit label is matched by its generated label.
				if(actualLabel == null) {
					if(hdamDatasets.get(i).getGeneratedLabel().equals(datasetLabel)) {
						// found
						found = true;
						segmFieldLchildXdfldStmts.add(genHdamDatasetStmt(hdamDatasets.get(i), dbdName));
					}
				}
				else if(actualLabel.equals(datasetLabel)) {
					// found
					found = true;
					segmFieldLchildXdfldStmts.add(genHdamDatasetStmt(hdamDatasets.get(i), dbdName));
				}
			}
		}
	}
	
	/*
	 * Helper function used by genHdamDatasetSegmStmts().
	 * Recursively list HDAM/PHDAM/HIDAM/PHIDAM segments.
	 */
	static private void genHdamSegmStmts(ArrayList<HidamDataSetModel> hdamDatasets, 
			 						     SegmentModel segmentModel,
			 						     ArrayList<String> segmFieldLchildXdfldStmts)
		throws ModelException {
	
		DBDConstants dbdAccessType = segmentModel.getDbdModel().getAccessType();
		String dbdName = segmentModel.getDbdName();

		// In create mode the tablespace for this segment's dataset is emitted before the table.
		// This call must also run before getCurrentDatasetName below, which reads the
		// currentDatasetLabel it updates.
		if (!isDropCommand) {
			genHdamDatasetStmt(hdamDatasets, segmentModel, segmFieldLchildXdfldStmts);
		}
		
		// initialize remarks vectors
		mapsWithRemarks = new Vector<MappingModel>();
		// These vectors are shared statics, reset for every segment. The column, map and LCHILD
		// generators fill them, and the add...Remarks calls read them when this table's statement
		// closes. The recursion into children resets them again, so remark output must finish
		// before it.
		casesWithRemarks = new Vector<Object[]>();
		fieldsWithRemarks = new Vector<FieldModel>();
		lchildWithRemarks = new Vector<LogicalChildModel>();
		caseFieldsWithRemarks = new Vector<Object[]>();
		
		String segmStmt;
		int numberOfChildren = 0;

		String tableName = segmentModel.getName();
		
		// Use the IMS name if the name is empty or null
		if (tableName == null || tableName.isEmpty()) {
			tableName = segmentModel.getImsName();	
		}

		// Must escape table name if it is a reserved word
		// or there were special characters.
		if(Utility.isQuoteNeeded(tableName) || Utility.isReservedName(tableName)) {
			tableName = QUOTE + tableName + QUOTE;
		}

		if (!isDropCommand) {
			segmStmt = "CREATE TABLE " + tableName;  //$NON-NLS-1$
			
			// count segment field and mapping children
			numberOfChildren = segmentModel.getSegmentType().getFieldOrMappingOrLchild().size();
			// Generate fields (columns), mappings (mapping case fields), and
			// logical children (foreign keys).
			if(numberOfChildren > 0 | segmentModel.getParent() != null) {
				// The parenthesis opens when the segment has fields, mappings or logical children,
				// or has a parent whose FOREIGN KEY clause goes inside it.
				segmStmt += " ("; //$NON-NLS-1$
			}
			segmFieldLchildXdfldStmts.add(segmStmt);
			
			genFieldStmts(segmentModel, segmFieldLchildXdfldStmts);
			genMaps(segmentModel, segmFieldLchildXdfldStmts);
			genLchildStmts(segmentModel, segmFieldLchildXdfldStmts);
						
			segmStmt = addPARENT("", segmentModel, dbdAccessType); //$NON-NLS-1$

			// This is the same condition as the opening parenthesis; the two must change together
			// or the statement is unbalanced.
			segmStmt += ((numberOfChildren > 0 | segmentModel.getParent() != null) ? ") " : " ") +  //$NON-NLS-1$ //$NON-NLS-2$
						"IN " + dbdName + "." + getCurrentDatasetName(segmentModel) + CR + TAB; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			String internalName = segmentModel.getImsName();
			if(Utility.isQuoteNeeded(internalName)) {
				internalName = QUOTE + internalName + QUOTE;
			}
			
			segmStmt += "INTERNALNAME " + internalName + CR + //$NON-NLS-1$
						TAB;

			// A maxBytes of -1 means the segment has no length of its own, so a SOURCE clause is
			// written instead of MAXBYTES.
			if(segmentModel.getMaxBytes() == -1) {
				segmStmt = addSOURCE(segmStmt, segmentModel, dbdAccessType);
			}
			else {
				segmStmt = addBYTES(segmStmt, segmentModel);
			}
			// Same clauses in the same order as the HISAM branch of addSegmInfo; a clause change
			// may be needed in both places.
			segmStmt = addLPARENT(segmStmt, segmentModel, dbdAccessType);
			segmStmt = addFREQ(segmStmt, segmentModel);
			segmStmt = addPOINTER(segmStmt, segmentModel, dbdAccessType);
			segmStmt = addRULES(segmStmt, segmentModel, dbdAccessType);
			segmStmt = addSEGMEXIT(segmStmt, segmentModel);
			segmStmt = addCOMPRTN(segmStmt, segmentModel, dbdAccessType);
			
			// addSEGMEncoding closes the CREATE TABLE with wrapStmt. Every table clause must be
			// added before it, and the COMMENT statements after it.
			segmStmt = addSEGMEncoding(segmStmt, segmentModel);
			segmStmt = addSEGMRemarks(segmStmt, segmentModel);
			segmStmt = addMapRemarks(segmStmt, segmentModel);
			segmStmt = addFieldRemarks(segmStmt);
			segmStmt = addLChildRemarks(segmStmt, segmentModel);
			segmFieldLchildXdfldStmts.add(segmStmt);
		}
		else {
			// In drop mode the table is dropped first. The tablespace of its dataset is dropped
			// after it, if this segment enters a new dataset.
			segmStmt = wrapStmt("DROP TABLE " + tableName + " IN " + segmentModel.getDbdName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			segmFieldLchildXdfldStmts.add(segmStmt);
			genHdamDatasetStmt(hdamDatasets, segmentModel, segmFieldLchildXdfldStmts);
		}
		
		Iterator<SegmentModel> childIter = segmentModel.getChildSegments().iterator();
		while (childIter.hasNext()) {
			SegmentModel child = childIter.next();
			// Recursively call genHdamSegmStmts for each child (child will get its mapping
			// and parent parameters and recurse further if it has children.)
			genHdamSegmStmts(hdamDatasets, child, segmFieldLchildXdfldStmts);
		}
		
	}

	/**
	 * Returns the dataset name for the current segment model.
	 * 
	 * @param segmentModel  
	 *                Segment model object
	 * 
	 * @return <code>String</code> object that contains dataset name
	 */
	static private String getCurrentDatasetName(SegmentModel segmentModel) {
		// Maps currentDatasetLabel to the ddname1 of the dataset that carries that label, explicit
		// or generated. With no match, the label itself is returned.
		String retVal = currentDatasetLabel;
		
		ArrayList<HidamDataSetModel> hdamDatasets = segmentModel.getDbdModel().getHidamDataset();
		for(int i = 0; i < hdamDatasets.size(); i++) {
			HidamDataSetModel currentModel = hdamDatasets.get(i);
			String label = currentModel.getLabel();
			if(label == null)
				label = currentModel.getGeneratedLabel();
			if(label.equals(currentDatasetLabel)) {
				retVal = currentModel.getDdname1();
				break;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Generates the mapping statements for a segment.
	 * 
	 * @param segmentModel  
	 *                Segment model object
	 * @param segmFieldLchildXdfldStmts
	 *              ArrayList object in which to add the generated statements
	 * @throws ModelException
	 */
	static private void genMaps(SegmentModel segmentModel,
			ArrayList<String> segmFieldLchildXdfldStmts) 
			throws ModelException {

		// Pre-calculated strings of spaces used to indent fields
		// within the "CREATE TABLE" statement to make it more readable.
		String mapPadding = TAB + TAB;
		
		// Generate mappings: a MAP clause per mapping, a CASE clause
		// per mapping case, and the case fields as columns.
		Iterator<MappingModel> mappings = segmentModel.getMappingList();
		// Each mapping yields MAP dependingOn AS name( followed by one CASE clause per case, each
		// holding its fields. Cases are separated by "),"; the last case closes with ")".
		while (mappings.hasNext()) {
			MappingModel fieldMap = mappings.next();
			genDFSMAPStmts(fieldMap, segmentModel, segmFieldLchildXdfldStmts);
			
			Iterator<MappingCaseModel> mappingCaseIter = fieldMap.getMappingCases();
			while (mappingCaseIter.hasNext()) {
				MappingCaseModel mappingCase = mappingCaseIter.next();
				genDFSCASEStmts(fieldMap, mappingCase, segmentModel, segmFieldLchildXdfldStmts);
				genCaseFieldStmts(fieldMap, mappingCase, segmentModel, segmFieldLchildXdfldStmts);
				
				// Terminate the CASE clause for the mapping case.
				if (mappingCaseIter.hasNext()) {
					segmFieldLchildXdfldStmts.add(CR + mapPadding + "),"  //$NON-NLS-1$
							+ CR + mapPadding);
				} else {
					segmFieldLchildXdfldStmts.add(CR + mapPadding + ")"); //$NON-NLS-1$
				}
			}
			
			// Terminate the MAP clause; a comma follows unless this is the
			// last clause of the table.
			if (!mappings.hasNext() && (!segmentModel.isRoot() || segmentModel.getChildSegments().isEmpty())) {
				// After the last mapping of a table, a comma is still needed when LCHILD clauses
				// follow or a FOREIGN KEY follows for a dependent segment.
				if(!segmentModel.getLogicalChildList().isEmpty() || !segmentModel.isRoot())
					segmFieldLchildXdfldStmts.add(CR + TAB + "), "); //$NON-NLS-1$
				else
					segmFieldLchildXdfldStmts.add(CR + TAB + ")"); //$NON-NLS-1$
			}
			else {
				// Between mappings, and after the last mapping of a root that has child segments,
				// the clause ends with a comma and a new line.
				segmFieldLchildXdfldStmts.add(CR + TAB + ")," + CR + TAB); //$NON-NLS-1$
			}
		}
	
	}
	
	/**
	 * Generates the CREATE TABLE statements for a segment.
	 * 
	 * @param segmentModel  
	 *                Segment model object
	 * @param segmFieldLchildXdfldStmts
	 *              ArrayList object in which to add the generated statements
	 * @param includeChildren
	 *              Flag used to stop recursive loop
	 * @throws ModelException
	 */
	static private void genSegmStmts(SegmentModel segmentModel,
			ArrayList<String> segmFieldLchildXdfldStmts, boolean includeChildren) 
			throws ModelException {

		// Generates one table statement. When includeChildren is true it recurses depth-first, so
		// a parent's table always comes before its children's, in both create and drop mode.
		DBDConstants dbdAccessType = segmentModel.getDbdModel().getAccessType();
		
		// initialize remarks vectors
		mapsWithRemarks = new Vector<MappingModel>();
		// Reset per segment. The column, map and LCHILD generators fill these, and the remark
		// builders read them before this method recurses.
		casesWithRemarks = new Vector<Object[]>();
		fieldsWithRemarks = new Vector<FieldModel>();
		lchildWithRemarks = new Vector<LogicalChildModel>();
		caseFieldsWithRemarks = new Vector<Object[]>();
		
		String segmStmt;
		int numberOfChildren = 0;
		
		String tableName = segmentModel.getName();
		
		// Use the IMS name if the name is empty or null
		if (tableName == null || tableName.isEmpty()) {
			tableName = segmentModel.getImsName();	
		}

		// Must escape table name if it is a reserved word
		// or there are special characters.
		if(Utility.isQuoteNeeded(tableName) || Utility.isReservedName(tableName)) {
			tableName = QUOTE + tableName + QUOTE;
		}
		
		boolean needCloseParent;
		
		if (!isDropCommand) {
			segmStmt = "CREATE TABLE " + tableName;  //$NON-NLS-1$
			
			// Generate fields (columns), mappings (mapping case fields), and
			// logical children (foreign keys).
			numberOfChildren = segmentModel.getSegmentType().getFieldOrMappingOrLchild().size();

			// The parenthesis is needed when there are column clauses or a FOREIGN KEY.
			needCloseParent = (numberOfChildren > 0 | segmentModel.getParent() != null);
			
			// LOGICAL segments get no column definitions. Their parenthesis holds only the FOREIGN
			// KEY, so it opens only for a dependent segment.
			if(dbdAccessType == DBDConstants.LOGICAL) {	
				if(segmentModel.getParent() != null) {
					needCloseParent = true;
					segmStmt += " (" + CR + TAB; //$NON-NLS-1$
				}
				else {
					needCloseParent = false;
				}
				segmFieldLchildXdfldStmts.add(segmStmt);
			}
			else {
				if(needCloseParent) {
					segmStmt += " ("; //$NON-NLS-1$
				}
				segmFieldLchildXdfldStmts.add(segmStmt);
				
				genFieldStmts(segmentModel, segmFieldLchildXdfldStmts);
				genMaps(segmentModel, segmFieldLchildXdfldStmts);
				// GSAM segments get no LCHILD clauses, INTERNALNAME, segment properties or LCHILD
				// remarks.
				if(dbdAccessType != DBDConstants.GSAM) {
					genLchildStmts(segmentModel, segmFieldLchildXdfldStmts);
				}
			}
			
			// Without an open parenthesis, the FOREIGN KEY text, or the empty result, starts on a
			// new indented line.
			segmStmt = addPARENT(needCloseParent ? "" : CR + TAB, segmentModel, dbdAccessType); //$NON-NLS-1$

		    // Unlike the HDAM/HIDAM path, these tables are placed with IN DATABASE rather than in
		    // a named tablespace.
		    segmStmt += (needCloseParent ? ") " : "" ) +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
		    		"IN DATABASE " + segmentModel.getDbdName() + CR + TAB; //$NON-NLS-1$	    

			if(dbdAccessType != DBDConstants.GSAM) {
				String internalName = segmentModel.getImsName();
				if(Utility.isQuoteNeeded(internalName)) {
					internalName = QUOTE + internalName + QUOTE;
				}
				segmStmt += "INTERNALNAME " + internalName + CR + //$NON-NLS-1$
							TAB;			
			}

			if(dbdAccessType != DBDConstants.GSAM) {
				segmStmt = addSegmInfo(segmStmt, segmentModel, dbdAccessType);
			}

			// addSEGMEncoding ends the CREATE TABLE with wrapStmt; the remark statements appended
			// after it are separate statements.
			segmStmt = addSEGMEncoding(segmStmt, segmentModel);
			segmStmt = addSEGMRemarks(segmStmt, segmentModel);
			segmStmt = addMapRemarks(segmStmt, segmentModel);
			segmStmt = addFieldRemarks(segmStmt);
			if(dbdAccessType != DBDConstants.GSAM) {
				segmStmt = addLChildRemarks(segmStmt, segmentModel);
			}
		}
		else {
			segmStmt = wrapStmt("DROP TABLE " + tableName + " IN " + segmentModel.getDbdName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// Both modes add the statement here, before any child statements.
		segmFieldLchildXdfldStmts.add(segmStmt);
		
		if(includeChildren) {
			Iterator<SegmentModel> childIter = segmentModel.getChildSegments().iterator();
			while (childIter.hasNext()) {
				SegmentModel child = childIter.next();
				genSegmStmts(child, segmFieldLchildXdfldStmts, true);
			}
		}
	}


	/*
	 * Helper method used by genSegmStmts to provide segment properties
	 * for the CREATE TABLE statement.  Not used for GSAM segments.
	 */
	static private String addSegmInfo(String segmStmt, SegmentModel segmentModel, DBDConstants dbdAccessType) {
		// a lot of processing here based on access type
		if(dbdAccessType == DBDConstants.HSAM || dbdAccessType == DBDConstants.SHSAM) {
			// HSAM and SHSAM take only length and frequency.
			segmStmt = addBYTES(segmStmt, segmentModel);
			segmStmt = addFREQ(segmStmt, segmentModel);
		}
		else if(dbdAccessType == DBDConstants.HISAM || dbdAccessType == DBDConstants.SHISAM) {
			// A maxBytes of -1 means no length of its own, so SOURCE is written instead of
			// MAXBYTES.
			if(segmentModel.getMaxBytes() == -1) {
				segmStmt = addSOURCE(segmStmt, segmentModel, dbdAccessType);
			}
			else {
				segmStmt = addBYTES(segmStmt, segmentModel);
			}
			segmStmt = addLPARENT(segmStmt, segmentModel, dbdAccessType);
			segmStmt = addFREQ(segmStmt, segmentModel);
			segmStmt = addPOINTER(segmStmt, segmentModel, dbdAccessType);
			segmStmt = addRULES(segmStmt, segmentModel, dbdAccessType);
			segmStmt = addSEGMEXIT(segmStmt, segmentModel);
			segmStmt = addCOMPRTN(segmStmt, segmentModel, dbdAccessType);
		}
		else if(dbdAccessType == DBDConstants.PHDAM || dbdAccessType == DBDConstants.PHIDAM) {
			segmStmt = addLPARENT(segmStmt, segmentModel, dbdAccessType);
			segmStmt = addBYTES(segmStmt, segmentModel);
			segmStmt = addFREQ(segmStmt, segmentModel);
			segmStmt = addPOINTER(segmStmt, segmentModel, dbdAccessType);
			segmStmt = addRULES(segmStmt, segmentModel, dbdAccessType);
			segmStmt = addSEGMEXIT(segmStmt, segmentModel);
			segmStmt = addDSGROUP(segmStmt, segmentModel);
			segmStmt = addCOMPRTN(segmStmt, segmentModel, dbdAccessType);
		}
		else if(dbdAccessType == DBDConstants.DEDB) {
			segmStmt = addBYTES(segmStmt, segmentModel);
			segmStmt = addRULES(segmStmt, segmentModel, dbdAccessType);
			segmStmt = addTYPE(segmStmt, segmentModel);
			segmStmt = addSSPTR(segmStmt, segmentModel);
			segmStmt = addSEGMEXIT(segmStmt, segmentModel);
			segmStmt = addCOMPRTN(segmStmt, segmentModel, dbdAccessType);
		}
		else if(dbdAccessType == DBDConstants.INDEX) {
			segmStmt = addBYTES(segmStmt, segmentModel);
			segmStmt = addFREQ(segmStmt, segmentModel);
		}
		else if(dbdAccessType == DBDConstants.PSINDEX) {
			segmStmt = addBYTES(segmStmt, segmentModel);
			segmStmt = addFREQ(segmStmt, segmentModel);
		}
		else if(dbdAccessType == DBDConstants.LOGICAL) {
			segmStmt = addSOURCE(segmStmt, segmentModel, dbdAccessType);
			segmStmt = addFREQ(segmStmt, segmentModel);
		}
		
		return segmStmt;
	}
	

	/**
	 * Generates the field definitions for a segment.
	 * 
	 * @param segmentModel  
	 *                Segment model object
	 * @param segmFieldLchildXdfldStmts
	 *              ArrayList object in which to add the generated statements
	 * @throws ModelException
	 */
	static private void genFieldStmts(SegmentModel segmentModel,
			ArrayList<String> segmFieldLchildXdfldStmts) 
			throws ModelException {	
	
		// Generate fields. Add each field in a table not associated
		// with a map.
		Vector<FieldModel> fieldList = segmentModel.getFieldList(true,false);
		
		// Add sysRel fields to segment's field list
		Vector<FieldModel> sysRelFields = segmentModel.getSysRelFieldList();
		if(sysRelFields != null) {
			// System-related fields are appended after the regular fields, so their columns come
			// last.
			fieldList.addAll(sysRelFields);
		}
		
		Iterator<FieldModel> fieldIter = fieldList.iterator();
		
		// Generate each field related to the segment.
		while (fieldIter.hasNext()) {
			FieldModel fieldModel = fieldIter.next();
			genOneFieldStmt(segmentModel, fieldModel, segmFieldLchildXdfldStmts);
			
			String fieldStmt = CR + TAB;
			// add comma if there are logical children, mappings, or there 
			// are more fields to process.
			if (fieldIter.hasNext() || 
				!segmentModel.getLogicalChildList().isEmpty() ||
				!segmentModel.getMapList().isEmpty() || !segmentModel.isRoot()) {
				// Between fields only the comma is added, because the next field starts with its
				// own CR + TAB. After the last field the comma is followed by CR + TAB. Example:
				// fields A and B of a dependent segment give A, then B, then a comma and a line
				// break.
				fieldStmt = "," + (!fieldIter.hasNext() ? fieldStmt : ""); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// A field that needs no comma is still followed by CR + TAB.
			segmFieldLchildXdfldStmts.add(fieldStmt);
		}
	}

	/**
	 * Helper function which generates the column definition and
	 * marshaller statements for one field.
	 * 
	 * @param segmentModel  
	 *                Segment model object.
	 * @param fieldModel  
	 *                Field model object.
	 * @param segmFieldLchildXdfldStmts
	 *              ArrayList object in which to add the generated statements
	 * @throws ModelException
	 */
	static private void genOneFieldStmt(SegmentModel segmentModel,
			FieldModel fieldModel,
			ArrayList<String> segmFieldLchildXdfldStmts) 
			throws ModelException {	

		String fieldStmt;
		// A field with an empty name gets no column, but its DFSMARSH clause below is still
		// generated. getName() must not return null.
		DBDConstants dbdAccessType = segmentModel.getDbdModel().getAccessType();

		// get the field model and build it if it is not empty
		if (!fieldModel.getName().isEmpty()) {
			fieldStmt = CR + TAB;
			
			// Add properties common to all segment types
			// Put the field's name and type on the line for readability
			if(dbdAccessType == DBDConstants.HSAM ||
					dbdAccessType == DBDConstants.SHSAM ||
					dbdAccessType == DBDConstants.HISAM ||
					dbdAccessType == DBDConstants.SHISAM ||
					dbdAccessType == DBDConstants.HDAM ||
					dbdAccessType == DBDConstants.PHDAM ||
					dbdAccessType == DBDConstants.HIDAM ||
					dbdAccessType == DBDConstants.PHIDAM ||
					dbdAccessType == DBDConstants.DEDB ||
					dbdAccessType == DBDConstants.INDEX ||
					dbdAccessType == DBDConstants.PSINDEX ||
					dbdAccessType == DBDConstants.GSAM) {

				// The clause order forms the column definition: name, data type with length,
				// start, occurs, TYPE, INTERNALNAME, PRIMARY KEY, IN parent, REDEFINES.
				fieldStmt = addFieldNAME(fieldStmt, fieldModel, ""); //$NON-NLS-1$
				fieldStmt = addFieldDataTYPE(fieldStmt, fieldModel);
				
				// Must follow addFieldDataTYPE, because for CHAR the length is appended directly
				// to the type, as in CHAR(10).
				fieldStmt = addFieldBYTES(fieldStmt, fieldModel, segmentModel);
				fieldStmt = addFieldSTART(fieldStmt, fieldModel, segmentModel, ""); //$NON-NLS-1$
				fieldStmt = addMinMaxOccursDependsOn(fieldStmt, fieldModel, ""); //$NON-NLS-1$
				fieldStmt = addFieldTYPE(fieldStmt, fieldModel, ""); //$NON-NLS-1$
				
				fieldStmt = addFieldInternalNAME(fieldStmt, fieldModel, ""); //$NON-NLS-1$
				fieldStmt = addFieldKEY(fieldStmt, fieldModel, ""); //$NON-NLS-1$
				fieldStmt = addFieldParent(fieldStmt, fieldModel, ""); //$NON-NLS-1$
				
				fieldStmt = addRedefines(fieldStmt, fieldModel, ""); //$NON-NLS-1$
				
				// Fields with remarks are remembered here and become COMMENT ON COLUMN statements
				// after the table statement closes.
				if(dbdAccessType != DBDConstants.LOGICAL) {
					String remarks = fieldModel.getRemarks();
					if(remarks != null && !remarks.isEmpty()) {
						fieldsWithRemarks.add(fieldModel);
					}
				}
			}
			
			segmFieldLchildXdfldStmts.add(fieldStmt);
		}

		// Generate DFSMARSH fields
		genDFSMARSHStmts(fieldModel, segmFieldLchildXdfldStmts,""); //$NON-NLS-1$

	}

	/**
	 * Generates the field definitions for a mapping case.
	 * 
	 * @param mappingModel  
	 *                Mapping model object
	 * @param mappingCase  
	 *                Mapping case model object
	 * @param segmentModel  
	 *                Segment model associated with mappingCase
	 * @param segmFieldLchildXdfldStmts
	 *              ArrayList object in which to add the generated statements
	 * @throws ModelException
	 */
	static private void genCaseFieldStmts(MappingModel mappingModel, MappingCaseModel mappingCase,
			SegmentModel segmentModel, ArrayList<String> segmFieldLchildXdfldStmts) throws ModelException {
		
		// Case fields are indented two TABs deeper than ordinary table columns.
		String mapPadding = TAB + TAB;
		String fieldStmt = null;
		FieldModel fieldModel;
		
		DBDConstants dbdAccessType = segmentModel.getDbdModel().getAccessType();

		List<FieldModel> caseFieldList = mappingCase.getFieldList(false);
		Iterator<FieldModel> caseFieldIt = caseFieldList.iterator();

		while(caseFieldIt.hasNext()) {
			fieldModel = caseFieldIt.next();
			// get the field model and build it if it is not empty
			if (!fieldModel.getName().isEmpty()) {
				fieldStmt = CR + TAB;
				// Add properties common to all segment types
				// Put the field's name and type on the line for readability
				if(dbdAccessType == DBDConstants.HSAM ||
						dbdAccessType == DBDConstants.SHSAM ||
						dbdAccessType == DBDConstants.HISAM ||
						dbdAccessType == DBDConstants.SHISAM ||
						dbdAccessType == DBDConstants.HDAM ||
						dbdAccessType == DBDConstants.PHDAM ||
						dbdAccessType == DBDConstants.HIDAM ||
						dbdAccessType == DBDConstants.PHIDAM ||
						dbdAccessType == DBDConstants.DEDB ||
						dbdAccessType == DBDConstants.GSAM ||
						dbdAccessType == DBDConstants.INDEX ||
						dbdAccessType == DBDConstants.PSINDEX) {
					
					fieldStmt = addFieldNAME(fieldStmt, fieldModel, mapPadding);
					fieldStmt = addFieldDataTYPE(fieldStmt, fieldModel);

					fieldStmt = addFieldBYTES(fieldStmt, fieldModel, segmentModel);
					fieldStmt = addFieldSTART(fieldStmt, fieldModel, segmentModel, mapPadding);
					fieldStmt = addMinMaxOccursDependsOn(fieldStmt, fieldModel, mapPadding);
					fieldStmt = addFieldTYPE(fieldStmt, fieldModel, mapPadding);
					
					fieldStmt = addFieldInternalNAME(fieldStmt, fieldModel, mapPadding);
					fieldStmt = addFieldKEY(fieldStmt, fieldModel, mapPadding);
					fieldStmt = addFieldParent(fieldStmt, fieldModel, mapPadding);

					fieldStmt = addRedefines(fieldStmt, fieldModel, mapPadding);
				}
				
				if(dbdAccessType != DBDConstants.LOGICAL) {
					String remarks = fieldModel.getRemarks();
					if(remarks != null && !remarks.isEmpty()) {
						// The field is stored together with its map, case and segment, so the
						// later COMMENT ON COLUMN can address it as segment.map.case.field.
						caseFieldsWithRemarks.add(new Object[] {
								fieldModel, mappingModel, mappingCase, segmentModel
								});
					}
				}
				
				segmFieldLchildXdfldStmts.add(fieldStmt);
			}
			// Generate DFSMARSH fields and add to list
			genDFSMARSHStmts(fieldModel, segmFieldLchildXdfldStmts, mapPadding);

			// add comma if there are more to follow the DFSMARSH entry
			if(caseFieldIt.hasNext()) {
				// The comma follows the DFSMARSH clause, so it separates complete case fields.
				segmFieldLchildXdfldStmts.add(","); //$NON-NLS-1$
			}
		}
	}
	
	/*
	 * Helper utility function to generate the CASE clause of a mapping.
	 */
	static private void genDFSCASEStmts(MappingModel currentMap, MappingCaseModel currentCase, SegmentModel segmentModel,
			ArrayList<String> segmFieldLchildXdfldStmts) {
		
		String dfscaseStmt = null;
		
		String caseName = currentCase.getName();
		DependingOnFieldValueType dependingOnField = currentCase.getDependingOnFieldValue();
		// getDependingOnFieldValue() must not return null for a case.
		String caseId = dependingOnField.getValue();
		ValueDatatypeType caseIdType = dependingOnField.getValueDatatype();

		// A case without a name produces no CASE clause.
		if(caseName != null) {
			if(Utility.isQuoteNeeded(caseName) || Utility.isReservedName(caseName)) {
				caseName = QUOTE + caseName + QUOTE;
			}
			
			caseId = "'" + caseId + "'"; //$NON-NLS-1$ //$NON-NLS-2$
			// A hex-typed value gets an X prefix, so AB becomes X'AB'; other types stay as 'AB'.
			if (caseIdType == ValueDatatypeType.X) {
				caseId = "X" + caseId; //$NON-NLS-1$
			}

			dfscaseStmt = "CASE " + caseId + " AS " + caseName + "("; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			
			// Generate remarks if any
			if(generateComments) {
				String caseComments = currentCase.getRemarks();
				if (caseComments != null && !caseComments.isEmpty()) {
					// Case remarks are keyed by the unquoted map name, which is what
					// addCaseRemarks matches against.
					casesWithRemarks.add(new Object[] {
							currentMap.getName(), currentCase
						});
					// The map is recorded too, so addMapRemarks reaches this case even when the
					// map itself has no remarks.
					if(currentMap.getName() != null && !mapsWithRemarks.contains(currentMap)) {
						mapsWithRemarks.add(currentMap);
					}
				}
			}
			
			segmFieldLchildXdfldStmts.add(dfscaseStmt);
		}
	}

	
	/*
	 * Helper utility function to generate title for table-based MAP clause.
	 */
	static private void genDFSMAPStmts(MappingModel newMap, SegmentModel segmentModel,
			ArrayList<String> segmFieldLchildXdfldStmts) {
		
		String dfsmapStmt = null;
		
		String newMapName = newMap.getName();
		String dependingOnField = newMap.getDependingOnField();
		
		// The MAP clause needs both a map name and a depending-on field; otherwise nothing is
		// added.
		if(newMapName != null && dependingOnField != null) {
			if(Utility.isQuoteNeeded(newMapName) || Utility.isReservedName(newMapName)) {
				newMapName = QUOTE + newMapName + QUOTE;
			}
			if(Utility.isQuoteNeeded(dependingOnField) || Utility.isReservedName(dependingOnField)) {
				dependingOnField = QUOTE + dependingOnField + QUOTE;
			}
			
			dfsmapStmt = "MAP " + dependingOnField + " AS " +
						  newMapName +
						  "(" + CR +
						  TAB + TAB;

			// Generate remarks if any
			if(generateComments) {
				String mapComments = newMap.getRemarks();
				if (mapComments != null && !mapComments.isEmpty()) {
					mapsWithRemarks.add(newMap);
				}
			}

			segmFieldLchildXdfldStmts.add(dfsmapStmt);
		}
	}
	
	/*
	 * Helper utility function to properly construct DFSMARSHFIELD tags.
	 */
	static private void genDFSMARSHStmts(FieldModel fieldModel,
			ArrayList<String> segmFieldLchildXdfldStmts, String mapPadding) {
		
		String dfsmarshStmt = null;
		
		// Generate DFSMARSH property information
		PhysicalDatatypeType typeConverter = fieldModel.getTypeConverter();
		String userTypeConverter = fieldModel.getUserTypeConverter();
		String pattern = fieldModel.getPattern();
		
		// Only add DFSMARSHALLER if there is something to add
		if(pattern != null || typeConverter != null || userTypeConverter != null) {
			dfsmarshStmt = CR + TAB + TAB;
			int numProperties = fieldModel.getPropertyListSize();
			// Handle INTERNAL TYPECONVERTER.
			if(typeConverter != null) {
				// INTERNAL TYPECONVERTER takes precedence. USER TYPECONVERTER and its PROPERTIES
				// are written only when no internal converter is set.
				dfsmarshStmt += mapPadding + "INTERNAL TYPECONVERTER " + typeConverter; //$NON-NLS-1$
			}
			// Handle USER TYPECONVERTER fields.
			else if(userTypeConverter != null) {
				userTypeConverter = formatLongTypeConverter("'" + userTypeConverter + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				dfsmarshStmt += mapPadding + "USER TYPECONVERTER" +		//$NON-NLS-1$
						CR + TAB + TAB + TAB +	mapPadding + userTypeConverter;
				if(numProperties > 0) {
					dfsmarshStmt += CR + TAB + TAB + TAB + mapPadding + "PROPERTIES (" + CR + TAB + TAB + TAB + TAB + mapPadding; //$NON-NLS-1$
					for(int i = 0; i < numProperties; i ++) {
						// Get name and value
						String name = fieldModel.getPropertyName(i);
						String value = fieldModel.getPropertyValue(i);
						// Long name='value' entries are cut into 79-character lines. Example: a
						// 170-character entry becomes lines of 79, 79 and 12 characters; an entry
						// of exactly 80 becomes 79 plus 1.
						String newStr = "'" + name + "'" + "=" + "'" + value + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$  

						// wrap newStr if it is too long
						while (newStr.length() >= 80) {
							dfsmarshStmt +=  newStr.substring(0, 79) + CR;
							newStr = newStr.substring(79);
						}
						
						// append newStr without adding separator for last property
						if(i == (numProperties - 1)) {
							// The last property gets no comma and closes the list at the
							// converter's indentation.
							dfsmarshStmt += newStr + CR + TAB + TAB + TAB + mapPadding;
						}
						else {
							// we have to add a separator comma
							dfsmarshStmt += newStr + ", " + CR + TAB + TAB + TAB + TAB + mapPadding; //$NON-NLS-1$
						}
					}
					dfsmarshStmt += ")"; //$NON-NLS-1$
				}
			}

			String fieldEncodingOverride = fieldModel.getEncoding();
			// A field CCSID override is written only with the CHAR internal converter.
			if ((fieldEncodingOverride != null) && !fieldEncodingOverride.isEmpty() &&
					 (typeConverter == PhysicalDatatypeType.CHAR)) {
				dfsmarshStmt += CR + TAB + TAB + mapPadding;
				dfsmarshStmt += "CCSID '" + fieldEncodingOverride + "'"; //$NON-NLS-1$ //$NON-NLS-2$
			}

			// Generate isSigned attribute (for DECIMAL type only)
			DBDConstants fieldDataType = fieldModel.getAppDatatype();
			// ISSIGNED appears only for DECIMAL fields that have isSigned set; any value other
			// than N means YES.
			if (fieldDataType == DBDConstants.DECIMAL) {
				if (fieldModel.getIsSigned() != null) {
					dfsmarshStmt += CR + TAB + TAB + mapPadding;
					String isSigned = "YES"; //$NON-NLS-1$
					if(fieldModel.getIsSigned() == DBDConstants.N) {
						isSigned = "NO"; //$NON-NLS-1$
					}
					dfsmarshStmt += "ISSIGNED" + isSigned;
				}
			}
			
			// Generate pattern information
			if(pattern != null && !pattern.isEmpty()) {
				dfsmarshStmt += CR + TAB + TAB + mapPadding;
				char beginChar = pattern.charAt(0);
				char endChar = pattern.charAt(pattern.length() - 1);
				
				// A single quote is added at whichever end lacks one, so abc becomes 'abc' and
				// 'abc also becomes 'abc'.
				if(beginChar != '\'') {
					dfsmarshStmt = dfsmarshStmt + "PATTERN " + '\'' + pattern; //$NON-NLS-1$
				}
				else {
					dfsmarshStmt += "PATTERN " + pattern; //$NON-NLS-1$
				}
				if (endChar != '\'')
						dfsmarshStmt += '\'';
			}
			segmFieldLchildXdfldStmts.add(dfsmarshStmt);
		}
	}

	/*
	 * Utility to wrap long USER TYPECONVERTER statements onto multiple lines.
	 */
	static private String formatLongTypeConverter(String typeConverter) {
		// Breaks the text with CR after every 79 characters. Example: an 81-character quoted name
		// becomes 79 characters, CR, then 2. Empty input returns an empty string.
		String retVal = ""; //$NON-NLS-1$
		String newStr = typeConverter;
		
		// wrap newStr if it is too long
		while (newStr.length() >= 80) {
			retVal +=  newStr.substring(0, 79) + CR;
			newStr = newStr.substring(79);
		}

		if(newStr.length() > 0)
			retVal += newStr;
		
		return retVal;
	}
	
	
	/*
	 * Generate Logical Children and their XDFLD children if any.
	 */
	static private void genLchildStmts(SegmentModel segmentModel, 
									   ArrayList<String> segmFieldLchildXdfldStmts) {
		String lchildStmt = null;
		String xdfldStmt = null;
		
		String name;

		// Only the access types listed below carry LCHILD clauses; SHISAM, HSAM, SHSAM, GSAM and
		// LOGICAL segments get none.
		DBDConstants dbdAccessType = segmentModel.getDbdModel().getAccessType();
		
		// add LCHILD stmts only when necessary based on the access type
		if(dbdAccessType == DBDConstants.HISAM || 
				dbdAccessType == DBDConstants.HDAM ||
				dbdAccessType == DBDConstants.PHDAM ||
				dbdAccessType == DBDConstants.HIDAM ||
				dbdAccessType == DBDConstants.PHIDAM ||
				dbdAccessType == DBDConstants.INDEX ||
				dbdAccessType == DBDConstants.DEDB
				|| dbdAccessType == DBDConstants.PSINDEX) {

			List<LogicalChildModel> lchildList = segmentModel.getLogicalChildList();

			if (lchildList != null) {
				Iterator<LogicalChildModel> lchildIter = lchildList.iterator();
				while (lchildIter.hasNext()) {
					LogicalChildModel lchildModel = lchildIter.next();
					// build a lchild string if appropriate based on access type
					lchildStmt = ""; //$NON-NLS-1$
					// if it is HISAM...
					if (dbdAccessType == DBDConstants.HISAM) {
						lchildStmt = addLchildNAME(lchildStmt, lchildModel);
						lchildStmt = addLchildPOINTER(lchildStmt, lchildModel, segmentModel);
						lchildStmt = addLchildPAIR(lchildStmt, lchildModel);
						lchildStmt = addLchildRULES(lchildStmt, lchildModel);
					}
					// HDAM, HIDAM, PHDAM, PHIDAM
					else if (dbdAccessType == DBDConstants.HDAM ||
							 dbdAccessType == DBDConstants.PHDAM ||
							 dbdAccessType == DBDConstants.HIDAM ||
							 dbdAccessType == DBDConstants.PHIDAM) {
						lchildStmt = addLchildNAME(lchildStmt, lchildModel);
						lchildStmt = addLchildPOINTER(lchildStmt, lchildModel, segmentModel);
						lchildStmt = addLchildPAIR(lchildStmt, lchildModel);
						lchildStmt = addLchildRULES(lchildStmt, lchildModel);
					}
					// DEDB area segments
					else if (dbdAccessType == DBDConstants.DEDB) {
						lchildStmt = addLchildNAME(lchildStmt, lchildModel);
					}
					// INDEX
					else if (dbdAccessType == DBDConstants.INDEX) {
						lchildStmt = addLchildNAME(lchildStmt, lchildModel);
						// For an index that has DEDB secondary index DBD names, the FPINDEX list
						// takes the place of the pointer clause.
						if (lchildModel.getDedbSecondIxDbdNames() != null) {
							lchildStmt = addFPLchildNAME(lchildStmt, lchildModel);
						} else {
							lchildStmt = addLchildPOINTER(lchildStmt, lchildModel, segmentModel);
						}
						lchildStmt = addLchildINDEX(lchildStmt, lchildModel);
					}
					// PSINDEX
					else if (dbdAccessType == DBDConstants.PSINDEX) {
						lchildStmt = addLchildNAME(lchildStmt, lchildModel);
						lchildStmt = addLchildINDEX(lchildStmt, lchildModel);
						lchildStmt = addLchildRKSIZE(lchildStmt, lchildModel);
					}					
					
					lchildStmt = addLchildRemarks(lchildStmt, lchildModel);
					
					// start the new line... and then end the table line.	
					name = lchildModel.getXdfldName();
					if(name == null || name.isEmpty())
						name = lchildModel.getXdfldImsName();
					
					// A comma follows when more clauses come: the FOREIGN KEY of a dependent
					// segment, another LCHILD, or this LCHILD's own XDFLD.
					if ((segmentModel.getParent() != null)
							|| lchildIter.hasNext()
							|| (name != null)) {
						lchildStmt += ","; //$NON-NLS-1$
					}
					segmFieldLchildXdfldStmts.add(lchildStmt 
							+ CR + TAB );

					// Add XDFLD statement if appropriate for the access type
					if (name != null) {
						xdfldStmt = ""; //$NON-NLS-1$
						// CONST is written only for HISAM, HDAM and HIDAM, and PSELRTN and PSELOPT
						// only for DEDB. INDEX and PSINDEX produce no XDFLD, so xdfldStmt stays
						// empty.
						if(dbdAccessType == DBDConstants.HISAM ||
								dbdAccessType == DBDConstants.HDAM || dbdAccessType == DBDConstants.HIDAM ) {
							xdfldStmt = addXdfldNAME(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldSEGMENT(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldCONST(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldSRCH(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldSUBSEQ(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldDDATA(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldNULLVAL(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldEXTRTN(xdfldStmt, lchildModel);
						}
						else if (dbdAccessType == DBDConstants.PHDAM || dbdAccessType == DBDConstants.PHIDAM ) {
							xdfldStmt = addXdfldNAME(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldSEGMENT(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldSRCH(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldSUBSEQ(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldDDATA(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldNULLVAL(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldEXTRTN(xdfldStmt, lchildModel);
						}
						else if (dbdAccessType == DBDConstants.DEDB ) {
							xdfldStmt = addXdfldNAME(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldSEGMENT(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldSRCH(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldSUBSEQ(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldDDATA(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldNULLVAL(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldEXTRTN(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldPSELRTN(xdfldStmt, lchildModel);
							xdfldStmt = addXdfldPSELOPT(xdfldStmt, lchildModel);
						}

						// An XDFLD takes a comma only when a FOREIGN KEY or another LCHILD
						// follows.
						if (!xdfldStmt.isEmpty()) {
							if ((segmentModel.getParent() != null)
									|| lchildIter.hasNext()) {
								xdfldStmt += ","; //$NON-NLS-1$
							}
							segmFieldLchildXdfldStmts.add(xdfldStmt + CR + TAB);
						}
					}
				}
			}
		}
	}



	/*
	 * Add PSELOPT attribute to LCHILD indexing statement.
	 */
	static private String addXdfldPSELOPT(String xdfldStmt, LogicalChildModel lchildModel) {
		String pselopt = lchildModel.getPselopt();
		
		if(pselopt != null) {
			if(pselopt.equals(DBDConstants.M.value())) {
				xdfldStmt += " PSELMULT"; //$NON-NLS-1$
			}
			else if(pselopt.equals(DBDConstants.S.value())) {
				xdfldStmt += " PSELSNGL"; //$NON-NLS-1$
			}
		}
		
		return xdfldStmt;
	}

	
	/*
	 * Add PSELRTN attribute to LCHILD indexing statement.
	 */
	static private String addXdfldPSELRTN(String xdfldStmt, LogicalChildModel lchildModel) {
		String pselrtn = lchildModel.getPselrtn();
		
		if(pselrtn != null) {
			xdfldStmt += " PSELRTN " + pselrtn; //$NON-NLS-1$
		}
		
		return xdfldStmt;
	}

	
	/*
	 * Generate a NULLVAL statement as a string of format HEX.
	 */
	static private String addXdfldNULLVAL(String xdfldStmt, LogicalChildModel lchildModel) {
		String nullval = lchildModel.getXfldNullval();
		
		if(nullval != null) {
			// Values already written in X'...' form are kept; everything else goes through
			// convertToHex.
			if (nullval.indexOf("X'") == -1) //$NON-NLS-1$
				nullval = convertToHex(nullval);

			xdfldStmt += " NULLVAL " + nullval; //$NON-NLS-1$
		}
		
		return xdfldStmt;
	}
	
	/**
	 * Convert the string to hex
	 */
	static private String convertToHex(String nullval) {
		// The order of the checks matters: BLANK and ZERO first, then B'...' binary, then C'...'
		// character, then any single character, then decimal digits. Anything else is wrapped as
		// hex unchanged.
		String retVal = nullval;
		
		if (nullval.equals("BLANK")) { //$NON-NLS-1$
			retVal = "X'40'"; //$NON-NLS-1$
		} else {
			if (nullval.equals("ZERO")) { //$NON-NLS-1$
				retVal = "X'00'"; //$NON-NLS-1$
			} else {
				if (nullval.indexOf("B'") == 0) { //$NON-NLS-1$
					// Parses the digits between B' and the closing quote in base 2. Example:
					// B'101' gives 5, padded to X'05'. Digits other than 0 and 1 throw
					// NumberFormatException.
					nullval =  Integer.toHexString(Integer.parseInt(
							nullval.substring(2, nullval.length() - 1), 2))
							.toUpperCase();
					retVal = "X'" + (nullval.length() < 2 ? "0" + nullval : nullval) + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				} else {
					if (nullval.indexOf("C'") == 0) { //$NON-NLS-1$
						// Only the first character after C' is converted; any further characters
						// are dropped.
						nullval = Utility.getEBCDICValue(nullval.substring(2, 3)
										.charAt(0));
						retVal = "X'" + nullval + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					} else {
						// A one-character value is taken as a character, not a number, so 5 goes
						// through getEBCDICValue and never reaches the decimal branch.
						if (nullval.length()  == 1) {
							nullval = Utility.getEBCDICValue(nullval.charAt(0));
							retVal = "X'" + nullval + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
						else {
							if(Utility.isStringNumeric(nullval)) {
								// Decimal becomes upper-case hex, left-padded to two digits.
								// Example: 10 gives X'0A' and 255 gives X'FF'; three or more hex
								// digits keep their full length.
								nullval = Integer.toHexString(Integer.parseInt(nullval, 10)).toUpperCase();
								retVal = "X'" + (nullval.length() < 2 ? "0" + nullval : nullval) + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							}
							else {
								// Text that is not numeric is assumed to be hex digits already and
								// is only wrapped.
								retVal = "X'" + nullval + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							}
						}
					}
				}
			}
		}
		
		return retVal;
	}

	
	/*
	 * Generate an EXTRTN statement as a string.
	 */
	static private String addXdfldEXTRTN(String xdfldStmt, LogicalChildModel lchildModel) {
		String extrtn = lchildModel.getXfldIndexExitRoutine();
		
		if(extrtn != null) {
			if(Utility.isQuoteNeeded(extrtn)) {
				extrtn = QUOTE + extrtn + QUOTE;
			}
			xdfldStmt += " EXTRTN " + extrtn; //$NON-NLS-1$
		}
		
		return xdfldStmt;
	}

	
	/*
	 * Generate a SRCH statement as a string of segment names separated by commas.
	 */
	static public String getXdfldSRCHString(LogicalChildModel lchildModel) {
		String retVal = addXdfldSRCH("", lchildModel); //$NON-NLS-1$
		
		return retVal.isEmpty() ? "" : retVal.substring(6); //$NON-NLS-1$
	}

	
	/*
	 * Generate a SRCH statement as a string of segment names separated by commas.
	 */
	static private String addXdfldSRCH(String xdfldStmt, LogicalChildModel lchildModel) {
		// Get the list of names if any. 
		List<String> srchList = lchildModel.getSearch();

		// Names are joined by commas without spaces, as in SRCH(A,B), on a new deeper-indented
		// line. SUBSEQ and DDATA follow the same form.
		if(srchList != null) {
			xdfldStmt += CR + TAB + TAB + "SRCH("; //$NON-NLS-1$

			Iterator<String> srchIter = srchList.iterator();
			while (srchIter.hasNext()) {
				String srch = srchIter.next();
				if (Utility.isQuoteNeeded(srch)) {
					srch = QUOTE + srch + QUOTE;
				}
				xdfldStmt += srch;
				
				if (srchIter.hasNext()) {
					xdfldStmt += ","; //$NON-NLS-1$
				}
			}

			xdfldStmt += ")"; //$NON-NLS-1$
		}

		return xdfldStmt;
	}
	
	
	/*
	 * Generate a SUBSEQ statement as a string of field names separated by commas.
	 */
	static public String getXdfldSUBSEQString(LogicalChildModel lchildModel) {
		String retVal = addXdfldSUBSEQ("", lchildModel); //$NON-NLS-1$
		
		return retVal.isEmpty() ? "" : retVal.substring(8); //$NON-NLS-1$
	}
	
	
	/*
	 * Generate a SUBSEQ statement as a string of field names separated by commas.
	 */
	static private String addXdfldSUBSEQ(String xdfldStmt, LogicalChildModel lchildModel) {
		// Get the list of names if any. 
		List<String> subseqList = lchildModel.getSubsequence();

		if(subseqList != null) {
			xdfldStmt += CR + TAB + TAB + "SUBSEQ("; //$NON-NLS-1$

			Iterator<String> subseqIter = subseqList.iterator();
			while (subseqIter.hasNext()) {
				String subseq = subseqIter.next();
				if (Utility.isQuoteNeeded(subseq)) {
					subseq = QUOTE + subseq + QUOTE;
				}
				xdfldStmt += subseq;
				
				if (subseqIter.hasNext()) {
					xdfldStmt += ","; //$NON-NLS-1$
				}
			}

			xdfldStmt += ")"; //$NON-NLS-1$
		}

		return xdfldStmt;
	}


	/*
	 * Generate a DDATA statement as a string of field names separated by commas.
	 */
	static public String getXdfldDDATAString(LogicalChildModel lchildModel) {
		String retVal = addXdfldDDATA("", lchildModel); //$NON-NLS-1$
		
		return retVal.isEmpty() ? "" : retVal.substring(7); //$NON-NLS-1$
	}

	
	/*
	 * Generate a DDATA statement as a string of field names separated by commas.
	 */
	static private String addXdfldDDATA(String xdfldStmt, LogicalChildModel lchildModel) {
		// Get the list of names if any. 
		List<String> ddataList = lchildModel.getDuplicateData();
		if(ddataList != null) {
			xdfldStmt += CR + TAB + TAB + "DDATA("; //$NON-NLS-1$

			Iterator<String> ddataIter = ddataList.iterator();
			while (ddataIter.hasNext()) {
				String ddata = ddataIter.next();
				if (Utility.isQuoteNeeded(ddata)) {
					ddata = QUOTE + ddata + QUOTE;
				}
				xdfldStmt += ddata;
				
				if (ddataIter.hasNext()) {
					xdfldStmt += ","; //$NON-NLS-1$
				}
			}

			xdfldStmt += ")"; //$NON-NLS-1$
		}

		return xdfldStmt;
	}

	
	/*
	 * Generate a CONST statement with format hex.
	 */
	static private String addXdfldCONST(String xdfldStmt, LogicalChildModel lchildModel) {
		String xdfldconst = lchildModel.getXfldConst();
		
		if(xdfldconst != null) {
			// Same rule as NULLVAL: only values not already in X'...' form are converted.
			if (xdfldconst.indexOf("X'") == -1) { //$NON-NLS-1$
				
				// conversion rules for hex
				xdfldconst = convertToHex(xdfldconst);
			}
			xdfldStmt += " CONST " + xdfldconst; //$NON-NLS-1$
		}
		
		return xdfldStmt;
	}

	
	/*
	 * Generate XDFLD names statement.  Use the xdfld name property if it is
	 * set, otherwise use the internal name.
	 */
	static private String addXdfldNAME(String xdfldStmt, LogicalChildModel lchildModel) {
		String name = lchildModel.getXdfldName();
		String internalName = lchildModel.getXdfldImsName();
		
		if(name == null || name.isEmpty())
			name = internalName;
		
		if(name != null) {
			if(Utility.isQuoteNeeded(name) || Utility.isReservedName(name)) {
				name = QUOTE + name + QUOTE;
			}

			xdfldStmt += "XDFLD " + name; //$NON-NLS-1$
			// INTERNALNAME is added only when the internal name differs from the name written
			// after XDFLD.
			if (internalName != null && !internalName.equals(name)) {
				xdfldStmt += " INTERNALNAME " + internalName; //$NON-NLS-1$
			}
		}
		
		return xdfldStmt;
	}
	
	
	/*
	 * Generate XDFLD segment statement.
	 */
	static private String addXdfldSEGMENT(String xdfldStmt, LogicalChildModel lchildModel) {
		String segment = lchildModel.getXfldSourceSegment();

		if(segment != null) {
			if(Utility.isQuoteNeeded(segment)) {
				segment = QUOTE + segment + QUOTE;
			}
			xdfldStmt += " SEGMENT " + segment; //$NON-NLS-1$
		}

		return xdfldStmt;
	}
	

	/*
	 * Generate FPINDEX statements as a comma separated string of names.
	 */
	static public String getFPLchildNAME(LogicalChildModel lchildModel) {
		String retVal = addFPLchildNAME("", lchildModel); //$NON-NLS-1$
		return retVal.isEmpty() ? "" : retVal.substring(8, retVal.length() - 1); //$NON-NLS-1$
	}

	
	/*
	 * Generate FPINDEX statements as a comma separated string of names.
	 */
	static private String addFPLchildNAME(String lchildStmt, LogicalChildModel lchildModel) {
		List<String> indexDbnames = lchildModel.getDedbSecondIxDbdNames();
		String dbname;

		if (indexDbnames != null) {
			Iterator<String> iter = indexDbnames.iterator();
			if (iter.hasNext()) {
				// Build the FPINDEX(...) list.
				String spacing = CR + TAB + TAB;
				// If the statement already ends with a space, the list continues on the same line;
				// otherwise it starts a new indented line. An empty statement gets no leading spacing.
				if(lchildStmt.isEmpty() || lchildStmt.charAt(lchildStmt.length() - 1) == ' ')
					spacing = ""; //$NON-NLS-1$
	
				lchildStmt += spacing + "FPINDEX("; //$NON-NLS-1$
				while (iter.hasNext()) {
					dbname = iter.next();
					lchildStmt += dbname;
	
					if (iter.hasNext()) {
						lchildStmt += ","; //$NON-NLS-1$
					}
				}

				lchildStmt += ")"; //$NON-NLS-1$
			}
		}

		return lchildStmt;
	}


	/*
	 * Record logical children that have LCHILD or XDFLD remarks.
	 */
	static private String addLchildRemarks(String lchildStmt, LogicalChildModel lchildModel) {
		if(generateComments) {
			String comments = lchildModel.getLchildRemarks();
			// A logical child is recorded once even when both it and its XDFLD have remarks;
			// addLChildRemarks then checks both texts.
			if (comments != null && !comments.isEmpty()) {
				lchildWithRemarks.add(lchildModel);
			}
			else if(lchildModel.getXdfld() != null) {
				comments = lchildModel.getXdfldRemarks();
				if (comments != null && !comments.isEmpty()) {
					lchildWithRemarks.add(lchildModel);
				}
			}
		}
		return lchildStmt;
	}

	
	/**
	 * Generate RULES property.
	 */
	static private String addLchildRULES(String lchildStmt, LogicalChildModel lchildModel) {
		DBDConstants rules = lchildModel.getRules();

		// Rules other than LAST, FIRST or HERE produce no clause.
		if(rules != null) {
			String padding = CR + TAB + TAB;
			
			if(rules == DBDConstants.LAST) {
				lchildStmt += padding + "AMBIGUOUS INSERT LAST";
			}
			else if(rules == DBDConstants.FIRST) {
				lchildStmt += padding + "AMBIGUOUS INSERT FIRST";
			}
			else if(rules == DBDConstants.HERE) {
				lchildStmt += padding + "AMBIGUOUS INSERT HERE";
			}
		}
		
		return lchildStmt;
	}
	

	/**
	 * Generate PAIR property for a logical child if appropriate.
	 */
	static private String addLchildPAIR(String lchildStmt, LogicalChildModel lchildModel) {
		String pair = lchildModel.getPair();
		if(pair != null) {
			lchildStmt += CR + TAB + TAB + "PAIR " + pair; //$NON-NLS-1$
		}
		
		return lchildStmt;
	}

	/**
	 * Generate INDEX property if appropriate for the access type.
	 */
	static private String addLchildINDEX(String lchildStmt, LogicalChildModel lchildModel) {
		String index = lchildModel.getIndex();
		if(index != null) {
			if(Utility.isQuoteNeeded(index)) {
				index = QUOTE + index + QUOTE;
			}
			String spacing = CR + TAB + TAB;
			if(lchildStmt.charAt(lchildStmt.length() - 1) == ' ')
				spacing = ""; //$NON-NLS-1$

			lchildStmt += spacing + "INDEXFIELD " + index; //$NON-NLS-1$
		}
		return lchildStmt;
	}

	/**
	 * Generate RKSIZE property if appropriate for the access type.
	 */
	static private String addLchildRKSIZE(String lchildStmt, LogicalChildModel lchildModel) {
		Integer rksize = lchildModel.getRootKeySize();
		if(rksize != null) {
			String spacing = CR + TAB + TAB;
			if(lchildStmt.charAt(lchildStmt.length() - 1) == ' ')
				spacing = ""; //$NON-NLS-1$

			lchildStmt += spacing + "RKSIZE " + rksize; //$NON-NLS-1$
		}
		return lchildStmt;
	}
	
	/**
	 * Generate LCHILD pointer property.
	 */
	static private String addLchildPOINTER(String lchildStmt, LogicalChildModel lchildModel,
										   SegmentModel segmentModel) {
		DBDConstants pointer = lchildModel.getPointer();

		if(pointer != null) {
			String padding = CR + TAB + TAB;
			
			// SNGL, DBLE, INDX and SYMB are spelled out; any other constant is written by its enum
			// name.
			String ptrString = pointer.name();
			if(pointer == DBDConstants.SNGL) {
				ptrString = padding + "SINGLE";
			}
			else if(pointer == DBDConstants.DBLE) {
				ptrString = padding + "DOUBLE";
			}
			else if(pointer == DBDConstants.INDX) {
				ptrString = padding + "INDEX";
			}
			else if(pointer == DBDConstants.SYMB) {
				ptrString = padding + "SYMBOL";
			}
			else {
				ptrString = padding + ptrString;
			}
			
			lchildStmt += ptrString;
		}
		
		return lchildStmt;
	}
	
	/**
	 * Generate a LCHILD segment name, qualified by its DBD name if present.
	 */
	static public String getLchildNAME(LogicalChildModel lchildModel) {
		String retVal = addLchildNAME("", lchildModel);  //$NON-NLS-1$
		return retVal.isEmpty() ? "" : retVal.substring(7);  //$NON-NLS-1$
	}

	/**
	 * Generate a LCHILD segment name, qualified by its DBD name if present.
	 */
	static private String addLchildNAME(String segmStmt, LogicalChildModel lchildModel) {
		String name = lchildModel.getName();
		
		if(Utility.isQuoteNeeded(name))
			name = QUOTE + name + QUOTE;

		String dbname = lchildModel.getDbd();

		// A logical child in another DBD is qualified as dbd.name.
		if(dbname == null) {
			segmStmt += "LCHILD " + name; //$NON-NLS-1$
		}
		else {
			segmStmt += "LCHILD " + dbname + "." + name; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
		}
		
		return segmStmt;
	}

	/**
	 * Generate field name statement.  Use the field's name property if it
	 * is set, otherwise use the field's IMS name.
	 * <p>
	 * The mapPadding passed in is used for indentation inside a mapping.
	 */
	static private String addFieldNAME(String fieldStmt, FieldModel fieldModel, String mapPadding) {
		String externalName = fieldModel.getName();
		
		// Falls back to getImsName() when the external name is null or empty.
		if(externalName == null || externalName.isEmpty())
			externalName = fieldModel.getImsName();

		if(Utility.isQuoteNeeded(externalName) || Utility.isReservedName(externalName)) {
			externalName = QUOTE + externalName + QUOTE;
		}

		fieldStmt += mapPadding + externalName;

		return fieldStmt;
	}

	
	/**
	 * Generate INTERNALNAME clause if appropriate.  Only system-related fields, or
	 * non-array fields without a parent field, of at most 255 bytes and with a start
	 * position, get an INTERNALNAME clause.
	 * <p>
	 * The mapPadding passed in is used for indentation inside a mapping.
	 * 
	 */
	static private String addFieldInternalNAME(String fieldStmt, FieldModel fieldModel,
			String mapPadding) {

		DBDConstants dataType = fieldModel.getPhysicalOrAppDataType();

		// Example: a 300-byte field gets no INTERNALNAME unless it is system-related.
		if (fieldModel.isSysRelField() ||
				(!dataType.equals(DBDConstants.ARRAY)
						&& fieldModel.getParentField() == null
						&& fieldModel.getBytes() <= 255
						&& fieldModel.getStartPos() > 0)) {
			
			String internalName = fieldModel.getImsName();

			if (internalName != null && !internalName.isEmpty()) {
				if(Utility.isQuoteNeeded(internalName)) {
					internalName = QUOTE + internalName + QUOTE;
				}
				fieldStmt += CR + TAB + TAB + mapPadding + "INTERNALNAME " + internalName; //$NON-NLS-1$
			}

		}

		return fieldStmt;
	}


	/**
	 * Generate field key statement
	 * <p>
	 * The mapPadding passed in is used for indentation inside a mapping.
	 */
	static private String addFieldKEY(String fieldStmt, FieldModel fieldModel, String mapPadding) {
		DBDConstants keyType = fieldModel.getSeqType();
		
		// Any sequence type makes the column a primary key; only M adds NON UNIQUE.
		if(keyType != null) {
			fieldStmt += CR + TAB + TAB + mapPadding + "PRIMARY KEY"; //$NON-NLS-1$

			if(keyType == DBDConstants.M) {
				fieldStmt += " NON UNIQUE"; //$NON-NLS-1$
			}
		}
		
		return fieldStmt;
	}

	
	/**
	 * Generates COMMENT ON COLUMN statements for the fields and the mapping
	 * case fields that have remarks.
	 * 
	 * @param segmStmt
	 *                  Original segment statement to add to
	 */
	static private String addFieldRemarks(String segmStmt) {
		// Only fields of the current segment are listed, since the vectors are reset per segment.
		// The column is qualified with the name from the field's own segment model.
		if(generateComments && fieldsWithRemarks != null) {
			Iterator<FieldModel> fieldIterator = fieldsWithRemarks.iterator();
			while(fieldIterator.hasNext()) {
				FieldModel fieldModel = fieldIterator.next();
				String comments = fieldModel.getRemarks();
				if (comments != null && !comments.isEmpty()) {
					SegmentModel segmentModel = fieldModel.getSegmentModel();
					String segmentName = segmentModel.getName();
					
					if(Utility.isQuoteNeeded(segmentName)) {
						segmentName = QUOTE + segmentName + QUOTE;
					}
					
					String fieldName = fieldModel.getName();
					if(Utility.isQuoteNeeded(fieldName)) {
						fieldName = QUOTE + fieldName + QUOTE;
					}
					
					comments = "COMMENT ON COLUMN " +
							segmentName + "." + fieldName + " IN " + 
							segmentModel.getDbdName() + " IS " + remarksHelper(comments);
					segmStmt += wrapStmt(comments);
				}
			}
		}
		
		if(generateComments && caseFieldsWithRemarks != null) {
			Iterator<Object[]> fieldIterator = caseFieldsWithRemarks.iterator();
			while(fieldIterator.hasNext()) {
				Object[] currentField = fieldIterator.next();
				FieldModel fieldModel = (FieldModel) currentField[0];
				MappingModel mappingModel = (MappingModel) currentField[1];
				MappingCaseModel caseModel = (MappingCaseModel) currentField[2];
				SegmentModel segmentModel = (SegmentModel) currentField[3];
				
				String dbdName = segmentModel.getDbdName();
				String segmentName = segmentModel.getName();
				String mapName = mappingModel.getName();
				String caseName = caseModel.getName();
				String comments = fieldModel.getRemarks();
				
				if (comments != null && !comments.isEmpty()) {
					if(Utility.isQuoteNeeded(segmentName)) {
						segmentName = QUOTE + segmentName + QUOTE;
					}

					String fieldName = fieldModel.getName();
					if(Utility.isQuoteNeeded(fieldName)) {
						fieldName = QUOTE + fieldName + QUOTE;
					}

					// Case fields are addressed as segment.map.case.field.
					comments = "COMMENT ON COLUMN " +
							segmentName + "." + mapName + "." + caseName + "." + fieldName + " IN " + 
							dbdName + " IS " + remarksHelper(comments);
					segmStmt += wrapStmt(comments);
				}
			}
		}
		
		return segmStmt;
	}


	/**
	 * Generates COMMENT ON LCHILD and COMMENT ON XDFLD statements for the
	 * LogicalChild and XDFLD objects that have remarks.
	 * 
	 * @param segmStmt
	 *                  Original segment statement to add to
	 * @param segmentModel
	 *                  Segment model
	 */
	static private String addLChildRemarks(String segmStmt, SegmentModel segmentModel) {
		if(generateComments && lchildWithRemarks != null) {
			Iterator<LogicalChildModel> fieldIterator = lchildWithRemarks.iterator();
			while(fieldIterator.hasNext()) {
				LogicalChildModel lchildModel = fieldIterator.next();
				
				String comments = lchildModel.getLchildRemarks();
				if (comments != null && !comments.isEmpty()) {
					String segmentName = segmentModel.getName();
					
					if(Utility.isQuoteNeeded(segmentName)) {
						segmentName = QUOTE + segmentName + QUOTE;
					}
					
					String fieldName = lchildModel.getName();
					if(Utility.isQuoteNeeded(fieldName)) {
						fieldName = QUOTE + fieldName + QUOTE;
					}
					
					comments = "COMMENT ON LCHILD " +
							segmentName + "." + fieldName + " IN " + 
							segmentModel.getDbdName() + " IS " + remarksHelper(comments);
					segmStmt += wrapStmt(comments);
				}
				
				// One logical child can produce both a COMMENT ON LCHILD and a COMMENT ON XDFLD.
				if(lchildModel.getXdfld() != null) {
					comments = lchildModel.getXdfldRemarks();
					if (comments != null && !comments.isEmpty()) {
						String segmentName = segmentModel.getName();
						
						if(Utility.isQuoteNeeded(segmentName)) {
							segmentName = QUOTE + segmentName + QUOTE;
						}

						String lchildName = lchildModel.getName();
						if(Utility.isQuoteNeeded(lchildName)) {
							lchildName = QUOTE + lchildName + QUOTE;
						}
						
						String fieldName = lchildModel.getXdfldName();
						if(fieldName == null || fieldName.isEmpty()) {
							fieldName = lchildModel.getXdfldImsName();
						}
						if(Utility.isQuoteNeeded(fieldName)) {
							fieldName = QUOTE + fieldName + QUOTE;
						}
						
						comments = "COMMENT ON XDFLD " +
								segmentName + "." + lchildName + "." + fieldName + " IN " + 
								segmentModel.getDbdName() + " IS " + remarksHelper(comments);
						segmStmt += wrapStmt(comments);
					}
				}
			}
		}
		
		return segmStmt;
	}


	/**
	 * Generates COMMENT ON MAP statements for the mappings that have remarks.
	 * 
	 * @param segmStmt
	 *                  Original segment statement to add to
	 * @param segmentModel
	 *                  Segment model
	 */
	static private String addMapRemarks(String segmStmt, SegmentModel segmentModel) {
		if(generateComments && mapsWithRemarks != null) {
			Iterator<MappingModel> mappingIterator = mapsWithRemarks.iterator();
			while(mappingIterator.hasNext()) {
				MappingModel mappingModel = mappingIterator.next();
				String comments = mappingModel.getRemarks();
				if (comments != null && !comments.isEmpty()) {
					String segmentName = segmentModel.getName();
					String mappingName = mappingModel.getName();
					
					if(Utility.isQuoteNeeded(segmentName)) {
						segmentName = QUOTE + segmentName + QUOTE;
					}
					if(Utility.isQuoteNeeded(mappingName)) {
						mappingName = QUOTE + mappingName + QUOTE;
					}
					
					comments = "COMMENT ON MAP " +
							segmentName + "." + mappingName + " IN " + 
							segmentModel.getDbdName() + " IS " + remarksHelper(comments);
					segmStmt += wrapStmt(comments);
				}
				
				// Case remarks are emitted right after their map's comment, matched by map name.
				segmStmt = addCaseRemarks(segmStmt, segmentModel, mappingModel.getName());
			}
		}
		
		return segmStmt;
	}


	/**
	 * Generates COMMENT ON CASE statement for the mapping cases that have remarks.
	 * 
	 * @param segmStmt
	 *                  Original segment statement to add to
	 * @param segmentModel
	 *                  Segment model
	 * @param mappingName
	 *                  Name of the mapping to associate the case comments with
	 */
	static private String addCaseRemarks(String segmStmt, SegmentModel segmentModel, String mappingName) {
		if(generateComments && casesWithRemarks != null) {
			Iterator<Object[]> mappingCaseIterator = casesWithRemarks.iterator();
			while(mappingCaseIterator.hasNext()) {
				Object[] currentObject = mappingCaseIterator.next();
				String currentMappingName = (String) currentObject[0];
				// Only cases recorded under this map name are commented here.
				if(mappingName.equals(currentMappingName)) {
					MappingCaseModel mappingCaseModel = (MappingCaseModel) currentObject[1];
					String comments = mappingCaseModel.getRemarks();
					if (comments != null && !comments.isEmpty()) {
						String segmentName = segmentModel.getName();
						
						String mappingCaseName = mappingCaseModel.getName();
						
						if(Utility.isQuoteNeeded(segmentName)) {
							segmentName = QUOTE + segmentName + QUOTE;
						}
						if(Utility.isQuoteNeeded(mappingName)) {
							mappingName = QUOTE + mappingName + QUOTE;
						}
						if(Utility.isQuoteNeeded(mappingCaseName)) {
							mappingCaseName = QUOTE + mappingCaseName + QUOTE;
						}
						
						comments = "COMMENT ON CASE " +
								segmentName + "." + mappingName + "." + mappingCaseName + " IN " + 
								segmentModel.getDbdName() + " IS " + remarksHelper(comments);
						segmStmt += wrapStmt(comments);
					}
				}
			}
		}
		
		return segmStmt;
	}
	/**
	 * Generate REDEFINES property.
	 */
	static private String addRedefines(String fieldStmt, FieldModel fieldModel, String mapPadding) {
		String redefinesName = fieldModel.getRedefines();

		if(redefinesName != null) {
			if(Utility.isQuoteNeeded(redefinesName) || Utility.isReservedName(redefinesName)) {
				redefinesName = QUOTE + redefinesName + QUOTE;
			}
			fieldStmt += CR + TAB + TAB + mapPadding + "REDEFINES " + redefinesName;
		}

		return fieldStmt;
	}

	
	/**
	 * Generate in clause for the owning parent field, if any.
	 * <p>
	 * The mapPadding passed in is used for indentation inside a mapping.
	 */
	static private String addFieldParent(String fieldStmt, FieldModel fieldModel, String mapPadding) {
		FieldModel parentField = fieldModel.getParentField();

		if(parentField != null) {
			// Names beginning with DFS in any letter case are quoted, so dfsKey becomes "dfsKey".
			String parentName = parentField.getName();
			
			// Must escape parent name if it starts with DFS
			// or there are special characters.
			if (Utility.isQuoteNeeded(parentName)
					|| ((parentName.length() >= 3) && parentName.toUpperCase()
							.startsWith("DFS"))) {
				parentName = QUOTE + parentName + QUOTE;
			}
			fieldStmt += CR + TAB + TAB + mapPadding + "IN " + parentName; //$NON-NLS-1$
		}
		
		return fieldStmt;
	}

	
	/**
	 * Generate Minoccurs, Maxoccurs and Depends On for a field if appropriate.
	 * <p>
	 * The mapPadding passed in is used for indentation inside a mapping.
	 */
	static private String addMinMaxOccursDependsOn(String fieldStmt, FieldModel fieldModel,
			String mapPadding) {
		DBDConstants dataType = fieldModel.getAppDatatype();

		// Only ARRAY fields get occurrence clauses. MINOCCURS and MAXOCCURS share a line, as in
		// MINOCCURS 1 MAXOCCURS 10; DEPENDSON goes on its own, deeper-indented line.
		if (dataType == DBDConstants.ARRAY) {
			String padding = ""; //$NON-NLS-1$
			Integer minOccurs = fieldModel.getMinOccurs();
			if (minOccurs != null) {
				fieldStmt += CR + TAB + TAB + mapPadding;
				fieldStmt +=  "MINOCCURS " + minOccurs.toString(); //$NON-NLS-1$
				padding = " "; //$NON-NLS-1$
			}
	
			Integer maxOccurs = fieldModel.getMaxOccurs();
			if(maxOccurs != null) {
				// When MINOCCURS is absent, MAXOCCURS starts the new line itself.
				if(padding.isEmpty()) {
					fieldStmt += CR + TAB + TAB + mapPadding;
				}
				fieldStmt += padding + "MAXOCCURS " + maxOccurs.toString(); //$NON-NLS-1$
				padding = " "; //$NON-NLS-1$
			}

			String dependsOnField = fieldModel.getDependsOn();
			if(dependsOnField != null && !dependsOnField.isEmpty()) {
				if(Utility.isQuoteNeeded(dependsOnField) || Utility.isReservedName(dependsOnField)) {
					dependsOnField = QUOTE + dependsOnField + QUOTE;
				}
				fieldStmt += CR + TAB + TAB + TAB + mapPadding + "DEPENDSON " + dependsOnField;
			}
		}
		return fieldStmt;
	}

	
	/**
	 * Generate field datatype (appDatatype) statement.
	 */
	static private String addFieldDataTYPE(String fieldStmt, FieldModel fieldModel) {
		String dataTypeStr;
		DBDConstants dataType = fieldModel.getAppDatatype();
		
		// System-related fields default to CHAR when no data type is set.
		if(dataType == null && fieldModel.isSysRelField()) {
			dataType = DBDConstants.CHAR;
		}
		
		if(dataType != null) {
			dataTypeStr = dataType.value();
			
			if(dataType == DBDConstants.DECIMAL) {
				Integer precision = fieldModel.getPrecision();
				Integer scale = fieldModel.getScale();
				
				// DECIMAL needs both precision and scale; with either missing the column is
				// declared BINARY instead. Example: precision 7 and scale 2 give DECIMAL(7,2)
				// followed by a space.
				if(precision != null && scale != null) {
					dataTypeStr += "("; //$NON-NLS-1$
					if(precision != null) {
						dataTypeStr += precision;
					}
					dataTypeStr += ","; //$NON-NLS-1$
					if(scale != null) {
						dataTypeStr += scale;
					}
					// The trailing space lets addFieldBYTES append BYTES without another space, as
					// in DECIMAL(7,2) BYTES 4.
					dataTypeStr += ") "; //$NON-NLS-1$
				}
				else {
					dataTypeStr = DBDConstants.BINARY.value();
				}
			}
			fieldStmt += " " + dataTypeStr; //$NON-NLS-1$
		}
		
		return fieldStmt;
	}
	
	
	/**
	 * Generate field TYPE statement if appropriate.
	 * <p>
	 * The mapPadding passed in is used for indentation inside a mapping.
	 */
	static private String addFieldTYPE(String fieldStmt, FieldModel fieldModel,
			String mapPadding) {
		
		DBDConstants type = fieldModel.getImsDatatype();
		
		if(type != null) {
			fieldStmt += CR + TAB + TAB + mapPadding + "TYPE " + type;  //$NON-NLS-1$
		}

		return fieldStmt;
	}


	/**
	 * Generate field start statement: START, STARTAFTER or RELSTART,
	 * whichever is present first.
	 * <p>
	 * The mapPadding passed in is used for indentation inside a mapping.
	 */
	static private String addFieldSTART(String fieldStmt, FieldModel fieldModel,
			SegmentModel segmentModel, String mapPadding) {
		
		int startPos = fieldModel.getStartPos();
		String startAfterField = fieldModel.getStartAfter();
		int relativeStartPos = fieldModel.getRelativeStart();
		String padding = CR + TAB + TAB;

		// Only one position clause is written: START wins over STARTAFTER, which wins over
		// RELSTART. Zero or negative positions count as absent.
		if (startPos > 0) {
			fieldStmt +=  padding + mapPadding + "START " + Integer.toString(startPos); //$NON-NLS-1$
		} else if(startAfterField != null && !startAfterField.isEmpty()) {
			if(Utility.isQuoteNeeded(startAfterField))
				startAfterField = QUOTE + startAfterField + QUOTE;
			fieldStmt += padding + mapPadding + "STARTAFTER " + startAfterField; //$NON-NLS-1$
		} else if(relativeStartPos > 0) {
			fieldStmt += padding + mapPadding + "RELSTART " + Integer.toString(relativeStartPos); //$NON-NLS-1$
		}
		
		return fieldStmt;
	}
	

	/**
	 * Generate field bytes statement.
	 */
	static private String addFieldBYTES(String fieldStmt, FieldModel fieldModel,
			SegmentModel segmentModel) {

		int bytes = fieldModel.getBytes();
		int maxBytes = fieldModel.getMaxBytes();
		// The last character decides whether a separating space is needed before BYTES or
		// MAXBYTES.
		char padding = fieldStmt.charAt(fieldStmt.length() - 1);
		
		if(bytes > 0) {
			if(fieldModel.getAppDatatype() == DBDConstants.CHAR) {
				// CHAR carries its length in parentheses, as in CHAR(8).
				fieldStmt +=  "(" + Integer.toString(bytes) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if(fieldModel.getAppDatatype() == DBDConstants.BIT ||
				fieldModel.getAppDatatype() == DBDConstants.BYTE ||
				fieldModel.getAppDatatype() == DBDConstants.UBYTE ||
				fieldModel.getAppDatatype() == DBDConstants.SHORT ||
				fieldModel.getAppDatatype() == DBDConstants.USHORT ||
				fieldModel.getAppDatatype() == DBDConstants.INT ||
				fieldModel.getAppDatatype() == DBDConstants.UINT ||
				fieldModel.getAppDatatype() == DBDConstants.LONG ||
				fieldModel.getAppDatatype() == DBDConstants.ULONG ||
				fieldModel.getAppDatatype() == DBDConstants.FLOAT ||
				fieldModel.getAppDatatype() == DBDConstants.DOUBLE) {
				// Don't add bytes for basic datatypes, it should be implied
				// by what the datatype is.
			}
			else {
				if(padding != ' ' && padding != '\t') {
					fieldStmt += " " + "BYTES " + Integer.toString(bytes); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else {
					fieldStmt += "BYTES " + Integer.toString(bytes); //$NON-NLS-1$
				}
			}
		}
		else if(maxBytes > 0) {
			// maxbytes is present.
			if(padding != ' ' && padding != '\t') {
				// MAXBYTES is used only when bytes is not positive.
				fieldStmt += " " + "MAXBYTES " + Integer.toString(maxBytes); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				fieldStmt += "MAXBYTES " + Integer.toString(maxBytes); //$NON-NLS-1$
			}
		}
		
		return fieldStmt;
	}

	/**
	 * Returns the SSPTR property of a segment model.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @return <code>String</code> object that contains the SSPTR
	 */
	static public String getSSPTRString(SegmentModel segmentModel) {
		String retVal = addSSPTR("", segmentModel); //$NON-NLS-1$
		
		return retVal.isEmpty() ? "" : retVal.substring(7); //$NON-NLS-1$
	}

	/**
	 * Returns the SSPTR property of a segment model.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @param segmStmt
	 *                  Original segment statement string
	 * @return <code>String</code> object that contains the SSPTR
	 */
	static private String addSSPTR(String segmStmt, SegmentModel segmentModel) {

		int ssptr = segmentModel.getSsptr();
		
		// -1 marks an unset SSPTR.
		if(ssptr != -1) {
			char padding = segmStmt.isEmpty() ? '\0' : segmStmt.charAt(segmStmt.length() - 1);
			if (padding   == ' ' || padding == '\t') {
				segmStmt +=  "SSPTR " + Integer.toString(ssptr) + CR + TAB; //$NON-NLS-1$
			}
			else {
				segmStmt +=  " " + "SSPTR " + Integer.toString(ssptr) + CR + TAB; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		return segmStmt;
	}

	/**
	 * Returns the TYPE property of a segment model.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @return <code>String</code> object that contains the TYPE value
	 */
	static public String getTYPEString(SegmentModel segmentModel) {
		String retVal = addTYPE("", segmentModel); //$NON-NLS-1$
		
		return retVal.isEmpty() ? "" : retVal.substring(6); //$NON-NLS-1$
	}
	

	/**
	 * Returns the TYPE property of a segment model if the segment is a dependent
	 * DEDB type segment.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @param segmStmt
	 *                  Original segment statement string
	 * @return <code>String</code> object that contains the TYPE attribute to add
	 * 
	 */
	static private String addTYPE(String segmStmt, SegmentModel segmentModel) {

		// Root segments never get a dependent segment type.
		if(segmentModel.getParent() != null) {
			// Not a root
			String type = segmentModel.getDedbDependentSegmentType();
			if(type != null) {
				if(type.equals(DBDConstants.DIR.value())) {
					segmStmt += "DIRECT DEPENDENT" + CR + TAB; //$NON-NLS-1$
				}
				else if(type.equals(DBDConstants.SEQ.value())) {
					segmStmt += "SEQUENTIAL DEPENDENT" + CR + TAB; //$NON-NLS-1$
				}
			}
		}
		
		return segmStmt;
	}
	
	/**
	 * Returns the DSGROUP property of a segment model.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @return <code>String</code> object that contains the DSGROUP
	 */
	static public String getDSGROUPString(SegmentModel segmentModel) {
		String retVal = addDSGROUP("", segmentModel); //$NON-NLS-1$
		
		return retVal.isEmpty() ? "" : retVal.substring(9); //$NON-NLS-1$
	}

	/**
	 * Returns the DSGROUP property of a segment model.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @param segmStmt         
	 *                  The current segment statement
	 * @return <code>String</code> object that contains the DSGROUP
	 */
	static private String addDSGROUP(String segmStmt, SegmentModel segmentModel) {

		String dsgroup = segmentModel.getDsgroup();
		if(dsgroup != null) {
			segmStmt += "DSGROUP " + dsgroup + CR + TAB; //$NON-NLS-1$
		}
		
		return segmStmt;
	}
	
	/**
	 * Returns the COMPRTN property of a segment model.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @return <code>String</code> object that contains the COMPRTN option
	 */
	static public String getCOMPRTNString(SegmentModel segmentModel) {
		
		String retVal = addCOMPRTN("", segmentModel, 
				segmentModel.getDbdModel().getAccessType()); //$NON-NLS-1$
		
		return retVal.isEmpty() ? "" : retVal.substring(9); //$NON-NLS-1$
	}

	/**
	 * Returns the COMPRTN property of a segment model as an EDITPROC clause.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @param segmStmt         
	 *                  The current segment statement
	 * @return <code>String</code> object that contains the COMPRTN option
	 */
	static private String addCOMPRTN(String segmStmt, SegmentModel segmentModel,
			DBDConstants dbdAccessType) {
		
		// Example: routine R, no modify value, init Y, and max bytes 100 with pad Y give EDITPROC
		// (R WITH DATA INIT 100 PAD).
		if(dbdAccessType == DBDConstants.HISAM || dbdAccessType == DBDConstants.SHISAM
				|| dbdAccessType == DBDConstants.HDAM || dbdAccessType == DBDConstants.HIDAM
				|| dbdAccessType == DBDConstants.PHDAM || dbdAccessType == DBDConstants.PHIDAM) {
			if(segmentModel.getComprtnRoutineName() != null) {
				segmStmt += "EDITPROC (" + segmentModel.getComprtnRoutineName() + " WITH "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String modify = segmentModel.getComprtnModify();
				if(modify != null) {
					segmStmt += modify;
				}
				else {
					// no attribute entered, default to DATA
					segmStmt += "DATA"; //$NON-NLS-1$
				}

				DBDConstants init = segmentModel.getComprtnInit();
				if (init != null && init == DBDConstants.Y)
					segmStmt += " INIT"; //$NON-NLS-1$

				String maxBytesNum = segmentModel.getComprtnMaxBytesNumber();
				// "-1" marks an unset maximum, and PAD is written only together with a maximum.
				if (maxBytesNum != null && !"-1".equals(maxBytesNum)) { //$NON-NLS-1$
					segmStmt += " " + maxBytesNum; //$NON-NLS-1$
					DBDConstants pad = segmentModel.getComprtnMaxBytesPad();
					if (pad != null && pad == DBDConstants.Y)
						segmStmt += " PAD"; //$NON-NLS-1$
				}

				segmStmt += ")" + CR + TAB; //$NON-NLS-1$
			}
		}
		else if(dbdAccessType == DBDConstants.DEDB) {
			if(segmentModel.getComprtnRoutineName() != null) {
				segmStmt += "EDITPROC (" + segmentModel.getComprtnRoutineName(); //$NON-NLS-1$
				
				DBDConstants init = segmentModel.getDedbComprtnInit();
				DBDConstants data = segmentModel.getDedbComprtnData();
				// DEDB writes WITH only when data or init is Y. Both give WITH DATA INIT; init
				// alone gives WITH INIT.
				if(init != null && data != null) {
					boolean withAdded = false;
					if(data == DBDConstants.Y) {
						segmStmt += " WITH DATA"; //$NON-NLS-1$
						withAdded = true;
					}
					if(init == DBDConstants.Y) {
						segmStmt += (!withAdded ? " WITH " : " ") +  "INIT"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
				else if(init != null) {
					if(init == DBDConstants.Y) {
						segmStmt += " WITH INIT"; //$NON-NLS-1$
					}
				}
				else if(data != null) {
					if(data == DBDConstants.Y) {
						segmStmt += " WITH DATA"; //$NON-NLS-1$
					}
				}
				segmStmt += ")" + CR + TAB; //$NON-NLS-1$
			}
		}
		
		return segmStmt;
	}
	
	/**
	 * Returns the RULES property of a segment model.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @return <code>String</code> object that contains the RULES value
	 */
	static public String getRULESString(SegmentModel segmentModel) {
		String retVal = addRULES("", segmentModel, segmentModel.getDbdModel().getAccessType()); //$NON-NLS-1$
		
		// Drops the leading "INSERT " (7 characters); an empty result means no rules clause.
		return retVal.isEmpty() ? "" : retVal.substring(7); //$NON-NLS-1$
	}

	/**
	 * Returns the RULES property of a segment model.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @param segmStmt         
	 *                  The current segment statement
	 * @return <code>String</code> object that contains the RULES value
	 */
	static private String addRULES(String segmStmt, SegmentModel segmentModel,
			DBDConstants dbdAccessType) {
		
		// Example: insert rule L, delete rule B, no replace rule and no location give INSERT
		// LOGICAL DELETE BIDIRECTIONAL, then AMBIGUOUS INSERT LAST on the next line.
		if(dbdAccessType == DBDConstants.HISAM || dbdAccessType == DBDConstants.SHISAM
				|| dbdAccessType == DBDConstants.HDAM || dbdAccessType == DBDConstants.HIDAM
				|| dbdAccessType == DBDConstants.PHDAM || dbdAccessType == DBDConstants.PHIDAM) {
			String insertRule = segmentModel.getInsertionRule();
			String insertLocation = segmentModel.getInsertionLocation();

			// if there are any rules or a location specified
			if (insertRule != null || insertLocation != null) {

				// DELETE and REPLACE are written only inside this block, so they appear only when
				// an insert rule or a location is set.
				segmStmt += "INSERT "; //$NON-NLS-1$

				if (insertRule != null) {
					// we have something like 'L'
					// and want 'LOGICAL'
					if (insertRule.startsWith("V")) { //$NON-NLS-1$
						insertRule = "VIRTUAL"; //$NON-NLS-1$
					} else if (insertRule.startsWith("L")) { //$NON-NLS-1$
						insertRule = "LOGICAL"; //$NON-NLS-1$
					} else {
						// Any insert rule not starting with V or L is written as PHYSICAL.
						insertRule = "PHYSICAL"; //$NON-NLS-1$
					}
				} else {
					// With only a location set, the insert rule defaults to LOGICAL.
					insertRule = "LOGICAL"; //$NON-NLS-1$
				}
				segmStmt += insertRule;

				// check for deletion rules and do the same thing.
				String deleteRule = segmentModel.getDeletionRule();
				if (deleteRule != null) {
					segmStmt += " DELETE "; //$NON-NLS-1$
					if (deleteRule.startsWith("V")) { //$NON-NLS-1$
						deleteRule = "VIRTUAL"; //$NON-NLS-1$
					} else if (deleteRule.startsWith("L")) { //$NON-NLS-1$
						deleteRule = "LOGICAL"; //$NON-NLS-1$
					} else if (deleteRule.startsWith("B")) { //$NON-NLS-1$
						deleteRule = "BIDIRECTIONAL"; //$NON-NLS-1$
					} else {
						deleteRule = "PHYSICAL"; //$NON-NLS-1$
					}
					segmStmt += deleteRule;
				}

				// check for replace rules and do the same thing.
				String replaceRule = segmentModel.getReplacementRule();
				if (replaceRule != null) {
					segmStmt += " REPLACE "; //$NON-NLS-1$
					if (replaceRule.startsWith("V")) { //$NON-NLS-1$
						replaceRule = "VIRTUAL"; //$NON-NLS-1$
					} else if (replaceRule.startsWith("L")) { //$NON-NLS-1$
						replaceRule = "LOGICAL"; //$NON-NLS-1$
					} else {
						replaceRule = "PHYSICAL"; //$NON-NLS-1$
					}
					segmStmt += replaceRule;
				}

				// now let's do the location.
				segmStmt += CR + TAB;

				if (insertLocation != null) {
					segmStmt += "AMBIGUOUS INSERT " + insertLocation; //$NON-NLS-1$
				} else {
					segmStmt += "AMBIGUOUS INSERT LAST"; //$NON-NLS-1$
				}
				segmStmt += CR + TAB;
			}
		}
		else if(dbdAccessType == DBDConstants.DEDB) {
			// For DEDB an explicit location wins. Otherwise SEQ dependents insert FIRST, DIR or
			// untyped segments insert HERE, and any other type gets no clause.
			String insertLocation = segmentModel.getInsertionLocation();
			if (insertLocation != null) {
				segmStmt += "AMBIGUOUS INSERT " + insertLocation + CR + TAB; //$NON-NLS-1$
			}
			else {
				// There wasn't a specified insert location, so we do it based on 
				// the dependent segment type.
				String dedbSegmentType = segmentModel.getDedbDependentSegmentType();
				if(dedbSegmentType != null && !dedbSegmentType.equals("DIR")) { //$NON-NLS-1$
					if(dedbSegmentType.equals("SEQ")) { //$NON-NLS-1$
						segmStmt += "AMBIGUOUS INSERT FIRST" + CR + TAB; //$NON-NLS-1$
					}
					//else do nothing
				}
				else {
					segmStmt += "AMBIGUOUS INSERT HERE" + CR + TAB; //$NON-NLS-1$
				}
			}
		}
		
		return segmStmt;
	}
	

	/**
	 * Returns the POINTER property of a segment model.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @return <code>String</code> object that contains the POINTER value
	 */
	static public String getPOINTERString(SegmentModel segmentModel) {
		String retVal = addPOINTER("", segmentModel, segmentModel.getDbdModel().getAccessType()); //$NON-NLS-1$
		
		return retVal.isEmpty() ? "" : retVal.substring(9); //$NON-NLS-1$
	}

	/**
	 * Returns the POINTER property of a segment model.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @param segmStmt         
	 *                  The current segment statement
	 * @return <code>String</code> object that contains the POINTER value
	 */
	static private String addPOINTER(String segmStmt, SegmentModel segmentModel,
			DBDConstants dbdAccessType) {

		DBDConstants physPtr = segmentModel.getPhysicalPointer();
		DBDConstants logPtr = segmentModel.getLogicalPointer();
		DBDConstants LparntVal = segmentModel.getLparnt();
		DBDConstants CtrVal = segmentModel.getCtr();
		DBDConstants PairedVal = segmentModel.getPaired();

		// firstParm keeps the first item from getting a leading space.
		boolean firstParm = true;

		// HDAM, HIDAM, HISAM and SHISAM may list the physical and logical pointers plus LPARNTYES,
		// CTRYES and PAIREDYES, separated by spaces. PHDAM and PHIDAM leave out the logical
		// pointer and CTR.
		if (dbdAccessType  == DBDConstants.HDAM 
				|| dbdAccessType == DBDConstants.HIDAM
				|| dbdAccessType  == DBDConstants.HISAM
				|| dbdAccessType == DBDConstants.SHISAM) {
			if (physPtr != null || logPtr != null || LparntVal == DBDConstants.Y
					|| CtrVal == DBDConstants.Y || PairedVal == DBDConstants.Y) {
				if (physPtr != null) {
					segmStmt += physPtr;
					firstParm = false;
				}
				if (logPtr != null) {
					if (firstParm) {
						segmStmt += logPtr;
						firstParm = false;
					} else {
						segmStmt += " " + logPtr;  //$NON-NLS-1$
					}
				}
				if (LparntVal == DBDConstants.Y) {
					if (firstParm) {
						segmStmt += "LPARNTYES";  //$NON-NLS-1$
						firstParm = false;
					} else {
						segmStmt += " LPARNTYES";							 //$NON-NLS-1$
					}
				}
				if (CtrVal == DBDConstants.Y) {
					if (firstParm) {
						segmStmt += "CTRYES";  //$NON-NLS-1$
						firstParm = false;
					} else {
						segmStmt += " CTRYES";  //$NON-NLS-1$
					}
				}
				if (PairedVal == DBDConstants.Y) {
					if (firstParm) {
						segmStmt += "PAIREDYES";  //$NON-NLS-1$
						firstParm = false;
					} else {
						segmStmt += " PAIREDYES";  //$NON-NLS-1$
					}
				}
				// The clause ends the line only when something was written.
				segmStmt += CR + TAB;
			}
		}
		else if (dbdAccessType  == DBDConstants.PHDAM 
				|| dbdAccessType == DBDConstants.PHIDAM) {
			if (physPtr != null || LparntVal == DBDConstants.Y
					|| PairedVal == DBDConstants.Y) {
				if (physPtr != null) {
					segmStmt += physPtr;
					firstParm = false;
				}
				if (LparntVal == DBDConstants.Y) {
					if (firstParm) {
						segmStmt += "LPARNTYES";  //$NON-NLS-1$
						firstParm = false;
					} else {
						segmStmt += " LPARNTYES";  //$NON-NLS-1$
					}
				}
				if (PairedVal == DBDConstants.Y) {
					if (firstParm) {
						segmStmt += "PAIREDYES";  //$NON-NLS-1$
						firstParm = false;
					} else {
						segmStmt += " PAIREDYES";  //$NON-NLS-1$
						firstParm = false;
					}
				}
				segmStmt += CR + TAB;
			}
		}

		return segmStmt;
	}


	/**
	 * Returns the SOURCE property of a segment model.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @return <code>String</code> object that contains the SOURCE
	 */
	static public String getSOURCEString(SegmentModel segmentModel) {
		String retVal = addSOURCE("", segmentModel, segmentModel.getDbdModel().getAccessType()); //$NON-NLS-1$
		
		return retVal.isEmpty() ? "" : retVal.substring(8); //$NON-NLS-1$
	}
	
	/**
	 * Returns the SOURCE property of a segment model.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @return <code>String</code> object that contains the SOURCE
	 */
	static private String addSOURCE(String segmStmt, SegmentModel segmentModel, DBDConstants dbdAccessType) {
		
		if(dbdAccessType == DBDConstants.LOGICAL) {
			// Without a logical child source, the segment's own source is used. With one, a second
			// source for the target parent may follow after a comma, as in SOURCE(DBA.SEGA DATA,
			// DBB.SEGB KEY).
			if(segmentModel.getLogicalChildSourceSegName() == null) {
				String sourceSegName = segmentModel.getSegmentSourceSegName();
				if(Utility.isQuoteNeeded(sourceSegName)) {
					sourceSegName = QUOTE + sourceSegName + QUOTE;
				}
				segmStmt += "SOURCE(" + segmentModel.getSegmentSourceDBName()  +  //$NON-NLS-1$
							"." + sourceSegName;  //$NON-NLS-1$ //$NON-NLS-2$
				
				// Either key or data
				DBDConstants sourceChildData = segmentModel.getSegmentSourceData();
				if(sourceChildData != null) {
					// Any value other than Y is written as KEY; a null value writes neither.
					if(sourceChildData == DBDConstants.Y) {
						segmStmt += " DATA"; //$NON-NLS-1$
					}
					else {
						// assume Key!
						segmStmt += " KEY"; //$NON-NLS-1$
					}
				}
				segmStmt += ")" + CR + TAB; //$NON-NLS-1$
			}
			else {
				String sourceSegName = segmentModel.getLogicalChildSourceSegName();
				if(Utility.isQuoteNeeded(sourceSegName)) {
					sourceSegName = QUOTE + sourceSegName + QUOTE;
				}

				segmStmt += "SOURCE(" + segmentModel.getLogicalChildSourceDBName()  +  //$NON-NLS-1$
							"." + sourceSegName;  //$NON-NLS-1$ //$NON-NLS-2$
				
				// Either key or data
				DBDConstants sourceChildData = segmentModel.getLogicalChildSourceData();
				if(sourceChildData != null) {
					if(sourceChildData == DBDConstants.Y) {
						segmStmt += " DATA"; //$NON-NLS-1$
					}
					else {
						// assume Key!
						segmStmt += " KEY"; //$NON-NLS-1$
					}
				}
				
				String targetParentSegName = segmentModel.getTargetParentSourceSegName();
				if(targetParentSegName != null) {
					if(Utility.isQuoteNeeded(targetParentSegName)) {
						targetParentSegName = QUOTE + targetParentSegName + QUOTE;
					}
					
					segmStmt += ", " + segmentModel.getTargetParentSourceDBName()  +  //$NON-NLS-1$
							"." + targetParentSegName;  //$NON-NLS-1$ //$NON-NLS-2$

					// Either key or data
					DBDConstants targetParentData = segmentModel.getTargetParentSourceData();
					if(targetParentData != null) {
						if(targetParentData == DBDConstants.Y) {
							segmStmt += " DATA"; //$NON-NLS-1$
						}
						else {
							// assume Key!
							segmStmt += " KEY"; //$NON-NLS-1$
						}
					}
				}
				
				segmStmt += ")" + CR + TAB; //$NON-NLS-1$
			}
		}
		else {
			String sourceSegName = segmentModel.getSegmentSourceSegName();
			if(Utility.isQuoteNeeded(sourceSegName)) {
				sourceSegName = QUOTE + sourceSegName + QUOTE;
			}
			segmStmt += "SOURCE(" + segmentModel.getSegmentSourceDBName()  +  //$NON-NLS-1$
						"." + sourceSegName;  //$NON-NLS-1$ //$NON-NLS-2$
			
			// Either key or data
			DBDConstants sourceChildData = segmentModel.getSegmentSourceData();
			if(sourceChildData != null) {
				if(sourceChildData == DBDConstants.Y) {
					segmStmt += " DATA"; //$NON-NLS-1$
				}
				else {
					// assume Key!
					segmStmt += " KEY"; //$NON-NLS-1$
				}
			}
			segmStmt += ")" + CR + TAB; //$NON-NLS-1$
		}

		return segmStmt;
	}

	/**
	 * Returns the FREQ property of a segment model.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @return <code>String</code> object that contains the FREQ
	 */
	static public String getFREQString(SegmentModel segmentModel) {
		String retVal = addFREQ("", segmentModel); //$NON-NLS-1$
		
		return retVal.isEmpty() ? "" : retVal.substring(6); //$NON-NLS-1$
	}

	/**
	 * Returns the FREQ property of a segment model.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @param segmStmt         
	 *                  The current segment statement
	 * @return <code>String</code> object that contains the FREQ
	 */
	static private String addFREQ(String segmStmt, SegmentModel segmentModel) {

		BigDecimal freq = segmentModel.getFreq();
		if(freq != null) {
			segmStmt += "FREQ " + freq + CR + TAB; //$NON-NLS-1$
		}

		return segmStmt;
	}

	/**
	 * Returns the MAXBYTES/MINBYTES properties of a segment model.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @param segmStmt         
	 *                  The current segment statement
	 * @return <code>String</code> object that contains the BYTES
	 */
	static private String addBYTES(String segmStmt, SegmentModel segmentModel) {

		int maxBytes = segmentModel.getMaxBytes();
		int minBytes = segmentModel.getMinBytes();
		
		// A minBytes of -1 means no MINBYTES. Example: 100 and 20 give MAXBYTES 100 MINBYTES 20.
		if(minBytes == -1) {
			// do not add minbytes clause
			segmStmt += "MAXBYTES " + maxBytes + CR + TAB; //$NON-NLS-1$
		}
		else {
			segmStmt += "MAXBYTES " + maxBytes + " MINBYTES " + minBytes + CR + TAB; //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return segmStmt;
	}


	/**
	 * Returns the PARENT property of a segment model.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @return <code>String</code> object that contains the PARENT
	 */
	static public String getPARENTString(SegmentModel segmentModel) {
		String retVal = addPARENT("", segmentModel, segmentModel.getDbdModel().getAccessType()); //$NON-NLS-1$
		
		return retVal.isEmpty() ? "" : retVal.substring(8); //$NON-NLS-1$
	}
	
	/**
	 * Returns the PARENT property of a segment model.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @param segmStmt         
	 *                  The current segment statement
	 * @return <code>String</code> object that contains the PARENT
	 */
	static private String addPARENT(String segmStmt, SegmentModel segmentModel, DBDConstants dbdAccessType) {
		
		// SHSAM, GSAM, INDEX and PSINDEX never get a FOREIGN KEY clause.
		if(dbdAccessType == DBDConstants.HSAM || dbdAccessType == DBDConstants.LOGICAL 
				|| dbdAccessType == DBDConstants.HISAM || dbdAccessType == DBDConstants.SHISAM 
				|| dbdAccessType == DBDConstants.HDAM || dbdAccessType == DBDConstants.PHDAM
				|| dbdAccessType == DBDConstants.HIDAM || dbdAccessType == DBDConstants.PHIDAM
				|| dbdAccessType == DBDConstants.DEDB) {
			SegmentModel parent = segmentModel.getParent();
			if(parent != null) {
				String parentName = parent.getName();
				
				// Must escape parent name if it starts with DFS
				// or there are special characters.
				if(Utility.isQuoteNeeded(parentName)
					|| ((parentName.length() >= 3) && 
						 parentName.toUpperCase().startsWith("DFS"))) { //$NON-NLS-1$
					parentName = QUOTE + parentName + QUOTE;
				}
				
				// add on physical child pointer if appropriate
				
				String physicalChildPointer = segmentModel.getPhysicalChildPointer();
				
				if (physicalChildPointer != null) {
					// The physical child pointer counts only for DEDB and the HDAM/HIDAM family,
					// and only as DBLE or SNGL, as in FOREIGN KEY REFERENCES ROOTSEG DOUBLE.
					if (dbdAccessType == DBDConstants.DEDB ||
						dbdAccessType == DBDConstants.HDAM ||
						dbdAccessType == DBDConstants.HIDAM ||
						dbdAccessType == DBDConstants.PHDAM ||
						dbdAccessType == DBDConstants.PHIDAM) {
						if(physicalChildPointer.equals("DBLE")) { //$NON-NLS-1$
							parentName += " DOUBLE"; //$NON-NLS-1$
						}
						else if(physicalChildPointer.equals("SNGL")) { //$NON-NLS-1$
							parentName += " SINGLE"; //$NON-NLS-1$
						}
					}
				}
				
				segmStmt += "FOREIGN KEY REFERENCES " + parentName + CR + TAB; //$NON-NLS-1$
			}
		}
		
		return segmStmt;
	}


	/**
	 * Returns the LPARENT property of a segment model.
	 *
	 * @param segmentModel
	 *                  Segment model
	 * @return <code>String</code> object that contains the LPARENT String
	 */
	static private String addLPARENT(String segmStmt, SegmentModel segmentModel,
			DBDConstants dbdAccessType) {
		
		if(dbdAccessType == DBDConstants.HISAM || dbdAccessType == DBDConstants.SHISAM) {
			String logicalParentStr = segmentModel.getLogicalParentName();

			if (logicalParentStr != null) {
				if (Utility.isQuoteNeeded(logicalParentStr)) {
					logicalParentStr = QUOTE + logicalParentStr + QUOTE;
				}

				String lpckStr = segmentModel.getLogicalParentLpck();
				if(lpckStr == null) {
					// Default to virtual
					lpckStr = "VIRTUAL"; //$NON-NLS-1$
				}
				String logicalParentDbdStr = segmentModel.getLogicalParentDbdName();

				// A logical parent in another DBD is written as dbd.segment, as in LPARENT
				// OTHERDB.SEGA VIRTUAL.
				if (logicalParentDbdStr == null)
					logicalParentDbdStr = ""; //$NON-NLS-1$
				else
					logicalParentDbdStr += "."; //$NON-NLS-1$

				segmStmt +=  "LPARENT " + //$NON-NLS-1$
						logicalParentDbdStr + logicalParentStr + " " + lpckStr + //$NON-NLS-1$
						CR + TAB;
			}
		}
		else if(dbdAccessType == DBDConstants.HDAM || dbdAccessType == DBDConstants.PHDAM ||
				dbdAccessType == DBDConstants.HIDAM || dbdAccessType == DBDConstants.PHIDAM) {
			String logicalParentStr = segmentModel.getLogicalParentName();

			if (logicalParentStr != null) {
				if (Utility.isQuoteNeeded(logicalParentStr)) {
					logicalParentStr = QUOTE + logicalParentStr + QUOTE;
				}

				String lpckStr = segmentModel.getLogicalParentLpck();
				if(lpckStr == null) {
					// Default to virtual, or physical for PHDAM/PHIDAM
					if(dbdAccessType == DBDConstants.HDAM || dbdAccessType == DBDConstants.HIDAM)
						lpckStr = "VIRTUAL"; //$NON-NLS-1$
					else if(dbdAccessType  == DBDConstants.PHDAM || dbdAccessType == DBDConstants.PHIDAM)
						lpckStr = "PHYSICAL"; //$NON-NLS-1$
				}
				String logicalParentDbdStr = segmentModel.getLogicalParentDbdName();

				if (logicalParentDbdStr == null)
					logicalParentDbdStr = ""; //$NON-NLS-1$
				else
					logicalParentDbdStr += "."; //$NON-NLS-1$

				segmStmt += "LPARENT " + //$NON-NLS-1$
						logicalParentDbdStr + logicalParentStr + " " + lpckStr + //$NON-NLS-1$
						CR + TAB;
			}
		}
		
		return segmStmt;
	}


	/**
	 * Returns the BLOCK length.
	 *
	 * @return <code>String</code> object that contains the BLOCK length
	 */
	static public String getBLOCKString(DbdModel dbdModel) {
		String retVal = addBLOCK("", dbdModel); //$NON-NLS-1$
		return retVal.isEmpty() ? "" : retVal.substring(7);  //$NON-NLS-1$
	}
			
	/**
	 * Returns the BLOCK length.
	 *
	 * @return <code>String</code> object that contains the BLOCK length
	 */
	static private String addBLOCK(String datasetStmt, DbdModel dbdModel) {
		int blkfact1 = dbdModel.getBLOCKBlkfact1();
		if (blkfact1 > 0) {
			datasetStmt += "BLOCK PRIMARY " + Integer.toString(blkfact1);  //$NON-NLS-1$

			// GSAM never gets BLOCK SECONDARY, and nothing is written unless the primary factor is
			// positive.
			if(dbdModel.getAccessType() != DBDConstants.GSAM) {
				int blkfact2 = dbdModel.getBLOCKBlkfact2();
				if (blkfact2 > 0) {
					datasetStmt += " " + "BLOCK SECONDARY " + Integer.toString(blkfact2);  //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			datasetStmt += CR + TAB;
		}
		return datasetStmt;
	}

	/**
	 * Returns the RECORD length.
	 *
	 * @return <code>String</code> object that contains the RECORD length
	 */
	static public String getRECORDString(DbdModel dbdModel) {
		String retVal = addRECORD("", dbdModel); //$NON-NLS-1$
		return retVal.isEmpty() ? "" : retVal.substring(8);  //$NON-NLS-1$
	}


	/**
	 * Returns the RECORD length.
	 *
	 * @return <code>String</code> object that contains the datasetStmt.
	 */
	static private String addRECORD(String datasetStmt, DbdModel dbdModel) {
		Integer reclen1Int = dbdModel.getRECORDReclen1();
		
		if (reclen1Int != null && reclen1Int != 0) {
			String reclen1 = reclen1Int.toString();
			datasetStmt +=  ("RECORD(" + reclen1); //$NON-NLS-1$
			
			Integer reclen2Int = dbdModel.getRECORDReclen2();
			
			// A second length of 0 repeats the first, so 80 and 0 give RECORD(80,80).
			if(reclen2Int == 0)
				reclen2Int = reclen1Int;
			String reclen2 = reclen2Int.toString();
			datasetStmt += "," + reclen2; //$NON-NLS-1$
			datasetStmt += ")" + CR + TAB; //$NON-NLS-1$
		}
		return datasetStmt;
	}

	/**
	 * Returns the OVFLW name.
	 *
	 * @return <code>String</code> object that contains the OVFLW name
	 */
	static public String getOVFLWString(DbdModel dbdModel) {
		String retVal = addOVFLW("", dbdModel); //$NON-NLS-1$
		return retVal.isEmpty() ? "" : retVal.substring(7);  //$NON-NLS-1$
	}


	/**
	 * Returns the OVFLW name.
	 *
	 * @return <code>String</code> object that contains the datasetStmt
	 */
	static private String addOVFLW(String datasetStmt, DbdModel dbdModel) {
		String ovflw = dbdModel.getOvflw();

		if (ovflw != null) {
			datasetStmt += "OVERFLOW(" + dbdModel.getOvflw() + ")" + CR + TAB; //$NON-NLS-1$
		}
		return datasetStmt;
	}

	/**
	 * Returns the SIZE of db.
	 *
	 * @return <code>String</code> object that contains the size1
	 * 			and size2 size
	 */
	static public String getSizeString(DbdModel dbdModel) {
		String retVal = addSIZE("", dbdModel); //$NON-NLS-1$
		return retVal.isEmpty() ? "" : retVal.substring(6);  //$NON-NLS-1$
	}

	static private String addRECFM(String datasetStmt, DbdModel dbdModel) {
		datasetStmt += "FORMAT ";  //$NON-NLS-1$
		DBDConstants format = dbdModel.getRecfm();
		String retVal = datasetStmt;
		
		// Formats other than F, FB, V and VB are written as UNDEFINED.
		if(format.equals(DBDConstants.F)) {
			retVal += "FIXED"; //$NON-NLS-1$
		}
		else if(format.equals(DBDConstants.FB)) {
			retVal += "FIXEDBLOCK"; //$NON-NLS-1$
		}
		else if(format.equals(DBDConstants.V)) {
			retVal += "VARIABLE"; //$NON-NLS-1$
		}
		else if(format.equals(DBDConstants.VB)) {
			retVal += "VARIABLEBLOCK"; //$NON-NLS-1$
		}
		else {
			retVal += "UNDEFINED"; //$NON-NLS-1$
		}
		
		return retVal;
	}



	/**
	 * Returns the SIZE of db.
	 *
	 * @return <code>String</code> object that contains the size1
	 * 			and size2 size
	 */
	static private String addSIZE(String datasetStmt, DbdModel dbdModel) {
		// GSAM takes only a primary size. HISAM, SHISAM and INDEX may add a secondary size; other
		// types get no SIZE.
		if(dbdModel.getAccessType() == DBDConstants.GSAM) { //BSAM
			Integer size1Int = dbdModel.getSize1();
			if (size1Int != null && size1Int > 0) {
				String size1 = size1Int.toString();
				datasetStmt += "SIZE PRIMARY " + size1 + CR + TAB; //$NON-NLS-1$
			}
		}
		else if (dbdModel.getAccessType() == DBDConstants.HISAM || //VSAM
					dbdModel.getAccessType() == DBDConstants.SHISAM ||
					dbdModel.getAccessType() == DBDConstants.INDEX) {
			Integer size1Int = dbdModel.getSize1();
			if (size1Int != null && size1Int > 0) {
				String size1 = size1Int.toString();
				datasetStmt += "SIZE PRIMARY " + size1;  //$NON-NLS-1$
				Integer size2Int = dbdModel.getSize2();
				if (size2Int != null && size2Int > 0) {
					String size2 = size2Int.toString();
					datasetStmt += " SIZE SECONDARY " + size2; //$NON-NLS-1$
				}
				datasetStmt += CR + TAB;
			}
		}
		return datasetStmt;
	}

		
	/**
	 * Generates the DATASET creation DDL for HDAM/PHDAM/HIDAM/PHIDAM dataset
	 * descriptors.
	 * 
	 * @return datasetStmt String object for creating the hdam dataset
	 **/
	static private String genHdamDatasetStmt(HidamDataSetModel hdamDataset, String dbdName) {
		// Builds either CREATE TABLESPACE, with an optional COMMENT, or DROP TABLESPACE for one
		// HDAM/HIDAM dataset.
		String datasetStmt = ""; //$NON-NLS-1$
		
		// Get the label from the model (use the generated one if it is null)
		String label = hdamDataset.getLabel();
		if(label == null) {
			label = hdamDataset.getGeneratedLabel();
		}
		
		// first make sure the dataset has not already been generated
		// for it.
		boolean labelUsedAlready = false;
		// A null label is never recorded, so a dataset without one is created again each time it
		// is reached.
		if(label != null) {
			for(int i = 0; i < usedDatasetLabels.size() && !labelUsedAlready; i++) {
				if(label.equals(usedDatasetLabels.get(i))) {
					labelUsedAlready = true;
				}
			}
		}

		// If this is a CREATE command and the tablespace has not already
		// been generated.
		if(!isDropCommand) {
			// A repeated label leaves datasetStmt empty, which also skips the remarks below.
			if(!labelUsedAlready) {
				if(label != null) {
					usedDatasetLabels.add(label);
				}
				
				datasetStmt = "CREATE TABLESPACE " + hdamDataset.getDdname1() + " IN " + dbdName + CR + TAB; //$NON-NLS-1$ //$NON-NLS-2$
				
				int blockSize0 = hdamDataset.getSize0();
				int sizeSize1 = hdamDataset.getSize1();
				
				// Only one of BLOCK and SIZE is generated; neither is
				// generated if both are present.
				if(blockSize0 > 0 && sizeSize1 <= 0) {
					// Example: size0 8 with size1 0 gives BLOCK PRIMARY 8, and size0 0 with size1
					// 50 gives SIZE PRIMARY 50.
					datasetStmt += "BLOCK PRIMARY " + Integer.toString(blockSize0) + CR + TAB; //$NON-NLS-1$
				}
				if(sizeSize1 > 0 && blockSize0 <= 0) {
					datasetStmt +=  "SIZE PRIMARY " + Integer.toString(sizeSize1) + CR + TAB; //$NON-NLS-1$
				}
				
				Integer cyls = hdamDataset.getCyls();
				// Unlike the other counts, a cylinder count of 0 is still written, as SCAN 0.
				if(cyls != null && cyls >= 0) {
					datasetStmt +=  "SCAN " + Integer.toString(cyls) + CR + TAB; //$NON-NLS-1$
				}
				
				Integer fbff = hdamDataset.getFbff();
				if(fbff != null && fbff > 0) {
					datasetStmt +=  "FREEBLOCK " + Integer.toString(fbff)  + CR + TAB; //$NON-NLS-1$
				}
				
				Integer fspf = hdamDataset.getFspf();
				if(fspf != null && fspf > 0) {
					datasetStmt +=  "FREESPACE " + Integer.toString(fspf) + CR + TAB; //$NON-NLS-1$
				}
				
				Integer searcha = hdamDataset.getSearcha();
				if(searcha != null && searcha > 0) {
					datasetStmt +=  "SEARCHA " + Integer.toString(searcha) + CR + TAB; //$NON-NLS-1$
				}				
			}

			if(!datasetStmt.isEmpty()) {
				datasetStmt = wrapStmt(datasetStmt);
				// See if the dataset has remarks and generate a statement
				// if it does.
				HdamAndHidamDataSetType dataset = hdamDataset.getDataSet();
				if(dataset != null) {
					String comments = dataset.getRemarks();
					if(comments != null && !comments.isEmpty()) {
						datasetStmt += wrapStmt("COMMENT ON TABLESPACE " +  //$NON-NLS-1$
								hdamDataset.getDdname1() +
								" IN " + dbdName + " IS " +  //$NON-NLS-1$   //$NON-NLS-2$
								remarksHelper(comments));
					}
				}			
			}
		}
		// This is a DROP TABLESPACE command
		else {
			// Drop mode ignores usedDatasetLabels, so every call here returns a DROP TABLESPACE.
			datasetStmt = wrapStmt("DROP TABLESPACE " +  //$NON-NLS-1$
					hdamDataset.getDdname1() +
					" IN " + dbdName); //$NON-NLS-1$
		}
		
		return datasetStmt;
	}

	
	/**
	 * Generates the DATASET creation DDL.
	 * 
	 * @return datasetStmt String object for creating or dropping the dataset
	 **/
	static private String genDatasetStmt(DbdModel dbdModel) {
		String datasetStmt = null;
		
		// If this is a CREATE command 
		if(!isDropCommand) {
			// HSAM and SHSAM always name the output data set; GSAM names it only when ddname2 is
			// set.
			datasetStmt = "CREATE TABLESPACE " + dbdModel.getDataSetDdname1() + " IN " + dbdModel.getDBDName(); //$NON-NLS-1$  //$NON-NLS-2$
			
			// Access Method check
			if(dbdModel.getAccessType() == DBDConstants.HSAM || dbdModel.getAccessType() == DBDConstants.SHSAM) {
				// output the dataset w/ ddn2
				datasetStmt += CR + TAB + "OUTPUT(" + dbdModel.getDdname2() + ")" + CR + TAB;  //$NON-NLS-1$ //$NON-NLS-2$ 
				datasetStmt = addRECORD(datasetStmt, dbdModel);
			}
			else if(dbdModel.getAccessType() == DBDConstants.GSAM) {
				// output the dataset w/ ddn2 (only if ddn2 is present)
				if (dbdModel.getDdname2() != null) {
						datasetStmt += CR + TAB + "OUTPUT(" +  //$NON-NLS-1$
								dbdModel.getDdname2() + ")" + CR + TAB;  //$NON-NLS-1$ 
				} else {
					datasetStmt += CR + TAB;
				}

				datasetStmt = addRECORD(datasetStmt, dbdModel);
				datasetStmt = addBLOCK(datasetStmt, dbdModel);
				datasetStmt = addSIZE(datasetStmt, dbdModel);
				// GSAM needs getRecfm() to be set, because addRECFM calls equals on it.
				datasetStmt = addRECFM(datasetStmt, dbdModel) + CR + TAB;
			}
			else if(dbdModel.getAccessType() == DBDConstants.HISAM || //VSAM
					dbdModel.getAccessType() == DBDConstants.SHISAM ||
					dbdModel.getAccessType() == DBDConstants.INDEX) {
				datasetStmt += CR + TAB; 
				datasetStmt = addRECORD(datasetStmt, dbdModel);
				datasetStmt = addBLOCK(datasetStmt, dbdModel);
				datasetStmt = addSIZE(datasetStmt, dbdModel);
				// SHISAM gets no OVERFLOW clause.
				if(dbdModel.getAccessType() != DBDConstants.SHISAM) {
					datasetStmt = addOVFLW(datasetStmt, dbdModel);
				}
			}
			
			// The CREATE text is never empty here, so it is always ended at this point, followed
			// by an optional COMMENT ON TABLESPACE.
			if(!datasetStmt.isEmpty()) {
				datasetStmt = wrapStmt(datasetStmt);
				// See if the dataset has remarks and generate a statement
				// if it does.
				String comments = dbdModel.getDatasetRemarks();
				if(comments != null && !comments.isEmpty()) {
					datasetStmt += wrapStmt("COMMENT ON TABLESPACE " +  //$NON-NLS-1$ // $NON-NLS-2$
							dbdModel.getDataSetDdname1() +
							" IN " + dbdModel.getDBDName() + " IS "  +   //$NON-NLS-2$ //$NON-NLS-3$
							CR + TAB + remarksHelper(comments));

				}
			}
		}
		// This is a DROP TABLESPACE command
		else {
			datasetStmt = "DROP TABLESPACE "; //$NON-NLS-1$
			if(dbdModel.getAccessType() == DBDConstants.LOGICAL) {
				datasetStmt += "LOGICAL"; //$NON-NLS-1$
			}
			else {
				datasetStmt += dbdModel.getDataSetDdname1() + " IN " + dbdModel.getDBDName(); //$NON-NLS-1$ //$NON-NLS-2$
			}
			datasetStmt = wrapStmt(datasetStmt);
		}

		return datasetStmt;
	}


	/**
	 * Returns the access type and O/S access method as a string.
	 *
	 * @param dbdModel
	 *            model of the DBD
	 *            
	 * @return <code>String</code> object that contains the access type and access method
	 */
	static public String getACCESSString(DbdModel dbdModel) {
		String accessType = dbdModel.getAccessType().value();
		
		// GSAM and the HDAM/HIDAM family are paired with getOsAccess(), as in (HDAM,x) where x is
		// that value.
		if(dbdModel.getAccessType() == DBDConstants.GSAM ||
		   dbdModel.getAccessType() == DBDConstants.HDAM ||
		   dbdModel.getAccessType() == DBDConstants.PHDAM ||
		   dbdModel.getAccessType() == DBDConstants.HIDAM ||
		   dbdModel.getAccessType() == DBDConstants.PHIDAM) {
			accessType = "(" + accessType + "," + dbdModel.getOsAccess() + ")";  //$NON-NLS-1$ //$NON-NLS-2$
		}
		else if (dbdModel.getAccessType() == DBDConstants.INDEX 
				|| dbdModel.getAccessType() == DBDConstants.PSINDEX) {
			
			IndexType indexType = dbdModel.getDbd().getAccess().getIndex();
			if(indexType != null) {
				// INDEX and PSINDEX use the index element's OS access, or VSAM when there is none.
				// PROT follows, and DOSCOMP for INDEX only, before the closing parenthesis.
				accessType = "(" + accessType + "," + indexType.getOsAccess();  //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				// Default to VSAM
				accessType = "(" + accessType + ",VSAM";  //$NON-NLS-1$ //$NON-NLS-2$
			}

			String prot_value = addPROT(accessType, dbdModel);
			accessType = prot_value;
			if(dbdModel.getAccessType() == DBDConstants.INDEX) {
				accessType = addDOSCOMP(accessType, dbdModel); 
			}
			accessType += ")";  //$NON-NLS-1$
		}
		
		return accessType;
	}



	/**
	 * Generates the CREATE DATABASE statement for dbdModel.
	 * 
	 * @return dbdStmt
	 **/
	static private String genDBDStmt(DbdModel dbdModel) {
		String dbdStmt = null;
		// See if we are generating a create or 
		// drop database command.
		if(!isDropCommand) {
			// getOsAccess() must not be null for GSAM, HDAM, PHDAM, HIDAM, PHIDAM and INDEX, which
			// compare it with VSAM.
			String osAccess = dbdModel.getOsAccess();
			
			dbdStmt = "CREATE DATABASE " + dbdModel.getDBDName(); //$NON-NLS-1$
			
			if(dbdModel.getAccessType() == DBDConstants.HSAM) {
				dbdStmt +=  " ACCESS HSAM" + CR + TAB; //$NON-NLS-1$

				dbdStmt = addVERSION(dbdStmt, dbdModel);
				dbdStmt = addDATXEXIT(dbdStmt, dbdModel);
			}
			else if(dbdModel.getAccessType() == DBDConstants.SHSAM) {
				dbdStmt +=  " ACCESS SHSAM" + CR + TAB; //$NON-NLS-1$
				dbdStmt = addVERSION(dbdStmt, dbdModel);
				dbdStmt = addDATXEXIT(dbdStmt, dbdModel);
			}
			else if(dbdModel.getAccessType() == DBDConstants.GSAM) {
				dbdStmt += " ACCESS  GSAM "; //$NON-NLS-1$
				dbdStmt += osAccess + CR + TAB;
				dbdStmt = addVERSION(dbdStmt, dbdModel);
				// Password clauses are written only for VSAM access, except HISAM, SHISAM and
				// PSINDEX, which always call addPASSWD.
				if(osAccess.equals(DBDConstants.VSAM.value())) {
					dbdStmt = addPASSWD(dbdStmt, dbdModel);
				}
				dbdStmt = addDATXEXIT(dbdStmt, dbdModel);
			}
			else if(dbdModel.getAccessType() == DBDConstants.HISAM)  {
				dbdStmt += " ACCESS HISAM" + CR + TAB; //$NON-NLS-1$
				dbdStmt = addVERSION(dbdStmt, dbdModel);
				dbdStmt = addPASSWD(dbdStmt, dbdModel);
				dbdStmt = addDATXEXIT(dbdStmt, dbdModel);
				// DATA CAPTURE is written for HISAM, SHISAM, the HDAM/HIDAM family and DEDB; with
				// no exits it reads DATA CAPTURE NONE.
				dbdStmt = addDBDEXIT(dbdStmt, dbdModel.getDataCaptureExitRoutines(), dbdModel.getAccessType());
			}
			else if(dbdModel.getAccessType() == DBDConstants.SHISAM)  {
				dbdStmt += " ACCESS SHISAM" + CR + TAB; //$NON-NLS-1$
				dbdStmt = addVERSION(dbdStmt, dbdModel);
				dbdStmt = addPASSWD(dbdStmt, dbdModel);
				dbdStmt = addDATXEXIT(dbdStmt, dbdModel);
				dbdStmt = addDBDEXIT(dbdStmt, dbdModel.getDataCaptureExitRoutines(), dbdModel.getAccessType());
			}
			else if(dbdModel.getAccessType() == DBDConstants.HDAM) {

				
				dbdStmt += " ACCESS HDAM "; //$NON-NLS-1$
				dbdStmt += osAccess + CR + TAB;
				
				dbdStmt = addHdamRMNAME(dbdStmt,dbdModel);
				dbdStmt = addVERSION(dbdStmt, dbdModel);
				
				if(osAccess.equals(DBDConstants.VSAM.value())) {
					dbdStmt = addPASSWD(dbdStmt, dbdModel);
				}

				dbdStmt = addDBDEXIT(dbdStmt, dbdModel.getDataCaptureExitRoutines(), dbdModel.getAccessType());
				dbdStmt = addDATXEXIT(dbdStmt, dbdModel);
			}
			else if(dbdModel.getAccessType() == DBDConstants.PHDAM) {

				dbdStmt += " ACCESS PHDAM "; //$NON-NLS-1$
				dbdStmt += osAccess + CR + TAB;
				
				dbdStmt = addPSNAME(dbdStmt,dbdModel);
				dbdStmt = addHdamRMNAME(dbdStmt,dbdModel);
				dbdStmt = addVERSION(dbdStmt, dbdModel);
				
				if(osAccess.equals(DBDConstants.VSAM.value())) {
					dbdStmt = addPASSWD(dbdStmt, dbdModel);
				}
				
				dbdStmt = addDBDEXIT(dbdStmt, dbdModel.getDataCaptureExitRoutines(), dbdModel.getAccessType());
				dbdStmt = addDATXEXIT(dbdStmt, dbdModel);
			}
			else if(dbdModel.getAccessType() == DBDConstants.HIDAM) {
				dbdStmt += " ACCESS HIDAM "; //$NON-NLS-1$
				dbdStmt += osAccess + CR + TAB;
				
				dbdStmt = addVERSION(dbdStmt, dbdModel);
				
				if(osAccess.equals(DBDConstants.VSAM.value())) {
					dbdStmt = addPASSWD(dbdStmt, dbdModel);
				}

				dbdStmt = addDBDEXIT(dbdStmt, dbdModel.getDataCaptureExitRoutines(), dbdModel.getAccessType());
				dbdStmt = addDATXEXIT(dbdStmt, dbdModel);
			}
			else if(dbdModel.getAccessType() == DBDConstants.PHIDAM) {
				dbdStmt += " ACCESS PHIDAM "; //$NON-NLS-1$
				dbdStmt += osAccess + CR + TAB;
				
				dbdStmt = addPSNAME(dbdStmt,dbdModel);
				dbdStmt = addVERSION(dbdStmt, dbdModel);
				
				if(osAccess.equals(DBDConstants.VSAM.value())) {
					dbdStmt = addPASSWD(dbdStmt, dbdModel);
				}

				dbdStmt = addDBDEXIT(dbdStmt, dbdModel.getDataCaptureExitRoutines(), dbdModel.getAccessType());
				dbdStmt = addDATXEXIT(dbdStmt, dbdModel);
			}
			else if(dbdModel.getAccessType() == DBDConstants.DEDB) {
				dbdStmt += " ACCESS DEDB" + CR + TAB; //$NON-NLS-1$

				dbdStmt = addDedbRMNAME(dbdStmt,dbdModel);
				dbdStmt = addVERSION(dbdStmt, dbdModel);
				
				dbdStmt = addDBDEXIT(dbdStmt, dbdModel.getDataCaptureExitRoutines(), dbdModel.getAccessType());
			}
			else if(dbdModel.getAccessType() == DBDConstants.INDEX) {
				dbdStmt += " ACCESS INDEX "; //$NON-NLS-1$
				dbdStmt += osAccess + CR + TAB;

				dbdStmt = addSecondaryIxDBDNames(dbdStmt,dbdModel);
				dbdStmt = addFPINDEX(dbdStmt,dbdModel);
				
				dbdStmt = addPROT(dbdStmt,dbdModel);
				dbdStmt = addDOSCOMP(dbdStmt,dbdModel);
				
				dbdStmt = addVERSION(dbdStmt, dbdModel);
				
				if(osAccess.equals(DBDConstants.VSAM.value())) {
					dbdStmt = addPASSWD(dbdStmt, dbdModel);
				}
				dbdStmt = addDATXEXIT(dbdStmt, dbdModel);
			}
			else if(dbdModel.getAccessType() == DBDConstants.PSINDEX) {
				dbdStmt += " ACCESS PSINDEX" + CR + TAB; //$NON-NLS-1$

				dbdStmt = addPROT(dbdStmt,dbdModel);
				dbdStmt = addVERSION(dbdStmt, dbdModel);

				dbdStmt = addPASSWD(dbdStmt, dbdModel);

				dbdStmt = addDATXEXIT(dbdStmt, dbdModel);
			}
			else if(dbdModel.getAccessType() == DBDConstants.LOGICAL) {
				dbdStmt += " ACCESS LOGICAL" + CR + TAB; //$NON-NLS-1$
				dbdStmt = addVERSION(dbdStmt, dbdModel);
			}
			
			// addDBDEncoding ends the CREATE DATABASE statement, so remarks follow as a separate
			// COMMENT statement.
			dbdStmt = addDBDEncoding(dbdStmt, dbdModel);
			dbdStmt = addDBDRemarks(dbdStmt, dbdModel);
		} 
		// Otherwise generate a drop database command.
		else {
			// Drop mode ignores all database options.
			dbdStmt = wrapStmt("DROP DATABASE " + dbdModel.getDBDName()); //$NON-NLS-1$
		}

		return dbdStmt;
	}


	/**
	 * Returns a comment on in the form of remarks of the dbdModel.
	 *
	 * @param dbdModel
	 *                  model of DBD
	 * @param dbdStmt    
	 *                  the current dbdStmt
	 *                  
	 * @return <code>String</code> object that the dbd statement + DBD Remarks
	 */
	static private String addDBDRemarks(String dbdStmt, DbdModel dbdModel) {
		String comments = dbdModel.getRemarks();
		if(comments != null && !comments.isEmpty()) {
			comments = "COMMENT ON DATABASE " + dbdModel.getDBDName() + " IS " + remarksHelper(comments);
			dbdStmt += wrapStmt(comments);
		}
		
		return dbdStmt;
	}


	/**
	 * Returns the encoding (CCSID) of the dbdModel.
	 *
	 * @param dbdModel
	 *                  model of DBD
	 * @param dbdStmt    
	 *                  the current dbdStmt
	 *                  
	 * @return <code>String</code> object that the dbd statement + DBD Encoding
	 */
	static private String addDBDEncoding(String dbdStmt, DbdModel dbdModel) {	
		String dbdEncoding = dbdModel.getEncoding();
		// With no encoding set, CCSID 'Cp1047' is written, so every CREATE DATABASE carries a
		// CCSID; segment tables get a CCSID only when one is set.
		if (dbdEncoding != null && !dbdEncoding.isEmpty()) {
			dbdStmt += "CCSID '" + dbdEncoding + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		else {
			// Default to Cp1047 encoding.
			dbdStmt += "CCSID 'Cp1047'"; //$NON-NLS-1$
		}
		
		return wrapStmt(dbdStmt);
	}


	/**
	 * Returns a comment on in the form of remarks of the segmentModel.
	 *
	 * @param segmentModel
	 *                  model of segment
	 * @param segmStmt    
	 *                  the current segmStmt
	 *                  
	 * @return <code>String</code> object that the segment statement + segment name + Remarks
	 */
	static private String addSEGMRemarks(String segmStmt, SegmentModel segmentModel) {
		if(generateComments) {
			String comments = segmentModel.getRemarks();
			if(comments != null && !comments.isEmpty()) {
				String segmentName = segmentModel.getName();
				
				if(Utility.isQuoteNeeded(segmentName)) {
					segmentName = QUOTE + segmentName + QUOTE;
				}

				comments = "COMMENT ON TABLE " + segmentName + " IN " + segmentModel.getDbdName() + " IS "
						+ remarksHelper(comments);
				segmStmt += wrapStmt(comments);
			}
		}
		
		return segmStmt;
	}


	/**
	 * Returns the encoding (CCSID) of the segmModel.
	 *
	 * @param segmModel
	 *                  model of segment
	 * @param segmStmt    
	 *                  the current segmStmt
	 *                  
	 * @return <code>String</code> object that the segment stmt + Segm Encoding
	 */
	static private String addSEGMEncoding(String segmStmt, SegmentModel segmModel) {	
		String segmEncoding = segmModel.getEncoding();

		// Check to see if the encoding is present. If so
		// add CCSID to the segment statement.
		if (segmEncoding != null && !segmEncoding.isEmpty()) {
			segmStmt +=  "CCSID '" + segmEncoding + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		return wrapStmt(segmStmt);
	}


	/**
	 * Returns the FPINDEX option.
	 *
	 * @return <code>String</code> object that contains the FPINDEX option
	 */
	static private String addFPINDEX(String dbdStmt, DbdModel dbdModel) {
		YesnoType fpIndex = dbdModel.getFPindex();
		if (fpIndex != null) {
			// Any value other than Y writes FPINDEXNO.
			if (fpIndex.equals(YesnoType.Y)) {
				dbdStmt += "FPINDEXYES" + CR + TAB; //$NON-NLS-1$
			} else {
				dbdStmt += "FPINDEXNO" + CR + TAB; //$NON-NLS-1$
			}
		}
		return dbdStmt;
	}

	/**
	 * Returns the passwd option.
	 *
	 * @return <code>String</code> object that contains the passwd
	 */
	static private String addPASSWD(String dbdStmt, DbdModel dbdModel) {
		String passWd = dbdModel.isPassword();

		// Only Y and N produce a clause; any other value writes nothing. The same holds for
		// DATXEXIT, PROT and DOSCOMP.
		if (passWd != null) {
			if (passWd.equals("Y")) { //$NON-NLS-1$
				dbdStmt += "PASSWDYES" + CR + TAB; //$NON-NLS-1$
			} 
			else if (passWd.equals("N")) { //$NON-NLS-1$
				dbdStmt += "PASSWDNO" + CR + TAB; //$NON-NLS-1$
			}
		}
		return dbdStmt;
	}


	/**
	 * Returns the dbdexit name.
	 *
	 * @return <code>String</code> object that contains the exitRoutine
	 */
	static public String getDBDEXITString(DbdModel dbdModel) {
		String retVal = addDBDEXIT("", dbdModel.getDataCaptureExitRoutines(), dbdModel.getAccessType()); //$NON-NLS-1$
		// Drops the leading "DATA CAPTURE " (13 characters), leaving either CHANGES (...) or NONE.
		return retVal.isEmpty() ? "" : retVal.substring(13);  //$NON-NLS-1$
	}


	/**
	 * Returns the segmentexit name.
	 *
	 * @return <code>String</code> object that contains the exitRoutine
	 */
	static public String getSEGMEXITString(SegmentModel segmentModel) {
		String retVal = addDBDEXIT("", segmentModel.getDataCaptureExitRoutines(), 
				segmentModel.getDBDAccessType()); //$NON-NLS-1$
		return retVal.isEmpty() ? "" : retVal.substring(13);  //$NON-NLS-1$
	}


	/**
	 * Returns the dbdexit long names.
	 *
	 * @return <code>String</code> object that contains the exitRoutine
	 */
	static private String addDBDEXIT(String dbdStmt, 
								List<DataExitRoutine> exitRoutineList,
								DBDConstants accessType) {
		
		// get dbdExits
		Iterator<DataExitRoutine> iter;
		// A null or empty list still yields DATA CAPTURE NONE at DBD level, while the segment
		// version writes nothing in that case.
		if(exitRoutineList != null && exitRoutineList.size() != 0) {
			dbdStmt += "DATA CAPTURE CHANGES (" + CR + TAB + TAB; //$NON-NLS-1$
			iter = exitRoutineList.iterator();
			while(iter.hasNext()) {
				DataExitRoutine exitRoutine = iter.next();
				// Get the name and change it to all blanks if it is null or equal to *
				String exitName = exitRoutine.getExitName();
				
				// Must escape exit name if it is only numerics
				if(Utility.isStringNumeric(exitName)) {
					exitName = QUOTE + exitName + QUOTE;
				}
			
				// A null name or * leaves the exit name empty, so only the options are written.
				dbdStmt += (exitName == null || exitName.equals("*") ? "" : exitName);  //$NON-NLS-1$ //$NON-NLS-2$
				if(exitRoutine.getLog() != null)
					dbdStmt += " " + (exitRoutine.getLog() == DBDConstants.Y ? "LOG" : "NOLOG");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if(exitRoutine.getExitKey() != null)
					dbdStmt += " " + (exitRoutine.getExitKey() == DBDConstants.Y ? "KEY" : "NOKEY");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if(exitRoutine.getExitPath() != null)
					dbdStmt += " " + (exitRoutine.getExitPath() == DBDConstants.Y ? "PATH" : "NOPATH");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if(exitRoutine.getExitData() != null)
					dbdStmt += " " + (exitRoutine.getExitData() == DBDConstants.Y ? "DATA" : "NODATA");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// DEDB-only options go on their own indented line, and only when at least one of
				// them is set.
				if(accessType == DBDConstants.DEDB) {
					String tempString = ""; //$NON-NLS-1$
					if(exitRoutine.getBefore() != null)
						tempString += " " + (exitRoutine.getBefore() == DBDConstants.Y ? "BEFORE" : "NOBEFORE");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if(exitRoutine.getDlet() != null)
						tempString += " " + (exitRoutine.getDlet() == DBDConstants.Y ? "DLET" : "NODLET");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					DBDConstants ynSspcmd = exitRoutine.getSspcmd();
					if(ynSspcmd == DBDConstants.Y) {
						tempString += " SSPCMD"; //$NON-NLS-1$
					}
					else if(ynSspcmd == DBDConstants.N) {
						tempString += " NOSSPCMD"; //$NON-NLS-1$
					}
					DBDConstants ynFld = exitRoutine.getFld();
					if(ynFld == DBDConstants.Y) {
						tempString += " FLD"; //$NON-NLS-1$
					}
					else if(ynFld == DBDConstants.N) {
						tempString += " NOFLD"; //$NON-NLS-1$
					}
					if(!tempString.isEmpty()) {
						dbdStmt += CR + TAB + TAB + tempString;
					}
				}
				DBDConstants ynInpos = exitRoutine.getInpos();
				if(ynInpos == DBDConstants.Y) {
					dbdStmt += " INPOS"; //$NON-NLS-1$
				}
				else if(ynInpos == DBDConstants.N) {
					dbdStmt += " NOINPOS"; //$NON-NLS-1$
				}
				if(exitRoutine.getDoCascade() == DBDConstants.Y) {
					dbdStmt += CR + TAB + TAB;
					DBDConstants cKey = exitRoutine.getCascadeKey();
					DBDConstants cPath = exitRoutine.getCascadePath();
					DBDConstants cData = exitRoutine.getCascadeData();
					
					// With cascade on, unset cascade values fall back to CKEY, CNOPATH and CDATA:
					// only N turns key and data off, and only Y turns path on.
					dbdStmt += " " + (cKey == DBDConstants.N ? "CNOKEY" : "CKEY");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					dbdStmt += " " + (cPath == DBDConstants.Y ? "CPATH" : "CNOPATH");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					dbdStmt += " " + (cData == DBDConstants.N ? "CNODATA" : "CDATA");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				else if (exitRoutine.getDoCascade() == DBDConstants.N) {
					dbdStmt += " NOCASCADE"; //$NON-NLS-1$
				}
				// Exits are separated by ", " inside the one CHANGES list.
				if(iter.hasNext()) {
					dbdStmt += ", "; //$NON-NLS-1$
				}
			}
			dbdStmt += ") "; //$NON-NLS-1$
		}
		else {
			dbdStmt += "DATA CAPTURE NONE "; //$NON-NLS-1$
		}

		return dbdStmt;
	}


	/**
	 * Returns the segmentexit long names.
	 *
	 * @return <code>String</code> object that contains the exitRoutine
	 */
	static public String getEXITString(SegmentModel segmentModel) {
		String retVal = addSEGMEXIT("", segmentModel); //$NON-NLS-1$
		
		return retVal.isEmpty() ? "" : retVal.substring(6); //$NON-NLS-1$
	}

	/**
	 * Returns the segmentexit long names.
	 *
	 * @param segmentModel
	 *                  model of segment
	 * @param segmStmt    
	 *                  the current segmStmt
	 *                  
	 * @return <code>String</code> object that contains the exitRoutine
	 */
	static private String addSEGMEXIT(String segmStmt, SegmentModel segmentModel) {

		// get segment exits
		Iterator<DataExitRoutine> iter;
		// An explicit none flag wins over any routines in the list.
		if(segmentModel.isDataCaptureExitNone()) {
			segmStmt += "DATA CAPTURE NONE" + CR + TAB; //$NON-NLS-1$
		}
		else {
			List<DataExitRoutine> extiRoutineList = segmentModel.getDataCaptureExitRoutines();
			// With no routines and no none flag, no DATA CAPTURE clause is written at all.
			if(extiRoutineList != null && extiRoutineList.size() != 0) {
				segmStmt += "DATA CAPTURE CHANGES (" + CR + TAB + TAB; //$NON-NLS-1$
				iter = extiRoutineList.iterator();
				while(iter.hasNext()) {
					DataExitRoutine exitRoutine = iter.next();
					// Get the name and change it to all blanks if it is null or equal to *
					String exitName = exitRoutine.getExitName();
					segmStmt += (exitName == null || exitName.equals("*") ? "" : exitName); //$NON-NLS-1$ //$NON-NLS-2$
					
					if(exitRoutine.getLog() != null)
						segmStmt += " " + (exitRoutine.getLog() == DBDConstants.Y ? "LOG" : "NOLOG");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if(exitRoutine.getExitKey() != null)
						segmStmt += " " + (exitRoutine.getExitKey() == DBDConstants.Y ? "KEY" : "NOKEY");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if(exitRoutine.getExitPath() != null)
						segmStmt += " " + (exitRoutine.getExitPath() == DBDConstants.Y ? "PATH" : "NOPATH");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if(exitRoutine.getExitData() != null)
						segmStmt += " " + (exitRoutine.getExitData() == DBDConstants.Y ? "DATA" : "NODATA");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

					if(segmentModel.getDBDAccessType() == DBDConstants.DEDB) {
						String tempString = ""; //$NON-NLS-1$
						if(exitRoutine.getBefore() != null)
							tempString += " " + (exitRoutine.getBefore() == DBDConstants.Y ? "BEFORE" : "NOBEFORE");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						if(exitRoutine.getDlet() != null)
							tempString += " " + (exitRoutine.getDlet() == DBDConstants.Y ? "DLET" : "NODLET");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						DBDConstants ynSspcmd = exitRoutine.getSspcmd();
						if(ynSspcmd == DBDConstants.Y) {
							tempString += " SSPCMD"; //$NON-NLS-1$
						}
						else if(ynSspcmd == DBDConstants.N) {
							tempString += " NOSSPCMD"; //$NON-NLS-1$
						}
						DBDConstants ynFld = exitRoutine.getFld();
						if(ynFld == DBDConstants.Y) {
							tempString += " FLD"; //$NON-NLS-1$
						}
						else if(ynFld == DBDConstants.N) {
							tempString += " NOFLD"; //$NON-NLS-1$
						}
						if(!tempString.isEmpty()) {
							segmStmt += CR + TAB + TAB + tempString;
						}
					}
					DBDConstants ynInpos = exitRoutine.getInpos();
					if(ynInpos == DBDConstants.Y) {
						segmStmt += " INPOS"; //$NON-NLS-1$
					}
					else if(ynInpos == DBDConstants.N) {
						segmStmt += " NOINPOS"; //$NON-NLS-1$
					}
					if(exitRoutine.getDoCascade() == DBDConstants.Y) {
						segmStmt += CR + TAB + TAB;
						DBDConstants cKey = exitRoutine.getCascadeKey();
						DBDConstants cPath = exitRoutine.getCascadePath();
						DBDConstants cData = exitRoutine.getCascadeData();
						
						segmStmt += " " + (cKey == DBDConstants.N ? "CNOKEY" : "CKEY");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						segmStmt += " " + (cPath == DBDConstants.Y ? "CPATH" : "CNOPATH");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						segmStmt += " " + (cData == DBDConstants.N ? "CNODATA" : "CDATA");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					}
					else if (exitRoutine.getDoCascade() == DBDConstants.N) {
						segmStmt += " NOCASCADE"; //$NON-NLS-1$
					}
					
					if(iter.hasNext()) {
						segmStmt += ", "; //$NON-NLS-1$
					}
				}
				segmStmt += ")" + CR + TAB; //$NON-NLS-1$
			}
		}
		
		return segmStmt;
	}

	/**
	 * Returns the Version name.
	 *
	 * @return <code>String</code> object that contains the version
	 */
	static private String addVERSION(String dbdStmt, DbdModel dbdModel) {
		String version = dbdModel.getVersion();
		
		if (version != null) {
			dbdStmt += "VERSION '" + version + "'" + CR + TAB; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return dbdStmt;
	}


	/**
	 * Returns the Datxexit option.
	 *
	 * @return <code>String</code> object that contains the datxexit
	 */
	static private String addDATXEXIT(String dbdStmt, DbdModel dbdModel) {
		String datxexit = dbdModel.isDatxexit();
		
		if (datxexit != null) {
			if (datxexit.equals("N")) { //$NON-NLS-1$
				dbdStmt += "DATXEXITNO" + CR + TAB; //$NON-NLS-1$
			} else if (datxexit.equals("Y")) { //$NON-NLS-1$
				dbdStmt += "DATXEXITYES" + CR + TAB; //$NON-NLS-1$
			}
		}
		return dbdStmt;
	}	

	/**
	 * Returns the hdamRmName as a string.
	 *
	 * @return <code>String</code> object that contains the RMNAME clause
	 *
	 */
	static public String getHdamRMNAMEString(DbdModel dbdModel) {
		String retVal = addHdamRMNAME("", dbdModel);
		
		return retVal.isEmpty() ? "" : retVal.substring(8);  //$NON-NLS-1$
	}


	/**
	 * Returns the hdamRMNAME as a string.
	 * <br>
	 * rmAnch= RMRBN= and bytes=
	 * <br>
	 * If the rmname is null or empty, ignore this element
	 * <br>
	 * Anchor points, RBN and bytes are only added if greater than 0   <br>
	 * @return <code>String</code> object that contains the hdam rmName
	 */
	static private String addHdamRMNAME(String dbdStmt, DbdModel dbdModel) {
		String mod = dbdModel.getRMName();
		if (mod != null && !mod.isEmpty()) {
			dbdStmt += "RMNAME(" + mod; //$NON-NLS-1$

			Integer anchorPoints = dbdModel.getRmNameAnchorPoints();
			Integer rbn = dbdModel.getRmNameMaxRBN();
			Integer bytes = dbdModel.getRmNameBytes();
			
			// Example: module R with 2 anchor points, RBN 50 and 1000 bytes gives RMNAME(R RMANCH
			// 2 RMRBN 50 RMBYTES 1000).
			if ((anchorPoints != null && anchorPoints > 0)
					|| (rbn != null && rbn > 0)
					|| (bytes != null && bytes > 0)) {
				if (anchorPoints != null && anchorPoints > 0) {
					dbdStmt += " RMANCH " + anchorPoints.toString(); //$NON-NLS-1$ 
				}
				if (rbn != null && rbn > 0) {
					dbdStmt += " RMRBN " + rbn.toString(); //$NON-NLS-1$
				}
				if (bytes != null && bytes > 0) {
					dbdStmt += " RMBYTES " + bytes.toString(); //$NON-NLS-1$
				}
			}
			dbdStmt += ")" + CR + TAB; //$NON-NLS-1$
		}
		return dbdStmt;
	}
	/**
	 * Returns the dedbRmName as a string.
	 *
	 * @return <code>String</code> object that contains the RMNAME clause
	 *
	 */
	static public String getDedbRMNAMEString(DbdModel dbdModel) {
		String retVal = addDedbRMNAME("", dbdModel);
		
		return retVal.isEmpty() ? "" : retVal.substring(8);  //$NON-NLS-1$
	}

	
	/**
	 * Returns the dedbRmName as a string.
	 * <br>
	 * rmAnch= XCI= 
	 * <br>
	 * If the rmname is null, ignore this element
	 * <br>
	 * Anchor points are only added if greater than 0   <br>
	 * @return <code>String</code> object that contains the dedb rmName
	 */
	static private String addDedbRMNAME(String dbdStmt, DbdModel dbdModel) { 
		String retVal = dbdStmt;

		String mod = dbdModel.getRMName();
		// Unlike the HDAM version, an empty name still writes RMNAME(. Example: RMNAME(R RMANCH 2
		// XCIYES). XCI is written only for Y or N.
		if (mod != null) {
			retVal += "RMNAME(" + mod; //$NON-NLS-1$ 

			Integer anchorPoints = dbdModel.getRmNameAnchorPoints();
			String XCI = dbdModel.getXCI();
			
			if ((anchorPoints != null && anchorPoints > 0)
					|| (XCI != null)) {
				if (anchorPoints != null && anchorPoints > 0) {
					retVal += " " + "RMANCH " + anchorPoints.toString(); //$NON-NLS-1$ //$NON-NLS-2$
					if (XCI != null && XCI.equals(YesnoType.Y.value())) {
						retVal += " " + "XCIYES"; //$NON-NLS-1$ //$NON-NLS-2$
					}
					else if (XCI != null && XCI.equals(YesnoType.N.value())) {
						retVal += " " + "XCINO"; //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				else if (XCI != null && XCI.equals(YesnoType.Y.value())) {
					retVal += " " + "XCIYES"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				else if (XCI != null && XCI.equals(YesnoType.N.value())) {
					retVal += " " + "XCINO"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			retVal += ")" + CR + TAB; //$NON-NLS-1$  //$NON-NLS-2$
		}
		return retVal;
	}	
	/**
	 * Returns the psName as a string.
	 *
	 * @return <code>String</code> object that contains the PSNAME clause
	 *
	 */
	static private String addPSNAME(String dbdStmt, DbdModel dbdModel) {
		String retVal = dbdStmt;

		String psname = dbdModel.getPsname();
		
		if (psname != null) {
			retVal = retVal + "PSNAME " + psname + CR + TAB; //$NON-NLS-1$ 
		}
		return retVal;
	}


	/**
	 * Returns the list of secondary index DBD names as a string.
	 * 
	 * @param dbdModel
	 *                  model of DBD
	 * @param dbdStmt
	 *                  the current dbdStmt
	 *                  
	 * @return <code>String</code> object that contains the dbd statement + secondary index dbd names
	 */
	static private String addSecondaryIxDBDNames(String dbdStmt, DbdModel dbdModel) {
		String retVal = dbdStmt;

		// get secondary index dbd list if applicable
		List<String> dbnames = dbdModel.getSecondaryIxDBDNames();
		// Names are joined with ", ", as in SHAREDINDEXDBS(IXA, IXB).
		if(dbnames != null) { //is secondary index?
			Iterator<String> iter;
		
			String dbname;
			retVal = retVal + "SHAREDINDEXDBS("; //$NON-NLS-1$
			
			iter = dbnames.iterator(); 
			while(iter.hasNext()) {
				dbname = iter.next();
				retVal += dbname;
				
				if (iter.hasNext()) {
					retVal += ", "; //$NON-NLS-1$
				}
			}
			retVal += (")" + CR + TAB); //$NON-NLS-1$
		}
		
		return retVal;
	}

	/*
	 * Utility to add a PROT statement
	 */
	static private String addPROT(String dbdStmt, DbdModel dbdModel) {
		String retVal = dbdStmt;
		// Add PROT attribute
		DBDConstants prot = dbdModel.isProt();
		if (prot != null) {
			if (prot == DBDConstants.Y) {
				retVal += "PROTYES" + CR + TAB; //$NON-NLS-1$
			} else if (prot == DBDConstants.N) {
				retVal += "PROTNO" + CR + TAB; //$NON-NLS-1$
			}
		}
		return retVal;
	}

	/*
	 * Utility to add a DOSCOMP statement
	 */
	static private String addDOSCOMP(String dbdStmt, DbdModel dbdModel) {
		String retVal = dbdStmt;
		// Add DOSCOMP attribute
		DBDConstants doscomp = dbdModel.isDoscomp();
		if (doscomp != null) {
			// if 'Y'
			if (doscomp == DBDConstants.Y) {
				retVal += "DOSCOMPYES" + CR + TAB; //$NON-NLS-1$
				return retVal;
			}
			// otherwise 'N'
			else if (doscomp == DBDConstants.N) {
				retVal += "DOSCOMPNO" + CR + TAB; //$NON-NLS-1$
				return retVal;
			}
		}
		return retVal;
	}

	/*
	 * Utility to add the end-of-statement end character to a SQL text statement.
	 */
	static protected String wrapStmt(String stmt) {
		// Ends one statement. It strips a trailing line break or indentation, appends END unless
		// the text already ends with ';', then adds two CR to leave a blank line. Empty input
		// comes back unchanged, so callers may wrap text that turned out empty.
		String wrappedStmt = stmt;
		
		if(!stmt.isEmpty()) {
			// Remove possible trailing line feeds and tabs
			if(stmt.substring(stmt.length() - 1).equals(CR)) {
				wrappedStmt = stmt.substring(0, stmt.length() - CR.length());
			}
			else if(stmt.substring(stmt.length() - TAB.length()).equals(TAB)) {
				// Most clause builders leave CR + TAB at the end. This removes both, so END lands
				// right after the last clause.
				wrappedStmt = stmt.substring(0, stmt.length() - TAB.length() - CR.length());
			}
			// A statement that already ends with ';' keeps it and gets no second END.
			if(wrappedStmt.length() > 0 &&
			   wrappedStmt.charAt(wrappedStmt.length() - 1) != ';') {
				wrappedStmt += END;  
			}
			wrappedStmt += CR + CR;  //$NON-NLS-1$
		}
		
		return wrappedStmt;
	}

	/**
	 * Adds single quotes around a string and escapes existing single quotes.
	 * 
	 */
	static protected String remarksHelper(String comments) {
		// Doubles every single quote and wraps the whole text in single quotes, so a remark
		// becomes one SQL string literal. Example: it's fine becomes 'it''s fine'.
		int i;
		char currentChar;
		int commentsLen = comments.length();
		
		StringBuffer cbuf = new StringBuffer(commentsLen + 10);
		cbuf.append(comments);
		
		for(i = 0; i < commentsLen; i++) {
			currentChar = cbuf.charAt(i);
			if(currentChar == '\'') {
				// The extra quote goes right after the one just found. The length then grows by
				// one and the index skips past the inserted quote, so it is not doubled again.
				cbuf.insert(i + 1,'\'');
				commentsLen++;
				i++;
			}
		}
		
		cbuf.insert(0, '\'');
		// commentsLen already counts the inserted quotes, so commentsLen + 1 is the end of the
		// buffer after the opening quote at index 0.
		cbuf.insert(commentsLen + 1, '\'');
		
		return cbuf.toString().trim();
	}
}
