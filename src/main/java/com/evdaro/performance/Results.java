/*
 * Plain serializable record of public fields with no methods or logic, so code holding an instance
 * sets and reads each field directly.
 */
package com.evdaro.performance;

import java.io.Serializable;
import java.util.Vector;

public class Results implements Serializable {
	/**
	 * A fixed version ID lets stored instances still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	
	public String type;
	public int memoryType;
	public String customPath;
	public float maxFps,minFps,avgFps;
	public int simpleFps,mediumFps,heavyFps; 
	public float frames, ramSpeed;
	public long totalMemory,freeMemory;
	public int ramTotal,ramFree;
	public int charging;
	public double load, temperature;
	public double custReadAvg,custWriteAvg,intReadAvg,intWriteAvg,sdReadAvg,sdWriteAvg;
	public int scale;
	public String fileSize;
	public double mflops, mflopsTime;
	public long piAvg,piMax,piMin;
	public String jsTime,jsScore,jsConfidence;
	public double score;
	/**
	 * Both lists start null until assigned.
	 */
	public Vector<Double> write, read;
}
