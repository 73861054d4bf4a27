/*
 * Collects CSV lines in memory and hands them to AsyncFileWriter in batches of 500. A sensor
 * header is written once when the file is missing or empty. Call flush to write out a partial
 * batch.
 */
package com.selrator.coreEngine.mock;

import android.text.TextUtils;

import com.selrator.coreEngine.support.AsyncFileWriter;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class BufferedCsvWriter {

	private ExecutorService executor;

	private StringBuilder buffer;

	private int lineCount;

	private String filePath;

	public BufferedCsvWriter(String path, ExecutorService executorService) {

		this.filePath = path;
		this.executor = executorService;
		buffer = new StringBuilder();

		File file = new File(filePath);
		if (!file.exists() || file.length() == 0) {
			AsyncFileWriter.getWriter( filePath, executor).writeAsync("sensorTime,axisX,axisY,axisZ,systemTime\n", false);
		}
	}

	private void flushBuffer(){
		lineCount = 0;
		if(!TextUtils.isEmpty(buffer)){
			AsyncFileWriter.getWriter( filePath, executor).writeAsync(new String(buffer),true);
			buffer.delete(0, buffer.length());
		}
	}

	public void flush(){
		flushBuffer();
	}

	/**
	 * Null entries are skipped and not counted, so only real lines move the count toward the
	 * 500-line flush.
	 */
	public void append2(String entry){
		if(entry != null){
			buffer.append(entry).append("\n");
			lineCount++;
		}
		// Write out the buffer once it holds 500 lines
		if(500 == lineCount){
			flushBuffer();
		}
	}
}
