package com.telvizo.utils;

import com.google.gson.Gson;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the SureCallJobArgs.json of a job folder.
 */
public class SureCallJobArguementUtil {

	/**
	 * Throws when the file cannot be read or holds no job arguments.
	 */
	public static SureCallJobArguements getSureCallJobArgumentsForJson(File jsonFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(jsonFile.toPath(), StandardCharsets.UTF_8)) {
			SureCallJobArguements args = new Gson().fromJson(reader, SureCallJobArguements.class);
			if (args == null || args.getJobArguements() == null)
				throw new IOException("No job arguments in " + jsonFile);
			return args;
		}
	}
}
