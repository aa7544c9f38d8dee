package com.telvizo.utils;

import java.util.ArrayList;

/**
 * List of a job's result files, in the order the pipeline wrote them.
 */
public class ExtendedList<E> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;
}
