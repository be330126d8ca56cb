package com.milevo.mobill.api.model;

/**
 * User channel; it picks the server host set in InAppConfiguration.getAPIHost().
 */
public enum UserChannel {
    /**
     * Gson writes enum constants by name, so renaming one changes the encoded payload.
     */
    GF,
    HS
}
