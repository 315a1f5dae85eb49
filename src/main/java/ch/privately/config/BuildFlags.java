/*
 * Both flags are compile-time constants, so every class that reads them must be rebuilt when one
 * changes.
 */
package ch.privately.config;

/**
 * Flags of this build. It is a debug build, which may switch to the staging server.
 */
public final class BuildFlags {
	public static final boolean DEBUG = true;
	public static final boolean stagingSupported = true;
}
