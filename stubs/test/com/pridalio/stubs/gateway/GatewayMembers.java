// Stand-in for the Gamebase gateway's member store (part of the game's server, not rebuilt here):
// the members one GatewayServer holds, each with its idP pairs, live access tokens and ban. The
// auth APIs (GatewayAuth) fill it; presence/heartbeat and the example read it.
package com.pridalio.stubs.gateway;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public class GatewayMembers {

    /** One idP pair of a member: the idP and the key the idP knows the user by. */
    public static class Auth {
        public final String idPCode;
        public final String authKey;
        public final long regDate = System.currentTimeMillis();

        Auth(String idPCode, String authKey) {
            this.idPCode = idPCode;
            this.authKey = authKey;
        }
    }

    public static class Member {
        public final String userId;
        public final String appId;
        public final long regDate = System.currentTimeMillis();
        public long lastLoginDate;
        public final List<Auth> authList = new ArrayList<>();
        public final Set<String> tokens = new HashSet<>();
        /** The ban body ({userId, banType, message, beginDate, endDate}), null while not banned. */
        public JSONObject ban;

        Member(String userId, String appId) {
            this.userId = userId;
            this.appId = appId;
        }

        public Auth auth(String idPCode) {
            for (Auth auth : authList) {
                if (auth.idPCode.equals(idPCode)) {
                    return auth;
                }
            }
            return null;
        }
    }

    private static final Map<GatewayServer, GatewayMembers> STORES = new WeakHashMap<>();

    /** The store of one gateway. */
    public static synchronized GatewayMembers of(GatewayServer server) {
        GatewayMembers members = STORES.get(server);
        if (members == null) {
            members = new GatewayMembers();
            STORES.put(server, members);
        }
        return members;
    }

    private final Map<String, Member> members = new LinkedHashMap<>();
    private int lastUserNumber = 1000;

    public synchronized Member byUserId(String userId) {
        return userId == null ? null : members.get(userId);
    }

    /** The member a live access token belongs to, or null. */
    public synchronized Member byToken(String accessToken) {
        for (Member member : members.values()) {
            if (member.tokens.contains(accessToken)) {
                return member;
            }
        }
        return null;
    }

    /** The member that holds an idP pair, or null. */
    public synchronized Member byAuth(String idPCode, String authKey) {
        for (Member member : members.values()) {
            Auth auth = member.auth(idPCode);
            if (auth != null && auth.authKey.equals(authKey)) {
                return member;
            }
        }
        return null;
    }

    public synchronized Member add(String appId, String idPCode, String authKey) {
        Member member = new Member("U" + (++lastUserNumber), appId);
        member.authList.add(new Auth(idPCode, authKey));
        members.put(member.userId, member);
        return member;
    }

    public synchronized void remove(Member member) {
        members.remove(member.userId);
    }

    /** Issues a new access token to a member. */
    public synchronized String issueToken(Member member) {
        String token = UUID.randomUUID().toString();
        member.tokens.add(token);
        member.lastLoginDate = System.currentTimeMillis();
        return token;
    }

    /** Bans a member from now: TEMPORARY for a week, or PERMANENT. False for an unknown user. */
    public synchronized boolean ban(String userId, boolean permanent, String message) throws JSONException {
        Member member = byUserId(userId);
        if (member == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        member.ban = new JSONObject().put("userId", userId).put("banType", permanent ? "PERMANENT" : "TEMPORARY")
                .put("message", message).put("beginDate", now).put("endDate", permanent ? 0 : now + 7L * 24 * 3600 * 1000);
        return true;
    }
}
