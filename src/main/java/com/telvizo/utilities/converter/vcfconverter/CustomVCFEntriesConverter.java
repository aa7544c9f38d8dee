package com.telvizo.utilities.converter.vcfconverter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvizo.framework.converter.IVcfConverter;
import com.telvizo.genepanel.entities.VcfVariantEntry;
import com.telvizo.utilities.converter.core.SQLLiterals;

/**
 * One INSERT INTO vcf_variant per record of a VCF file. The row takes the given sample id and
 * date, CHROM, POS, REF and ALT, ID as rsid ('.' gives none), and as info a JSON object of string
 * values: the INFO fields (a flag gives "true"; percent-encoded characters are decoded), QUAL and
 * FILTER unless '.', FORMAT and each sample's column under the sample's name from the #CHROM
 * line, the keys under which VcfVariantEntry writes them back. It is an indel when an ALT allele
 * of bases differs in length from REF. Not suppressed; the review columns stay empty. A variant
 * already stored for the sample is left as it is.
 */
public class CustomVCFEntriesConverter implements IVcfConverter {

	private static final Pattern ENCODED = Pattern.compile("%(25|3[bB]|3[dD]|09|0[aA]|0[dD])");
	private static final Pattern BASES = Pattern.compile("[ACGTNacgtn]+");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	@Override
	public Collection<? extends String> convertCVFEnteriesToQuery(String sampleId, String vcfFilePath, Date creationDate) throws IOException {
		List<String> queries = new ArrayList<String>();
		String[] header = new String[0];
		int lineNumber = 0;
		for (String line : Files.readAllLines(Paths.get(vcfFilePath), StandardCharsets.UTF_8)) {
			lineNumber++;
			if (line.startsWith("#CHROM"))
				header = line.split("\t");
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] columns = line.split("\t");
			if (columns.length < 8)
				throw new IOException(vcfFilePath + " line " + lineNumber + ": not a VCF record");
			long pos;
			try {
				pos = Long.parseLong(columns[1]);
			} catch (NumberFormatException e) {
				throw new IOException(vcfFilePath + " line " + lineNumber + ": POS is not a number", e);
			}
			String ref = columns[3];
			String alt = columns[4];
			queries.add("INSERT INTO vcf_variant(sampleid,chr,pos,ref,alt,isindel,rsid,category,suppressed,transcripts,notes,interpretation,info,state,logdate) VALUES ("
					+ SQLLiterals.text(sampleId) + "," + SQLLiterals.text(columns[0]) + "," + pos + "," + SQLLiterals.text(ref) + ","
					+ SQLLiterals.text(alt) + "," + isIndel(ref, alt) + "," + SQLLiterals.text(".".equals(columns[2]) ? null : columns[2])
					+ ",NULL,false,NULL,NULL,NULL," + SQLLiterals.text(GSON.toJson(info(columns, header))) + ",NULL,"
					+ SQLLiterals.date(creationDate) + ") ON CONFLICT DO NOTHING;");
		}
		return queries;
	}

	private static boolean isIndel(String ref, String alt) {
		for (String allele : alt.split(",")) {
			if (BASES.matcher(allele).matches() && allele.length() != ref.length())
				return true;
		}
		return false;
	}

	private static Map<String, String> info(String[] columns, String[] header) {
		Map<String, String> info = new LinkedHashMap<String, String>();
		if (!".".equals(columns[7])) {
			for (String item : columns[7].split(";")) {
				int index = item.indexOf('=');
				if (index < 0)
					info.put(item, "true");
				else
					info.put(item.substring(0, index), ENCODED.matcher(item.substring(index + 1))
							.replaceAll(r -> Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(r.group(1), 16)))));
			}
		}
		if (!".".equals(columns[5]))
			info.put(VcfVariantEntry.QUAL, columns[5]);
		if (!".".equals(columns[6]))
			info.put(VcfVariantEntry.FILTER, columns[6]);
		if (columns.length > 8)
			info.put(VcfVariantEntry.FORMAT, columns[8]);
		for (int i = 9; i < columns.length && i < header.length; i++) {
			info.put(header[i], columns[i]);
		}
		return info;
	}
}
