package com.milevo.mobill.api.core;

/**
 * Paths on the in-app purchase server, appended to InAppConfiguration.getAPIHost(). A %s is
 * filled with the market id (RESERVE, VERIFY, MULTIPLE_VERIFY) or the app id (QUERY_ITEMS).
 */
enum InAppApi {
    /**
     * For the GG market, RESERVE gives "/markets/GG/reserve".
     */
    RESERVE("/markets/%s/reserve"),
    VERIFY("/markets/%s/verify"),
    MULTIPLE_VERIFY("/markets/%s/verify/multiple"),
    QUERY_ITEMS("/apps/%s/items"),
    /**
     * These paths take no argument.
     */
    QUERY_PURCHASES("/purchases/unconsumed"),
    CONSUME("/purchases/consume"),
    LOG("/log");

    private final String uri;

    InAppApi(String anUri) {
        this.uri = anUri;
    }

    String getUri() {
        return uri;
    }
}
