/*
 * One distinct string identifier per auth operation: login by provider or by token, logout,
 * issuing and using a transfer key, adding and removing a mapping, and withdrawal.
 */
package com.pridalio.android.gamebase.base.constant;

/**
 * Gamebase auth operator function unique ids.
 *
 *
 * @ingroup tcgb_base
 */
public class AuthAPIID {
    public static final String IDP_LOGIN = "idPLogin";
    public static final String TOKEN_LOGIN = "tokenLogin";

    public static final String LOGOUT = "logout";

    public static final String ISSUE_TRANSFER_KEY = "issueTransferKey";

    public static final String TRANSFER_KEY_WITH_IDP_LOGIN = "transferKeyWithIdPLogin";

    public static final String ADD_MAPPING = "addMapping";
    public static final String REMOVE_MAPPING = "removeMapping";

    public static final String WITHDRAW = "withdraw";
}
