package com.jidesoft.grid;

import com.jidesoft.converter.AbstractContext;

/**
 * Stand-in for the JIDE Grids class of the same name (not served by any registry; jide-oss
 * lacks it): a named context that selects a cell editor.
 */
public class EditorContext extends AbstractContext {

	private static final long serialVersionUID = 1L;

	public EditorContext(String name) {
		super(name);
	}
}
