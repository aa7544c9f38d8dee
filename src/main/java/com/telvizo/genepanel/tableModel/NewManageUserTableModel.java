/*
 * Shows the user list in a JIDE table loaded by a query on a connection from the given data
 * source, built from a caption-filled select pattern and a from part.
 */
package com.telvizo.genepanel.tableModel;

import com.telvizo.framework.component.IDataSource;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.QueryProperties;
import com.jidesoft.database.DatabaseTableModel;

import java.sql.SQLException;

public class NewManageUserTableModel  extends DatabaseTableModel {
	
	private static final long serialVersionUID = 8094254797939608326L;
	
	public static final int NO = 0;

	public static final int USERNAME =1;

	public static final int ROLE = 2;

	public static final int STATUS =3;

	public static final int ACTION = 4;
	
	/**
	 * The caption "#" and four messages name the five columns whose indices the constants above
	 * fix.
	 */
	private static String firstPart = QueryProperties.applyPattern("MANAGE_USER_QUERY_FIRST_PART",
			 new String[]{
			  	        "#",
			  	 Messages.getMessage(150252),
			  	 Messages.getMessage(150253),
		    		    Messages.getMessage(150254), 
		    		    Messages.getMessage(150255)
			  			});
	  		 
	  		private static String fromPart = QueryProperties.getQuery("MANAGE_USER_QUERY_FROM_PART");
	
	public NewManageUserTableModel( IDataSource  source) throws SQLException {
		super(source.getConnection(true), firstPart,fromPart);
		this.setUpdatable(false);

	}
	
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Null or the text "null" is not stored; the else branch only reads the cell, so it stays
		// unchanged.
		if(aValue!=null && !"null".equals(aValue)) {
			super.setValueAt(aValue, rowIndex, columnIndex);
		}else {
			super.getValueAt(rowIndex,columnIndex );
		}
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the action column accepts edits.
		if(columnIndex==ACTION) {
			return true;
		}else {
			return false;
		}
	}
	
	
	@Override
	public  Object  getValueAt(int rowIndex,int columnIndex) {
		Object  value = super.getValueAt(rowIndex, columnIndex);
		if(columnIndex==STATUS){
			// The status is parsed from its text form, so only a case-insensitive "true" gives
			// message 150248; false, null or anything else gives 150247.
			boolean status= Boolean.parseBoolean(value+"");
			if(status){
				return Messages.getMessage(150248);
			}else{
				return Messages.getMessage(150247);
			}
		}
		return value;
		
	}

}
