package com.jidesoft.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Stand-in for the JIDE class of the same name (not served by any registry; jide-oss lacks it),
 * with only the members NewManageUserTableModel uses. Runs "SELECT selectClause FROM fromClause"
 * once on the given connection, closes that connection (back to its pool) and serves the rows, kept
 * in memory, with the column labels as names.
 * Edits are kept in the loaded rows and never written back to the database, which is what the one
 * caller asks for with setUpdatable(false).
 */
public class DatabaseTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private ArrayList<String> columnNames = new ArrayList<String>();
	private ArrayList<Object[]> rows = new ArrayList<Object[]>();

	public DatabaseTableModel(Connection connection, String selectClause, String fromClause) throws SQLException {
		Statement statement = connection.createStatement();
		try {
			ResultSet rs = statement.executeQuery("SELECT " + selectClause + " FROM " + fromClause);
			ResultSetMetaData meta = rs.getMetaData();
			int count = meta.getColumnCount();
			for (int i = 1; i <= count; i++) {
				columnNames.add(meta.getColumnLabel(i));
			}
			while (rs.next()) {
				Object[] row = new Object[count];
				for (int i = 0; i < count; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
			rs.close();
		} finally {
			statement.close();
			connection.close();
		}
	}

	/**
	 * Nothing to switch: this stand-in never writes edits back.
	 */
	public void setUpdatable(boolean updatable) {
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public String getColumnName(int column) {
		return columnNames.get(column);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return rows.get(rowIndex)[columnIndex];
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		rows.get(rowIndex)[columnIndex] = value;
		fireTableCellUpdated(rowIndex, columnIndex);
	}
}
