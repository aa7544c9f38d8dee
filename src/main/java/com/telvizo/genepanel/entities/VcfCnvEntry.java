package com.telvizo.genepanel.entities;

import com.google.gson.GsonBuilder;

import java.util.HashMap;

/**
 * One row of the vcf_cnv table: a copy-number (or LOH) interval of a sample with its review fields
 * and the gene information kept as JSON.
 */
public class VcfCnvEntry extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private String sampleid;
	private String chr;
	private int start;
	private int stop;
	private int clone;
	private double logscore;
	private String type;
	private double copynumber;
	private int probecount;
	private double abersize;
	private boolean suppressed;
	private String notes;
	private HashMap<Object, Object> geneinfo = new HashMap<Object, Object>();
	private String state;

	public VcfCnvEntry() {
	}

	public String getSampleid() {
		return sampleid;
	}

	public void setSampleid(String sampleid) {
		this.sampleid = sampleid;
	}

	public String getChr() {
		return chr;
	}

	public void setChr(String chr) {
		this.chr = chr;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getStop() {
		return stop;
	}

	public void setStop(int stop) {
		this.stop = stop;
	}

	public int getClone() {
		return clone;
	}

	public void setClone(int clone) {
		this.clone = clone;
	}

	public double getLogscore() {
		return logscore;
	}

	public void setLogscore(double logscore) {
		this.logscore = logscore;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getCopynumber() {
		return copynumber;
	}

	public void setCopynumber(double copynumber) {
		this.copynumber = copynumber;
	}

	public int getProbecount() {
		return probecount;
	}

	public void setProbecount(int probecount) {
		this.probecount = probecount;
	}

	public double getAbersize() {
		return abersize;
	}

	public void setAbersize(double abersize) {
		this.abersize = abersize;
	}

	public boolean isSuppressed() {
		return suppressed;
	}

	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public HashMap<Object, Object> getGeneinfo() {
		return geneinfo;
	}

	public void setGeneinfo(HashMap<Object, Object> geneinfo) {
		this.geneinfo = geneinfo;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * The interval as one tab-separated line (no line end): chr, start, stop, type, log score,
	 * then the copy number for an all-in-one (AIO) analysis, which estimates it, then probe count,
	 * aberration size, clone and the gene information as JSON (HighLight=true marks a search hit).
	 */
	public String toString(boolean isAio) {
		StringBuilder line = new StringBuilder();
		line.append(chr).append('\t').append(start).append('\t').append(stop).append('\t').append(type).append('\t').append(logscore);
		if (isAio) {
			line.append('\t').append(copynumber);
		}
		line.append('\t').append(probecount).append('\t').append(abersize).append('\t').append(clone);
		line.append('\t').append(new GsonBuilder().disableHtmlEscaping().create().toJson(geneinfo == null ? new HashMap<Object, Object>() : geneinfo));
		return line.toString();
	}
}
