package com.telvizo.genepanel.ui.paramPanels;

/**
 * Names of analysis method parameters.
 */
public interface IParameters {
	String INDEL_CALLING_REALIGNMENT_FLAG = "INDEL_CALLING_REALIGNMENT_FLAG";
}
