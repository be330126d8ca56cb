package com.pridalio.android.gamebase.auth.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Gamebase 회원의 인증토큰.
 */
public class AuthToken extends ValueObject {
    /**
     * The nested holder mirrors the member section of the token payload. The fields are read
     * through the getters of AuthToken.
     */
    private static final class Member {
        String userId;            // 게임베이스 발급 유저 번호
        String valid;             // 회원 유효성(Y : 유효, N : 이용 정지 회원)
        String appId;             // Gamebase App ID
        long regDate;          // 회원 등록일시
        long lastLoginDate;    // 최근 로그인 일시
        @Nullable
        List<AuthMappingInfo> authList;    // 매핑된 IdP 계정의 리스트
    }

    /**
     * Each section starts as an empty instance, so getters never throw on a missing section.
     * Missing values come back as null or 0 instead.
     */
    @NonNull Member member = new Member();
    @NonNull AuthGamebaseToken token = new AuthGamebaseToken();
    @NonNull BanInfo ban = new BanInfo();

    public String getUserId() {
        return member.userId;
    }

    public String getValid() {
        return member.valid;
    }

    public String getAppId() {
        return member.appId;
    }

    public long getRegDate() {
        return member.regDate;
    }

    public long getLastLoginDate() {
        return member.lastLoginDate;
    }

    @NonNull
    public AuthGamebaseToken getGamebaseToken() {
        return token;
    }

    public void setGamebaseToken(@NonNull AuthGamebaseToken token) {
        this.token = token;
    }

    public String getAccessToken() {
        return token.accessToken;
    }

    public String getAccessTokenSecret() {
        return token.accessTokenSecret;
    }

    @Nullable
    public List<AuthMappingInfo> getAuthMappingList() {
        return member.authList;
    }

    public void setAuthMappingList(List<AuthMappingInfo> list) {
        member.authList = list;
    }

    /**
     * 매핑된 IdP 리스트의 IdP Code를 반환한다.
     * example : facebook, nhn, gc
     *
     * @return 회원이 매핑한 IdP Code 리스트 또는 null
     */
    public List<String> getAuthMappingInfoKeyList() {
        List<AuthMappingInfo> authList = member.authList;
        if (authList == null || authList.size() == 0) {
            return null;
        }

        List<String> keyList = new ArrayList<>();
        for (AuthMappingInfo item : authList) {
            keyList.add(item.getIdPCode());
        }

        return keyList;
    }

    /**
     * 매핑된 사용자의 key를 반환한다.
     *
     * @param idPCode (facebook, nhn, gc etc..)
     * @return 매핑된 사용자의 key 또는 null
     */
    public String getAuthMappingUserId(String idPCode) {
        String userId = null;

        List<AuthMappingInfo> authList = member.authList;
        if (authList != null && authList.size() != 0) {
            for (AuthMappingInfo item : authList) {
                if (idPCode.equalsIgnoreCase(item.getIdPCode())) {
                    userId = item.getUserId();
                    break;
                }
            }
        }

        return userId;
    }

    public BanInfo getBanInfo() {
        return ban;
    }

}
