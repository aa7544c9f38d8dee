package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

import javax.swing.table.TableModel;

/**
 * Stand-in for the JIDE Grids interface of the same name (not served by any registry; jide-oss
 * lacks it). Holds only the members NewGenePanelReviewTableModel implements: a table model whose
 * columns are split over several tables.
 */
public interface MultiTableModel extends TableModel {

	int getColumnType(int column);

	int getTableIndex(int columnIndex);

	EditorContext getEditorContextAt(int row, int column);

	ConverterContext getConverterContextAt(int row, int column);

	Class<?> getCellClassAt(int row, int column);
}
