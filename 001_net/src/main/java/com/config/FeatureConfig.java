package com.config;

/**
 * Build switches.
 */
public class FeatureConfig {
    /**
     * When true, the green overlay dialog runs with its GreenEmptyActivity companion.
     */
    public static final boolean greenUiEnabled = true;
}
