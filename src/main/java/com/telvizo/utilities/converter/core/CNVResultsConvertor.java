package com.telvizo.utilities.converter.core;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvizo.framework.converter.ICNVResultConvertor;
import com.telvizo.genepanel.job.AnalysisType;

/**
 * One INSERT INTO vcf_cnv per interval of a CNV result file, a JSON array of objects whose fields
 * are named after the vcf_cnv columns: chr, start, stop, clone and logscore are required; type,
 * copynumber, probecount and abersize may be missing, and so may geneinfo (an object; {} when
 * missing). The row takes the given sample id and date, is not suppressed and has no notes or
 * state. An interval already stored for the sample is left as it is. The file has the same format
 * for every analysis type.
 */
public class CNVResultsConvertor implements ICNVResultConvertor {

	@Override
	public Collection<? extends String> convertCNVEnteriesToQuery(String cnvFilePath, String sampleId, AnalysisType analysisType, Date creationDate) throws IOException {
		JsonElement content;
		try (Reader reader = Files.newBufferedReader(Paths.get(cnvFilePath), StandardCharsets.UTF_8)) {
			content = JsonParser.parseReader(reader);
		}
		List<String> queries = new ArrayList<String>();
		for (JsonElement element : content.getAsJsonArray()) {
			JsonObject interval = element.getAsJsonObject();
			queries.add("INSERT INTO vcf_cnv(sampleid,chr,start,stop,clone,logscore,type,copynumber,probecount,abersize,suppressed,notes,geneinfo,state,logdate) VALUES ("
					+ SQLLiterals.text(sampleId) + "," + SQLLiterals.text(required(interval, "chr").getAsString()) + ","
					+ required(interval, "start").getAsLong() + "," + required(interval, "stop").getAsLong() + ","
					+ required(interval, "clone").getAsInt() + "," + required(interval, "logscore").getAsBigDecimal() + ","
					+ (has(interval, "type") ? SQLLiterals.text(interval.get("type").getAsString()) : "NULL") + ","
					+ (has(interval, "copynumber") ? interval.get("copynumber").getAsBigDecimal() : "NULL") + ","
					+ (has(interval, "probecount") ? interval.get("probecount").getAsInt() : "NULL") + ","
					+ (has(interval, "abersize") ? interval.get("abersize").getAsBigDecimal() : "NULL") + ",false,NULL,"
					+ SQLLiterals.text(has(interval, "geneinfo") ? interval.getAsJsonObject("geneinfo").toString() : "{}") + ",NULL,"
					+ SQLLiterals.date(creationDate) + ") ON CONFLICT DO NOTHING;");
		}
		return queries;
	}

	private static boolean has(JsonObject interval, String name) {
		return interval.has(name) && !interval.get(name).isJsonNull();
	}

	private static JsonElement required(JsonObject interval, String name) throws IOException {
		if (!has(interval, name))
			throw new IOException("CNV interval without " + name + ": " + interval);
		return interval.get(name);
	}
}
