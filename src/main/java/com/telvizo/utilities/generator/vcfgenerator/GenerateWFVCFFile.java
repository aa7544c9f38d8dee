package com.telvizo.utilities.generator.vcfgenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvizo.elasticSearchdao.vcf.CustomVCFEntryDAO;
import com.telvizo.genepanel.entities.VcfVariantEntry;

/**
 * Writes the variant entries of one id, read from ElasticSearch, to a new VCF file: the columns
 * CHROM to INFO, one record per entry. INFO values have the characters that VCF reserves
 * (% ; = tab CR LF) percent-encoded, and a true flag is written as the key alone.
 */
public class GenerateWFVCFFile {

	private CustomVCFEntryDAO customVCFDAO;

	public void setCustomVCFDAO(CustomVCFEntryDAO customVCFDAO) {
		this.customVCFDAO = customVCFDAO;
	}

	/**
	 * The flag is part of the callers' signature; the file does not depend on it. Returns a new
	 * temporary file, also when the id has no entries (a header only).
	 */
	public File generateFile(String sampleId, boolean flag) throws IOException {
		File vcfFile = File.createTempFile("es_" + sampleId + "_", ".vcf");
		try (BufferedWriter writer = Files.newBufferedWriter(vcfFile.toPath(), StandardCharsets.UTF_8)) {
			writer.write("##fileformat=VCFv4.2\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\n");
			for (JsonObject entry : customVCFDAO.getEntries(sampleId)) {
				writer.write(field(entry, "chr") + "\t" + field(entry, "pos") + "\t" + field(entry, "id") + "\t" + field(entry, "ref") + "\t"
						+ field(entry, "alt") + "\t" + field(entry, "qual") + "\t" + field(entry, "filter") + "\t" + info(entry) + "\n");
			}
		}
		return vcfFile;
	}

	private static String field(JsonObject entry, String name) {
		JsonElement value = entry.get(name);
		return value == null || value.isJsonNull() ? "." : value.getAsString();
	}

	private static String info(JsonObject entry) {
		StringBuilder info = new StringBuilder();
		JsonElement infoObject = entry.get("info");
		if (infoObject != null && infoObject.isJsonObject()) {
			for (Map.Entry<String, JsonElement> item : infoObject.getAsJsonObject().entrySet()) {
				JsonElement value = item.getValue();
				if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
					if (value.getAsBoolean())
						info.append(';').append(item.getKey());
				} else {
					String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
					info.append(';').append(item.getKey()).append('=')
							.append(VcfVariantEntry.encodeInfoValue(text));
				}
			}
		}
		return info.length() == 0 ? "." : info.substring(1);
	}
}
