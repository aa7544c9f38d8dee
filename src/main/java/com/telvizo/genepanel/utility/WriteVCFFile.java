package com.telvizo.genepanel.utility;

import com.telvizo.genepanel.entities.VcfVariantEntry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Writes variants as a VCF file: a header, then one VcfVariantEntry.toString(sampleNames) line per
 * entry in list order. Rows marked in the highlight set carry the INFO flag HighLight. INFO keys
 * are declared in the header as flags when true wherever they occur, else as strings.
 */
public class WriteVCFFile {

	protected static final Logger logger = Logger.getLogger(WriteVCFFile.class.getName());

	public static final String HIGHLIGHT = "HighLight";

	private List<String> sampleNames;

	public WriteVCFFile(List<String> sampleNames) {
		this.sampleNames = sampleNames;
	}

	/**
	 * Overwrites file with the header and the entries; bit i of highlightRows marks entry i as a
	 * search hit. Returns the file written.
	 */
	public File generateFile(List<VcfVariantEntry> entries, File file, BitSet highlightRows) throws IOException {
		// INFO key -> whether it is a flag, i.e. true wherever it occurs
		TreeMap<String, Boolean> infoKeys = new TreeMap<String, Boolean>();
		for (int index = 0; index < entries.size(); index++) {
			VcfVariantEntry entry = entries.get(index);
			if (highlightRows.get(index)) {
				entry.getInfo().put(HIGHLIGHT, true);
			}
			for (Map.Entry<Object, Object> info : entry.getInfo().entrySet()) {
				boolean flag = "true".equals(String.valueOf(info.getValue()));
				infoKeys.merge(String.valueOf(info.getKey()), flag, Boolean::logicalAnd);
			}
		}
		infoKeys.remove(VcfVariantEntry.QUAL);
		infoKeys.remove(VcfVariantEntry.FILTER);
		infoKeys.remove(VcfVariantEntry.FORMAT);
		if (sampleNames != null) {
			infoKeys.keySet().removeAll(sampleNames);
		}
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
			bw.write("##fileformat=VCFv4.2\n");
			for (Map.Entry<String, Boolean> key : infoKeys.entrySet()) {
				String description = HIGHLIGHT.equals(key.getKey()) ? "Search result" : key.getKey();
				bw.write("##INFO=<ID=" + key.getKey() + (key.getValue() ? ",Number=0,Type=Flag" : ",Number=.,Type=String")
						+ ",Description=\"" + description + "\">\n");
			}
			bw.write("#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO");
			if (sampleNames != null && !sampleNames.isEmpty()) {
				bw.write("\tFORMAT\t" + String.join("\t", sampleNames));
			}
			bw.write("\n");
			for (VcfVariantEntry entry : entries) {
				bw.write(entry.toString(sampleNames) + "\n");
			}
		}
		logger.debug("Wrote " + entries.size() + " variants to " + file);
		return file;
	}
}
