package com.telvizo.genepanel.utility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Reads a sequence dictionary (.dict, SAM header lines) of a FASTA reference.
 */
public class FastaSequenceDictionaryReader {

	/**
	 * Returns sequence name (SN) to length (LN) of every @SQ line, in file order.
	 */
	public LinkedHashMap<String, Integer> getSeqLengthMap(String dictFilePath) throws IOException {
		LinkedHashMap<String, Integer> seqLengthMap = new LinkedHashMap<String, Integer>();
		BufferedReader reader = new BufferedReader(new FileReader(dictFilePath));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith("@SQ")) {
					continue;
				}
				String name = null;
				Integer length = null;
				for (String field : line.split("\t")) {
					if (field.startsWith("SN:")) {
						name = field.substring(3);
					} else if (field.startsWith("LN:")) {
						length = Integer.valueOf(field.substring(3));
					}
				}
				if (name != null && length != null) {
					seqLengthMap.put(name, length);
				}
			}
		} finally {
			reader.close();
		}
		return seqLengthMap;
	}
}
