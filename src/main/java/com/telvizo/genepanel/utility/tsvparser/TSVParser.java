package com.telvizo.genepanel.utility.tsvparser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Reads a tab-separated file row by row. Each row is returned as the text of a JSON object whose
 * keys are the column names, in column order, and whose values are the fields as strings. A row
 * with fewer fields than names leaves out the missing names; fields beyond the names are dropped.
 */
public class TSVParser implements Iterator<String> {

	private static final Logger logger = Logger.getLogger(TSVParser.class.getName());

	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private final BufferedReader reader;

	private List<String> header;

	private final boolean skipEmptyLines;

	private final boolean trimValues;

	private String nextLine;

	/**
	 * @param filePath the file to read (UTF-8)
	 * @param hasHeaderLine whether the first line holds the column names; it is then not returned as
	 *            a row, and gives the names when header is null
	 * @param header the column names
	 * @param params the caller's options; none of them is read here
	 * @param skipEmptyLines whether blank lines are passed over
	 * @param trimValues whether the fields are trimmed
	 */
	public TSVParser(String filePath, boolean hasHeaderLine, ArrayList<String> header, Map<Object, Object> params,
			boolean skipEmptyLines, boolean trimValues) {
		this.header = header;
		this.skipEmptyLines = skipEmptyLines;
		this.trimValues = trimValues;
		try {
			reader = Files.newBufferedReader(Paths.get(filePath), StandardCharsets.UTF_8);
			if (hasHeaderLine) {
				String firstLine = reader.readLine();
				if (this.header == null && firstLine != null) {
					this.header = Arrays.asList(split(firstLine));
				}
			}
			nextLine = readLine();
		} catch (IOException e) {
			logger.error(e);
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public boolean hasNext() {
		return nextLine != null;
	}

	@Override
	public String next() {
		String[] fields = split(nextLine);
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < fields.length && i < header.size(); i++) {
			row.put(header.get(i), fields[i]);
		}
		try {
			nextLine = readLine();
		} catch (IOException e) {
			logger.error(e);
			throw new UncheckedIOException(e);
		}
		return gson.toJson(row);
	}

	private String[] split(String line) {
		String[] fields = line.split("\t", -1);
		if (trimValues) {
			for (int i = 0; i < fields.length; i++) {
				fields[i] = fields[i].trim();
			}
		}
		return fields;
	}

	/** The next line to return, or null at the end of the file (the file is then closed). */
	private String readLine() throws IOException {
		String line = reader.readLine();
		while (line != null && skipEmptyLines && line.trim().isEmpty()) {
			line = reader.readLine();
		}
		if (line == null) {
			reader.close();
		}
		return line;
	}
}
