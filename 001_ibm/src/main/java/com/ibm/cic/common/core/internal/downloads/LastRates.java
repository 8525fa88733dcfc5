/*
 * Keeps the last n rate samples in a ring buffer; -1 marks an empty slot, and adding -1 clears the
 * buffer.
 */
package com.ibm.cic.common.core.internal.downloads;

public class LastRates {
	private long rates[];
	private int head;
	private int count;
	
	public LastRates(int n) {
		this.rates = new long[n];
		init();
	}

	private void init() {
		count = 0;
		head = 0;
		for (int i = 0; i < rates.length; i++) {
			rates[i] = -1;
		}
	}

	public long avg() {
		return avg(rates.length);
	}

	public long avg(int counts) {
		// Needs at least counts samples, so avg() stays -1 until the buffer is full. With n=5
		// after adding 10, 20, 30, head is 3 and avg(2) reads slots 1 and 2, giving 25.
		if (counts > count) {
			return -1;
		}
		long sum = 0;
		int n = 0;
		int start = head - counts;
		if (start < 0) {
			start += rates.length;
		}
		for (int c = start; c < start + counts; c++) {
			int i = c % rates.length;
			long rate = rates[i];
			if (rate == -1) {
				continue;
			}
			sum += rate;
			n++;
		}
		if (n == 0) {
			return -1;
		}
		return sum / n;
	}

	public void add(long rate) {
		if (rate == -1) {
			init();
			return;
		}
		rates[head] = rate;
		if (count < rates.length) {
			count++;
		}
		head = (head + 1) % rates.length;
	}
}
