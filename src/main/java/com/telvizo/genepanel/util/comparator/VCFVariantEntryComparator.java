package com.telvizo.genepanel.util.comparator;

import com.telvizo.genepanel.entities.VcfVariantEntry;

import java.util.Comparator;

/**
 * Orders variants as a VCF file lists them: chromosome in natural order (chr1, chr2, ... chr22,
 * chrX, chrY, chrM, then other names alphabetically), then position, ref and alt.
 */
public class VCFVariantEntryComparator implements Comparator<VcfVariantEntry> {

	@Override
	public int compare(VcfVariantEntry first, VcfVariantEntry second) {
		int result = compareChromosomes(first.getChr(), second.getChr());
		if (result == 0) {
			result = Integer.compare(first.getPos(), second.getPos());
		}
		if (result == 0) {
			result = first.getRef().compareTo(second.getRef());
		}
		if (result == 0) {
			result = first.getAlt().compareTo(second.getAlt());
		}
		return result;
	}

	private static int compareChromosomes(String first, String second) {
		int result = Integer.compare(rank(first), rank(second));
		return result != 0 ? result : first.compareTo(second);
	}

	/** 1-22 for numbered chromosomes, 23 X, 24 Y, 25 M/MT, Integer.MAX_VALUE for any other name. */
	private static int rank(String chr) {
		String name = chr.toUpperCase();
		if (name.startsWith("CHR")) {
			name = name.substring(3);
		}
		if (name.matches("\\d{1,9}")) {
			return Integer.parseInt(name);
		}
		switch (name) {
		case "X":
			return 23;
		case "Y":
			return 24;
		case "M":
		case "MT":
			return 25;
		default:
			return Integer.MAX_VALUE;
		}
	}
}
