/*
 * Plain holder for a script's exit code and its standard and error output; ShellExecutor sets both
 * outputs to null when the caller did not ask for them.
 */
package com.ixvitro.root;

public class ShellResult {
	public int exitCode;
	public String output;
	public String errorOutput;

	public ShellResult(int exitCode, String output, String errorOutput) {
		this.exitCode = exitCode;
		this.output = output;
		this.errorOutput = errorOutput;
	}
}
