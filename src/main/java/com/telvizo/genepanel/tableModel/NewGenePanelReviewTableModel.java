/*
 * Backs a JIDE table for reviewing analysis jobs. updateSelectPartString builds the SQL select
 * list and column layout from a property file; getAllRows sends these to the JobDao and keeps the
 * returned rows in map; getValueAt serves cells, relabelling status and trimming analysis type.
 * The checkbox column keeps a flag per row in isCheck and the checked row indices in isSelected,
 * which getValueAt and setValueAt keep in step. setGprFactory must precede init, and columns and
 * rows stay empty until init runs. Two helpers find a row by sample ID to test whether its job is
 * a re-annotation and whether that failed.
 */
package com.telvizo.genepanel.tableModel;

import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.factory.IGPRFactory;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.PropertyFileReaderWriter;
import com.telvizo.genepanel.utility.QueryProperties;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.BooleanCheckBoxCellRenderer;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.MultiTableModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;

public class NewGenePanelReviewTableModel extends AbstractTableModel
	implements MultiTableModel {
	private static final long serialVersionUID = 2844305029118126188L;
	private static final Logger logger = Logger
			.getLogger(NewGenePanelReviewTableModel.class.getName());
	
	
	/**
	 * Captions of the nine fixed columns; their count fixes where selected columns start (index 9)
	 * and which columns getTableIndex gives to table 0.
	 */
	private static String[] FIXED_COLUMN = { " ", " ", Messages.getMessage(150054),
			Messages.getMessage(150840), Messages.getMessage(150254),
			Messages.getMessage(151085), Messages.getMessage(150147), 
			Messages.getMessage(151416),Messages.getMessage(150252)};
	
	
	/**
	 * Fixed select list used as the base of each rebuilt query; selectFirstpart starts equal to it
	 * but is replaced by updateSelectPartString.
	 */
	private String  Fixed_SELECT_PART=
			QueryProperties.applyPattern("REVIEW_TAB_FIXED_SELECT_PART",new Object[] {
					 		" ", " ",Messages.getMessage(150054),
							Messages.getMessage(150840), Messages.getMessage(150254),
							Messages.getMessage(151085), Messages.getMessage(150147), 
							Messages.getMessage(151416), Messages.getMessage(150252)});
	private String selectFirstpart =
			QueryProperties.applyPattern("REVIEW_TAB_FIXED_SELECT_PART",new Object[] {
			 		" ", " ",Messages.getMessage(150054),
					Messages.getMessage(150840), Messages.getMessage(150254),
					Messages.getMessage(151085), Messages.getMessage(150147), 
					Messages.getMessage(151416), Messages.getMessage(150252)});
		

	private String fromPart =
			QueryProperties.getQuery("REVIEW_TAB_FROM_PART"); 

	private ArrayList<String> columnNames =new ArrayList<String>();
	private ArrayList<String> userAddedColumn=new ArrayList<String>();
	/**
	 * Rows returned by the JobDao, looked up by row position; each list holds the cells in column
	 * order.
	 */
	private LinkedHashMap<Integer,ArrayList<String>> map=new LinkedHashMap<Integer,ArrayList<String>>();
	/**
	 * Sample-ID-to-row-position cache used by the two re-annotation checks; getAllRows clears it
	 * so it is rebuilt against fresh rows.
	 */
	private LinkedHashMap<String,Integer> sampleIdMap=new LinkedHashMap<String,Integer>();
	/**
	 * Number of fixed plus property-mapped columns, that is, every column that is not a user-added
	 * attribute.
	 */
	private int columnNoWithoutUserAddedAttr;
	private HashMap<Integer,Integer> locationOfColumnNotAddedByUser;
	
	private IGPRFactory gprFactory;
	
	
	
	public static final int NO_COL_INDEX = 0;
	
	public static final int CHECKBOX_COL_INDEX = 1;
	
	public static final int SAMPLE_ID_COL_INDEX = 3;	
	public static final int SAMPLE_NAME_COL_INDEX = 2;
	 
    public static final int STATUS_COL_INDEX = 4;

	public static final int DATE_TIME = 5;


	public static final int ANALYSIS_METHOD = 6;


	public static final int ANALYSIS_TYPE = 7;


	public static final int USER = 8;
	
	
	    //below variables hold the current page number and page size
		private int currentPage;
		private int pageSize;
		
	// isCheck holds the checkbox state per row, isSelected the indices of the checked rows
	private ArrayList<Boolean> isCheck = new ArrayList<Boolean>();
	/**
	 * toString lists the checked rows 1-based, e.g. indices 0 and 2 give "1,3"; it needs at least
	 * one entry, since on an empty list substring(0, -1) throws.
	 */
	private ArrayList<Integer> isSelected = new ArrayList<Integer>() {
		private static final long serialVersionUID = 437324851191999142L;

		@Override
		public String toString() {
			String result = "";
			for (int i = 0; i < this.size(); i++) {
				result += (get(i) + 1) + ",";
			}
			result = result.substring(0, result.lastIndexOf(","));
			return result;
		}

	};
	
	public void init(){
		 // The column layout and query text are built first because getAllRows sends them to the
		 // DAOs; gprFactory must already be set.
		 updateSelectPartString();
		 
		try {
			logger.debug("getting DB connection");
			getAllRows();
		} catch (BeansException e) {
			logger.error("dataSource bean not found  " + e);
			e.printStackTrace();
		}
	}
	
	public NewGenePanelReviewTableModel(){
		// Field initialisers have already made map empty, so this loop adds no states; getValueAt
		// fills isCheck once rows exist.
		int rowCount=getRowCount();
		for(int i=0;i<rowCount;i++){
			getIsCheck().add(i, Boolean.FALSE);
		
		}
	}
	
	public ArrayList<Integer> getIsSelected() {
		return isSelected;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Throws if rowIndex has no entry in map.
		Object value=map.get(rowIndex).get(columnIndex);
		String strReturnStatus= null;				
		if(value!=null)
			strReturnStatus=value.toString();
		
		switch (columnIndex) {
		case NO_COL_INDEX:
			// Column 0 shows the 1-based row number, not the stored cell.
			value=rowIndex+1;
			break;
		case CHECKBOX_COL_INDEX:
		// Tops up isCheck at the front, where newer rows appear, so every row has a state, then
		// rebuilds isSelected from the flags. With 3 rows and 0 states, 3-0+1 = 4 FALSE entries
		// are added.
		if(getIsCheck().size()<=getRowCount()){
			int statesToAdd=getRowCount()-getIsCheck().size()+1;
			for(int j=0;j<statesToAdd;j++){
				getIsCheck().add(j, Boolean.FALSE);
			}
			getIsSelected().clear();
			for(int k=0;k<getIsCheck().size();k++){
				boolean flag=getIsCheck().get(k);
				if(flag){
					getIsSelected().add(k);
				}
			}
		}
			return getIsCheck().get(rowIndex);
		case STATUS_COL_INDEX:
			// Relabels stored job states for display; other values pass through unchanged.
			if (value != null) {
				if(strReturnStatus.equalsIgnoreCase("Stopped"))
					value= "Failed";
				else if(strReturnStatus.equalsIgnoreCase("Completed"))
					value = "Analyzed";
				else if(strReturnStatus.equalsIgnoreCase("Started"))
					value = "Running";
				else if(strReturnStatus.equalsIgnoreCase("Signed Off"))
					value = "Reviewed";
			}
			break;
		case ANALYSIS_TYPE:
			if (value != null) {
				// Cuts the text at the first case-insensitive occurrence of message 150416, so
				// "AB" followed by that message and more becomes "AB"; text without it is shown
				// whole.
				if(StringUtils.containsIgnoreCase(strReturnStatus, Messages.getMessage(150416)) )
				    return strReturnStatus.substring(0, StringUtils.indexOfIgnoreCase(strReturnStatus, Messages.getMessage(150416)));
				 
			}
				
			break;
		
		default:
			break;
		}

		return value;
	}
	

	@Override
	public void setValueAt(Object value, int row, int col) {

		if (col == CHECKBOX_COL_INDEX) {
			Boolean checked = (Boolean) value;
			// Assumes isCheck already has a slot for row, which getValueAt creates when the
			// checkbox column is rendered.
			getIsCheck().set(row, checked);
			// Boxing matters: remove(Integer) removes that value from isSelected, while
			// remove(int) would remove by position.
			Integer index = row;
			if (checked) {
				if (!getIsSelected().contains(index)) {
					getIsSelected().add(index);
				}
			} else {
				if (getIsSelected().contains(index)) {
					getIsSelected().remove(index);
				}
			}

		}

	}
	
	public ArrayList<Boolean> getIsCheck() {
		return isCheck;
	}

	private void getAllRows() {
		// Each user-added column caption is turned into its attribute ID so the JobDao can select
		// those attribute values.
		IGPREntityDao attrDao = gprFactory.getGPREntityDao("AttrDao");
		ArrayList<Integer> userAddedCols = new ArrayList<Integer>();
		for (String colName:userAddedColumn) {
			Map<Object, Object>  input = new HashMap<Object,Object>();
			input.put("COLUMN_NAME", colName);
			Integer attrId = (Integer)attrDao.getEntityData(null,"GET_ATTR_ID",input);
			userAddedCols.add(attrId);
		}
		
		IGPREntityDao jobDao = gprFactory.getGPREntityDao("JobDao");
		// The DAO receives the query text and the layout from updateSelectPartString to place each
		// value in its column.
		Map<Object,Object> queryInput =new HashMap<Object,Object>();
		queryInput.put("REVIEW_TAB_FIXED_SELECT_PART", selectFirstpart);
		queryInput.put("REVIEW_TAB_FROM_PART", fromPart);
		queryInput.put("USER_ADDED_COL", userAddedCols);
		queryInput.put("NO_OF_COLUMNS", columnNoWithoutUserAddedAttr);
		queryInput.put("ACTUAL_COL_LOC", locationOfColumnNotAddedByUser);
		queryInput.put("COLUMN_NAME", columnNames);
		map = (LinkedHashMap<Integer,ArrayList<String>>)jobDao.getAllEntitiesColumnData("GET_ALL_DATA_FOR_REVIEW_TAB",queryInput);
		// Row positions may have shifted, so the sample-ID cache is dropped.
		sampleIdMap.clear();
		// A null result becomes an empty map, so getRowCount gives 0 rather than throwing.
		if(map == null){
			map =new LinkedHashMap<Integer,ArrayList<String>>();
		}
		
	}


	/**
	 * Returns the raw stored cell without getValueAt's relabelling; the re-annotation checks read
	 * the job ID from column 0.
	 */
	public Object getJobID(int rowIndex, int columnIndex){

		return map.get(rowIndex).get(columnIndex);
	}
	
	
	
	public Object getColumnInfo(int rowIndex, int columnIndex){
		return this.getJobID(rowIndex, columnIndex);
	}
	
	public void refresh() {
		// Listeners are told only when the row count changes; a reload with the same count but new
		// contents fires no event.
		int rowsBefore = map.size();
		getAllRows();
		int rowsAfter = map.size();
		if (rowsAfter > rowsBefore) {
			fireTableDataChanged();
		}
		else if (rowsAfter < rowsBefore) {
			fireTableDataChanged();
		}
	}
	
	
	
	@Override
	public Class<?> getColumnClass(int column) {
		if (column == CHECKBOX_COL_INDEX) {
			return Boolean.class;
		} else if (column == NO_COL_INDEX) {
			return Integer.class;
		} else {
			return Object.class;
		}
	}
	
	
	
	public int getColumnType(int column) {
		// Every column reports type 0.
		int columnType = 0;
		return columnType;
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		if (col == CHECKBOX_COL_INDEX) {
			return true;
		}
		return false;
	}

	public int getTableIndex(int columnIndex) {
		int value = NO_COL_INDEX;
		// The first nine (fixed) columns belong to table 0 and the rest to table 1.
		if (columnIndex < FIXED_COLUMN.length) {
			value = NO_COL_INDEX;
		} else {
			value = CHECKBOX_COL_INDEX;
		}

		return value;
	}
	
	
	/**
	 * Builds the select list and column layout. Keys of locationOfColumnNotAddedByUser are the
	 * positions in the row data: mapped columns from 9 and user columns from 9 plus the number of
	 * selected mapped columns; values are positions in columnNames. For selected "A,X,B", where A
	 * and B are mapped: 9→9, 11→10, 10→11.
	 */
	public void updateSelectPartString(){
		ArrayList<String> selectedColumns = new ArrayList<String>();
		
		// Both column lists come from this property file and are split on commas without trimming,
		// so spaces stay part of a caption.
		Properties properties = PropertyFileReaderWriter.readFile("REVIEW_TABLE_COLUMN_PROP");
		
		Collections.addAll(selectedColumns,properties.getProperty("SELECTED_COLUMN").split(","));
		
		StringBuffer tempSelect = new StringBuffer();
		tempSelect.append(Fixed_SELECT_PART);
		
		locationOfColumnNotAddedByUser = new HashMap<Integer, Integer>();
		
		columnNames =new ArrayList<String>();
		ArrayList<String> mandatoryCloumns=new ArrayList<String>();
		
		Collections.addAll(mandatoryCloumns,properties.getProperty("COL_MANDATARY_DURING_JOB_RUN").split(","));
		
		Collections.addAll(columnNames , FIXED_COLUMN);
		columnNoWithoutUserAddedAttr= columnNames.size();
		
		// Keeps only mandatory columns that are also selected.
		mandatoryCloumns.retainAll(selectedColumns);
		userAddedColumn = new ArrayList<String>();
		// maps the configured column captions to their db columns
		Map<String, String> colMap = new HashMap<String, String> ();
		// Keys are the captions configured in the file and values the db expressions; the libinfo
		// entry selects libinfo followed by the genome build in parentheses.
		colMap.put(properties.getProperty("inputfilename"), "inputfilename");
		colMap.put(properties.getProperty("rg_groupid"), "rg_groupid");
		colMap.put(properties.getProperty("rg_libinfo"), "rg_libinfo||'('||genomebuild||')'");
		colMap.put(properties.getProperty("rg_platform"), "rg_platform");
		colMap.put(properties.getProperty("rg_platform_unit"), "rg_platform_unit");
		
	    int index = 0;
		int locationOfColumnsAfterFixedColumn = FIXED_COLUMN.length;
		// User-added values follow all selected mapped columns in the row data.
		int locationOfUserAddedColumn = locationOfColumnsAfterFixedColumn
				+ (int) selectedColumns.stream().filter(col -> colMap.get(col) != null).count();

		for (String col : selectedColumns) {
			
			if (colMap.get(col) != null) {
				// Appends ", sm.<expression> as "<caption>"" so the result column carries the
				// caption.
				tempSelect.append(", sm."+colMap.get(col)+" as \""+col+"\"");
				locationOfColumnNotAddedByUser.put (locationOfColumnsAfterFixedColumn, (FIXED_COLUMN.length +index));
				locationOfColumnsAfterFixedColumn++;
				columnNoWithoutUserAddedAttr= columnNoWithoutUserAddedAttr+1;
					
			} else {
				// Captions with no mapping are treated as user-added attributes, which getAllRows
				// fetches by ID.
				userAddedColumn.add(col);
				locationOfColumnNotAddedByUser.put (locationOfUserAddedColumn, (FIXED_COLUMN.length +index));
				locationOfUserAddedColumn++;
			}
			// columnNames keeps the selected order, so table column order follows the property
			// file, not the row-data order.
			columnNames.add(col);
			index++;
		} 
		
		// Replaces the select part that getAllRows sends.
		selectFirstpart = tempSelect.toString();		
	}
	
	public EditorContext getEditorContextAt(int row, int col) {
		EditorContext ec = null;
		switch (col) {
		case CHECKBOX_COL_INDEX:
			// Only the checkbox column gets an editor context; other columns return null.
			ec = BooleanCheckBoxCellRenderer.CONTEXT;
			break;
		default:
			break;
		}
		return ec;
	}

	@Override
	public int getColumnCount() {
		// Zero until updateSelectPartString runs.
		return columnNames.size();
	}
	
	@Override
	public String getColumnName(int col) {
		return columnNames.get(col);
	}
	
	@Override
	public int getRowCount() {
       return map.size();
	}

	public ConverterContext getConverterContextAt(int row, int col) {
		return null;
	}

	public Class<?> getCellClassAt(int row, int col) {
		return null;
	}

	public IGPRFactory getGprFactory() {
		return gprFactory;
	}

	public void setGprFactory(IGPRFactory gprFactory) {
		this.gprFactory = gprFactory;
	}
	
	public boolean isReAnnotationJob(int sampleIdColumn, String sampleID) {
		// The cache is cleared first, so the lookup is rebuilt from the current rows on every
		// call; with duplicate sample IDs the last row wins, and positions follow map's iteration
		// order.
		sampleIdMap.clear();
		if (sampleIdMap == null ||sampleIdMap.isEmpty()) {
			int i = 0;
			for ( Map.Entry<Integer, ArrayList<String>> entry : map.entrySet()) {
				ArrayList<String> arr = entry.getValue();
				sampleIdMap.put(arr.get(sampleIdColumn), i);
				i++;
			}
		}
		
		// An unknown sampleID gives null here, and unboxing it throws NullPointerException.
		int rowIndex = sampleIdMap.get(sampleID);
		ArrayList<String> arrList = map.get(rowIndex);
		String jobID = arrList.get(0); 
		IGPREntityDao dao = gprFactory.getGPREntityDao("JobDao");
		Boolean isReAnnotation = (Boolean)dao.getEntityData(jobID, "IS_REANNOTATIONJOB", null);
		// The DAO answer decides, except that a row holding a cell exactly equal to
		// "reAnnotationJob" also counts.
		if(!isReAnnotation && arrList.contains("reAnnotationJob") ){
			isReAnnotation = true;
		}
		
		return isReAnnotation;
		
	}
	
	public void setCurrentPage(int currentpage) {
		
		currentPage=currentpage;
	}
	
	public void setpageSize(int pagesize) {
		pageSize=pagesize;
	}
	
	
	public boolean isReAnnotationJobFailed(int sampleIdColumn, String sampleID) {
		
		try {
			
			// Reuses the lookup built by isReAnnotationJob unless getAllRows has cleared it.
			if (sampleIdMap == null ||sampleIdMap.isEmpty()) {
				int i = 0;
				for ( Map.Entry<Integer, ArrayList<String>> entry : map.entrySet()) {
					ArrayList<String> arr = entry.getValue();
					sampleIdMap.put(arr.get(sampleIdColumn), i);
					i++;
				}
			}
			
			int rowIndex = sampleIdMap.get(sampleID);
			ArrayList<String> arrList = map.get(rowIndex);
			String jobID = arrList.get(0);
			String sampleIDNew = arrList.get(SAMPLE_ID_COL_INDEX);
			// The status file lives in the job's output folder, resolved from the job ID and this
			// row's sample ID.
			String jobFolderLoc = PipelineUtil.getJobOutPutFolderPathFor(jobID, sampleIDNew);
			
			File reAnnotationModelStatus = new File(jobFolderLoc,"reAnnotationJob.txt");
			// A missing status file counts as failed.
			if(!reAnnotationModelStatus.exists()){
				return true;
			}
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(reAnnotationModelStatus)));
			String currentLine;
			
			String lastLine = "";
			// Reads through the file keeping only the last line; an empty file leaves it empty, so
			// the check below is false.
			while ((currentLine = reader.readLine())!= null){
				lastLine=currentLine;
			}
			
			reader.close();
			// Failed if the last line contains message 151404 or 151405.
			if(lastLine.contains(Messages.getMessage(151404)) || lastLine.contains(Messages.getMessage(151405))){
				return true;
			}
		
			
		}catch (Exception e) {
			
			// Any error, including an unknown sample ID, is printed and the job is reported as not
			// failed.
			e.printStackTrace();
		}
		
		
		

		 return false;
			
	}
	
}
