package com.milevo.mobill.api.model;

/**
 * Tables and columns of the local database. For the purchase log, the constant's name() is the
 * column name, getType() its SQL type, and tablename.getType() the table name. The
 * activeSearchUnconsume entries are read through getName() and getType().
 */
public enum DBScheme {
    // purchase log table
    tablename("tablename", "purchaselog"),
    /**
     * For the purchase log columns the name string equals the constant's name, so name() and
     * getName() give the same column.
     */
    primarykey("primarykey", "integer"),
    paymentseq("paymentseq", "text"),
    receipt("receipt", "text"),
    signature("signature", "text"),
    marketitemid("marketitemid", "text"),
    useridentifier("useridentifier", "text"),
    markettype("markettype", "text"),
    status("status", "text"),
    purchasetime("purchasetime", "integer"),

    // 미완료 구매내역 조회 활성 여부 table
    table_activeSearchUnconsume("activeSearchUnconsume", "table"),
    activeSearchUnconsume_appId("appId", "integer"),
    activeSearchUnconsume_userId("userId", "text"),
    activeSearchUnconsume_activeYn("activeYn", "text");

    /**
     * table_activeSearchUnconsume has the type "table" and its table name in getName(), unlike
     * tablename, whose table name is its type.
     */
    private final String name;
    private final String type;

    DBScheme(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
