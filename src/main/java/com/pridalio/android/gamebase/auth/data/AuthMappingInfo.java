package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Read-only mapping entry. Its fields are package-private with no setters, so values come only
 * from deserialization or same-package code.
 */
public class AuthMappingInfo extends ValueObject {
    String userId;           // 게임베이스 발급 유저 번호
    String authSystem;       // 인증 시스템(toast, provider, gcsc)
    String idPCode;          // IdP code(nhn, facebook, google etc..)
    long regDate;            // 계정 매핑 등록일시
    String authKey;           // 계정 고유 키(IdP ID, Toast ID etc..)

    public String getUserId() {
        return userId;
    }

    public String getAuthSystem() {
        return authSystem;
    }

    public String getIdPCode() {
        return idPCode;
    }

    public long getRegDate() {
        return regDate;
    }

    public String getAuthKey() {
        return authKey;
    }
}
