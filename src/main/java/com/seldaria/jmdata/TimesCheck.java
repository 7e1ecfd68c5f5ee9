/*
 * Counts calls and throws LimitException once the count passes a fixed limit; JMData uses the
 * one-call variant to guard init.
 */
package com.seldaria.jmdata;

import java.util.concurrent.atomic.AtomicInteger;

class TimesCheck {
	private AtomicInteger calls = new AtomicInteger(0);
	private AtomicInteger limit = new AtomicInteger(0);

	TimesCheck(final int limit) {
		this.limit.getAndAdd(limit);
	}

	public void checkIfReachLimit() {
		// The count rises even on calls that throw. With limit 1, call 1 makes 1 and passes, call
		// 2 makes 2 and throws.
		calls.getAndIncrement();
		if (calls.get() > limit.get())
			throw new LimitException(limit.get());
	}

	public static TimesCheck getTimesCheck(int times) {
		return new TimesCheck(times);
	}

	public static TimesCheck getOnceTimeLimitCheck() {
		return new TimesCheck(1);
	}

	final static class LimitException extends RuntimeException {

		public LimitException(int limit) {
			super(String.format("unexcpet limit %d found", limit));
		}
	}
}
