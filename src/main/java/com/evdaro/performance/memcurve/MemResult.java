/*
 * Serializable holder that carries one test's results to ViewResults as an intent extra.
 */
package com.evdaro.performance.memcurve;

import java.io.Serializable;

public class MemResult implements Serializable
{
	
	private static final long serialVersionUID = 1L;

	public int memoryType;
	public double [][] write_results;
	public double [][] read_results;
	
	public String type;
	public int runId;
}
