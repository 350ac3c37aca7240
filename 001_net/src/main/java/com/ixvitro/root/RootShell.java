/*
 * Runs shell commands through a root su process, one command per shell. The process and its input
 * stream are static and shared by all instances. The constructor starts su only when none is held,
 * and getInstance caches one instance. execute writes the command plus exit, collects stdout and
 * stderr, and waits for the exit status. It then calls close, which destroys the process and drops
 * the cached instance.
 */
package com.ixvitro.root;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class RootShell {
	private static DataOutputStream outputStream = null;
	private static Process process = null;
	private static RootShell instance = null;
	
	public String output = null;
	
	
	public RootShell(){
		if(RootShell.process == null||RootShell.outputStream == null){
			try {
				// If exec fails, the exception is printed and process stays null, so execute
				// returns code -1.
				RootShell.process = Runtime.getRuntime().exec("su");
				RootShell.outputStream = new DataOutputStream(RootShell.process.getOutputStream());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
	
	public static RootShell getInstance(){
		if(RootShell.instance == null){
			RootShell.instance = new RootShell();
		}
		
		return RootShell.instance;
	}
	
	public void close(){
		if(RootShell.outputStream != null){
			try {
				RootShell.outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	    if(RootShell.process != null){
	    	RootShell.process.destroy();
	    	RootShell.process = null;		
	    }	
	    RootShell.instance = null;
	}
	
	/**
	 * Each call ends with close, so an object serves one command. A second execute on it finds
	 * process null and returns -1. Get a new object from getInstance instead, which starts a fresh
	 * su.
	 */
	public ShellResult execute(String cmd){
		int resultCode = -1;
		if(cmd == null||cmd.length() == 0)
			return new ShellResult(resultCode, null, null);
		if(RootShell.process == null||RootShell.outputStream == null)
			return new ShellResult(resultCode, null, null);
		
		StringBuilder sBuilder = null;
		StringBuilder eBuilder = null;
		BufferedReader outReader = null;
		BufferedReader errReader = null;
		try {
			RootShell.outputStream.writeBytes(cmd+"\n");
			RootShell.outputStream.writeBytes("exit\n");
			RootShell.outputStream.flush();
			
			String tmp = null;
			sBuilder = new StringBuilder();
			eBuilder = new StringBuilder();
			outReader = new BufferedReader(new InputStreamReader(RootShell.process.getInputStream()));
			errReader = new BufferedReader(new InputStreamReader(RootShell.process.getErrorStream()));
			while((tmp = outReader.readLine())!=null){
				// readLine drops line endings, so output of several lines comes back joined with
				// no separators.
				sBuilder.append(tmp);
			}

			while((tmp = errReader.readLine())!=null){
				eBuilder.append(tmp);
			}
			// The output is read first, so a command that prints much cannot fill the pipe and
			// stall. The shell leaves after the exit line, and its exit status becomes the result
			// code.
			resultCode = process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(outReader != null)
					outReader.close();
				if(errReader != null)
					errReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// the shell process ends with "exit", so it is released after each command
		close();
		
		// An exception before waitFor leaves the code at -1, while the builders may hold partial
		// output.
		return (new ShellResult(resultCode,sBuilder == null?null : sBuilder.toString(),eBuilder == null?null : eBuilder.toString()));
	}

}
