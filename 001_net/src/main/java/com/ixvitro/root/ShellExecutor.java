/*
 * Runs a shell script either through the shared RootShell instance or through a fresh sh process,
 * and returns a ShellResult with the exit code and both outputs, or null on failure. execute is
 * synchronized on the class, so a root script and the close that follows it finish before the next
 * script starts. Unless captureOutput is set, both outputs are cleared before the result is
 * returned.
 */
package com.ixvitro.root;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs a script, one command a line, as root through the su process that RootShell holds, or
 * through sh. Scripts run one at a time.
 */
public class ShellExecutor {

	public static synchronized ShellResult execute(String script, boolean asRoot, boolean captureOutput) {
		ShellResult result;
		if (asRoot) {
			RootShell shell = RootShell.getInstance();
			result = shell.execute(script);
			// a shell that could not start is dropped too, so the next script asks su again
			shell.close();
		} else {
			result = runShell(script);
		}

		if (result != null && !captureOutput) {
			result.output = null;
			result.errorOutput = null;
		}
		return result;
	}

	public static String quote(String value) {
		// Makes one single-quoted shell word. Each quote inside is closed, escaped and reopened:
		// it's becomes 'it'\''s'. String.valueOf turns null into the word null.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	private static ShellResult runShell(String script) {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "sh", "-c", script });
			// Standard input is closed at once, so a script that reads input sees its end instead
			// of waiting.
			process.getOutputStream().close();
			// Standard output is read to its end before standard error. Any exception, an
			// interrupted waitFor included, gives null.
			String output = readAll(process.getInputStream());
			String errorOutput = readAll(process.getErrorStream());
			return new ShellResult(process.waitFor(), output, errorOutput);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String readAll(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line gets a trailing newline, the last one too, and an empty stream gives
				// an empty string.
				sb.append(line).append('\n');
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}
}
