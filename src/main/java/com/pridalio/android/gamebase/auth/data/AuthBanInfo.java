/*
 * Deprecated value object with the same public fields as BanInfo: one user's ban type, message,
 * support details and period.
 */
package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

@Deprecated
public class AuthBanInfo extends ValueObject {
    public String userId;
    public String banType;
    public String message;
    public String csUrl;
    public String csInfo;
    public long beginDate;
    public long endDate;
}
