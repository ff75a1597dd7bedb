package com.zenvolio.innodme.util;

import java.io.File;

import android.os.Environment;
import android.os.StatFs;

public final class MemoryInfo {

	private static final String LOG_TAG = "MemoryInfo";

	/**
	 * a MemoryObject collecting the storage sizes of the external storage.
	 * 
	 * @return a MemoryObject class
	 */
	public static MemoryObject getExternalMemoryInfo() {
		
		File pathAsFile = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(pathAsFile.getPath());
		return getMemoryInfo(stat);
	}

	/**
	 * a MemoryObject collecting the storage sizes of the data directory.
	 * 
	 * @return a MemoryObject class
	 */
	public static MemoryObject getInternalMemoryInfo() {

		File pathAsFile = Environment.getDataDirectory();
		StatFs stat = new StatFs(pathAsFile.getPath());
		return getMemoryInfo(stat);
	}

	/**
	 * Returns null when a StatFs query throws or reports a negative block size or used count, so
	 * callers must check for null.
	 */
	private static MemoryObject getMemoryInfo(StatFs stat) {

		MemoryObject memoryObject = null;

		try {
			/* retrieving block size of the file system in bytes */
			int blockSize = stat.getBlockSize();
			Log.v(LOG_TAG, "block size=" + blockSize + " bytes");

			// Holds the available block count, which becomes the free size.
			int numOfusedBlock = stat.getAvailableBlocks();
			int secondlevelTotalMemory = stat.getBlockCount();
			int secondlevelMemoryUsed = stat.getBlockCount() - stat.getAvailableBlocks();

			// Casting to long before multiplying avoids int overflow: 1,000,000 blocks of 4096
			// bytes is 4,096,000,000, above the int maximum.
			if ((blockSize < 0) || (secondlevelMemoryUsed < 0)) {
				memoryObject = null;
				Log.w(LOG_TAG,
						"failed to get the used internal memory. "
								+ "#of used blocks=" + secondlevelMemoryUsed
								+ ",blockSize=" + blockSize);
			} else {
				// create a MemoryObject class (sizes in bytes, computed as long)
				memoryObject = new MemoryObject((long) secondlevelTotalMemory
						* blockSize, (long) secondlevelMemoryUsed * blockSize,
						(long) blockSize * numOfusedBlock);
			}
		} catch (Exception e) {
			e.printStackTrace();
			memoryObject = null;
		}

		return memoryObject;
	}

}
