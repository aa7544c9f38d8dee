package com.jidesoft.grid;

/**
 * Stand-in for the JIDE Grids class of the same name (not served by any registry; jide-oss
 * lacks it). Only its static CONTEXT, used by NewGenePanelReviewTableModel, is provided.
 */
public class BooleanCheckBoxCellRenderer {

	public static final EditorContext CONTEXT = new EditorContext("BooleanCheckBox");
}
