/*
 * Stores total, used and free sizes given once to the constructor, and returns each either as
 * given or divided by 1024.
 */
package com.zenvolio.innodme.util;

public final class MemoryObject {

	private long total;
	private long used;
	private long free;

	private static final int KILOBYTE = 1024;

	public MemoryObject(long total, long used, long free) {
		this.total = total;
		this.used = used;
		this.free = free;

	}

	public long getAvailableMemory() {
		return free;
	}

	/**
	 * Integer division truncates, so a free value of 1536 yields 1 and anything under 1024 yields
	 * 0.
	 */
	public long getAvailableMemoryKB() {
		return free/KILOBYTE;
	}

	public long getTotalMemory() {
		return total;
	}

	public long getTotalMemoryKB() {
		return total/KILOBYTE;
	}

	public long getUsedMemory() {
		return used;
	}

	public long getUsedMemoryKB() {
		return used/KILOBYTE;
	}

}
