package com.milevo.mobill.api.core;

/**
 * Server phases. The declaration order matters: InAppConfigurationManager.isRelease compares
 * against BETA.
 */
public enum InAppServer {
    LOCAL,
    ALPHA,
    /**
     * Moving a constant across BETA changes which phases count as release.
     */
    BETA,
    REAL
}
