package com.evdaro.performance;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
