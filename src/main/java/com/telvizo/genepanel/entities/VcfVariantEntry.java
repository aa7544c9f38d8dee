package com.telvizo.genepanel.entities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One row of the vcf_variant table: a variant of a sample with its review fields and the flat
 * INFO map kept as JSON. equals is identity, so List.indexOf finds this very entry.
 */
public class VcfVariantEntry extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	/** INFO keys written into VCF columns of their own instead of the INFO column. */
	public static final String QUAL = "QUAL";
	public static final String FILTER = "FILTER";
	public static final String FORMAT = "FORMAT";

	private String sampleid;
	private String chr;
	private int pos;
	private String ref;
	private String alt;
	private boolean isindel;
	private String rsid;
	private String category;
	private boolean suppressed;
	private String transcripts;
	private String notes;
	private String interpretation;
	private HashMap<Object, Object> info = new HashMap<Object, Object>();
	private String state;

	public VcfVariantEntry() {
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

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public boolean isIsindel() {
		return isindel;
	}

	public void setIsindel(boolean isindel) {
		this.isindel = isindel;
	}

	public String getRsid() {
		return rsid;
	}

	public void setRsid(String rsid) {
		this.rsid = rsid;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isSuppressed() {
		return suppressed;
	}

	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

	public String getTranscripts() {
		return transcripts;
	}

	public void setTranscripts(String transcripts) {
		this.transcripts = transcripts;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getInterpretation() {
		return interpretation;
	}

	public void setInterpretation(String interpretation) {
		this.interpretation = interpretation;
	}

	public HashMap<Object, Object> getInfo() {
		return info;
	}

	public void setInfo(HashMap<Object, Object> info) {
		this.info = info;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * The entry as one tab-separated VCF data line (no line end): CHROM POS ID REF ALT QUAL FILTER
	 * INFO and, when sample names are given, FORMAT and one column per sample. QUAL, FILTER and
	 * FORMAT come from the INFO keys of those names, and a sample's column from the INFO key equal
	 * to the sample name; a missing value is written as ".". The other INFO keys are written in key
	 * order as key=value, with %, ;, =, tab, CR and LF percent-encoded, or as the bare key (a flag)
	 * when the value is true (Boolean or text).
	 */
	public String toString(List<String> sampleNames) {
		Map<Object, Object> values = info == null ? new HashMap<Object, Object>() : info;
		StringBuilder line = new StringBuilder();
		line.append(chr).append('\t').append(pos).append('\t').append(orDot(rsid)).append('\t').append(ref).append('\t').append(alt);
		line.append('\t').append(orDot(values.get(QUAL))).append('\t').append(orDot(values.get(FILTER)));
		TreeMap<String, Object> infoFields = new TreeMap<String, Object>();
		for (Map.Entry<Object, Object> entry : values.entrySet()) {
			String key = String.valueOf(entry.getKey());
			if (!key.equals(QUAL) && !key.equals(FILTER) && !key.equals(FORMAT) && (sampleNames == null || !sampleNames.contains(key))) {
				infoFields.put(key, entry.getValue());
			}
		}
		StringBuilder infoColumn = new StringBuilder();
		for (Map.Entry<String, Object> entry : infoFields.entrySet()) {
			if (infoColumn.length() > 0) {
				infoColumn.append(';');
			}
			infoColumn.append(entry.getKey());
			if (!"true".equals(String.valueOf(entry.getValue()))) {
				infoColumn.append('=').append(encodeInfoValue(String.valueOf(entry.getValue())));
			}
		}
		line.append('\t').append(orDot(infoColumn.toString()));
		if (sampleNames != null && !sampleNames.isEmpty()) {
			line.append('\t').append(orDot(values.get(FORMAT)));
			for (String sampleName : sampleNames) {
				line.append('\t').append(orDot(values.get(sampleName)));
			}
		}
		return line.toString();
	}

	/**
	 * An INFO value with the characters that VCF reserves there (%, ;, =, tab, CR, LF)
	 * percent-encoded.
	 */
	public static String encodeInfoValue(String value) {
		return value.replace("%", "%25").replace(";", "%3B").replace("=", "%3D").replace("\t", "%09").replace("\n", "%0A")
				.replace("\r", "%0D");
	}

	private static String orDot(Object value) {
		return value == null || value.toString().isEmpty() ? "." : value.toString();
	}
}
