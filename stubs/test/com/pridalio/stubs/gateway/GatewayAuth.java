// Stand-in for the Gamebase gateway's auth APIs (product "gateway"; the game's server, not rebuilt
// here): logins, mappings, logout, withdraw, transfer keys and bans, answered from the members it
// holds. Access tokens and banned users also go to the gateway's Members, which heartbeat asks.
// Shapes: ../shared/stand-ins.md.
package com.pridalio.stubs.gateway;

import static com.pridalio.android.gamebase.base.GamebaseServerError.*;

import com.pridalio.stubs.gateway.GatewayServer.Failure;
import com.pridalio.stubs.gateway.GatewayServer.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the gateway's members in memory, keyed by userId, and answers the registered auth APIs
 * from them. idPLogin finds the member whose idP code and auth key match, or creates one numbered
 * U1001, U1002 and so on. tokenLogin and transferKeyWithIdPLogin find their member by access token
 * or by transfer key. All three end in login, which refuses a banned member and otherwise puts a
 * fresh UUID access token into the shared Members. The other APIs act on the member that the
 * request's access token resolves to, and fail if a userId parameter names someone else. Transfer
 * keys run K0000001, K0000002 and so on, last expiresIn seconds or a day, and serve one login;
 * withdrawing drops the member with its tokens and keys. handle is synchronized, and ban and
 * withdraw lock the instance registered under idPLogin, so operator actions and requests on that
 * instance run one at a time.
 */
public class GatewayAuth implements GatewayServer.Api {
    private static final String[] APIS = {"idPLogin", "tokenLogin", "addMapping", "removeMapping", "logout",
            "withdraw", "issueTransferKey", "transferKeyWithIdPLogin"};
    /** The life of a transfer key issued with no expiresIn, in seconds. */
    private static final long DEFAULT_TRANSFER_KEY_LIFE = 24 * 3600;

    /** One idP pair of a member: the idP and the key the idP knows the user by. */
    private static class Auth {
        final String idPCode;
        final String authKey;
        final long regDate = System.currentTimeMillis();

        Auth(String idPCode, String authKey) {
            this.idPCode = idPCode;
            this.authKey = authKey;
        }
    }

    private static class Member {
        String userId;
        String appId;
        long regDate = System.currentTimeMillis();
        long lastLoginDate;
        final List<Auth> authList = new ArrayList<>();
        /** {userId, banType, message, beginDate, endDate} while banned. */
        JSONObject ban;

        Auth auth(String idPCode) {
            for (Auth auth : authList) {
                if (auth.idPCode.equals(idPCode)) {
                    return auth;
                }
            }
            return null;
        }
    }

    private static class TransferKey {
        JSONObject info;
        String userId;
        boolean used;
    }

    private final Members tokens;
    private final Map<String, Member> members = new HashMap<>();
    private final Map<String, TransferKey> transferKeys = new HashMap<>();
    private int lastUserNumber = 1000;
    private int lastTransferKeyNumber;

    private GatewayAuth(Members tokens) {
        this.tokens = tokens;
    }

    /** Registers the auth APIs on a gateway. */
    public static void register(GatewayServer gateway) {
        GatewayAuth auth = new GatewayAuth(gateway.members);
        for (String api : APIS) {
            gateway.register("gateway", api, auth);
        }
    }

    /** Bans a member of a gateway from now: TEMPORARY for a week, or PERMANENT. False for an unknown user. */
    public static boolean ban(GatewayServer gateway, String userId, boolean permanent) throws JSONException {
        GatewayAuth auth = (GatewayAuth) gateway.api("gateway", "idPLogin");
        synchronized (auth) {
            Member member = auth.members.get(userId);
            if (member == null) {
                return false;
            }
            long now = System.currentTimeMillis();
            member.ban = new JSONObject().put("userId", userId).put("banType", permanent ? "PERMANENT" : "TEMPORARY")
                    .put("message", "Banned by the game's operator").put("beginDate", now)
                    .put("endDate", permanent ? 0 : now + 7L * 24 * 3600 * 1000);
            auth.tokens.banned.add(userId);
            return true;
        }
    }

    /** Withdraws a member on the operator's side, as if from the console. False for an unknown user. */
    public static boolean withdraw(GatewayServer gateway, String userId) {
        GatewayAuth auth = (GatewayAuth) gateway.api("gateway", "idPLogin");
        synchronized (auth) {
            Member member = auth.members.get(userId);
            if (member != null) {
                auth.withdraw(member);
            }
            return member != null;
        }
    }

    @Override
    public synchronized JSONObject handle(Request request) throws JSONException, Failure {
        switch (request.apiId) {
            case "idPLogin":
                return idPLogin(request);
            case "tokenLogin":
                return tokenLogin(request);
            case "addMapping":
                return addMapping(request);
            case "removeMapping":
                return removeMapping(request);
            case "logout":
                caller(request);
                tokens.revoke(request.accessToken());
                return null;
            case "withdraw":
                withdraw(caller(request));
                return null;
            case "issueTransferKey":
                return issueTransferKey(request);
            default:
                return transferKeyWithIdPLogin(request);
        }
    }

    /** The key the idP knows the user by: here the idP's token (or authorization code). */
    private static String authKey(JSONObject idPInfo) throws Failure {
        String key = idPInfo == null ? "" : idPInfo.optString("accessToken", idPInfo.optString("authorizationCode"));
        if (key.isEmpty() || idPInfo.optString("idPCode").isEmpty() || idPInfo.optString("clientId").isEmpty()) {
            throw new Failure(MEMBER_INVALID_AUTH, "Invalid idP info");
        }
        return key;
    }

    private Member byAuth(String idPCode, String authKey) {
        for (Member member : members.values()) {
            Auth auth = member.auth(idPCode);
            if (auth != null && auth.authKey.equals(authKey)) {
                return member;
            }
        }
        return null;
    }

    private JSONObject idPLogin(Request request) throws JSONException, Failure {
        JSONObject idPInfo = request.payload.optJSONObject("idPInfo");
        String authKey = authKey(idPInfo);
        String idPCode = idPInfo.getString("idPCode");
        Member member = byAuth(idPCode, authKey);
        if (member == null) {
            member = new Member();
            member.userId = "U" + (++lastUserNumber);
            member.appId = request.frame.optString("appId");
            member.authList.add(new Auth(idPCode, authKey));
            members.put(member.userId, member);
        }
        return login(member, idPCode);
    }

    private JSONObject tokenLogin(Request request) throws JSONException, Failure {
        JSONObject tokenInfo = request.payload.optJSONObject("tokenInfo");
        Member member = tokenInfo == null ? null : members.get(tokens.userOf(tokenInfo.optString("accessToken")));
        if (member == null) {
            throw new Failure(MEMBER_INVALID_AUTH, "Invalid token");
        }
        return login(member, tokenInfo.optString("idPCode"));
    }

    private JSONObject addMapping(Request request) throws JSONException, Failure {
        Member member = caller(request);
        JSONObject idPInfo = request.payload.optJSONObject("idPInfo");
        String authKey = authKey(idPInfo);
        String idPCode = idPInfo.getString("idPCode");
        Member holder = byAuth(idPCode, authKey);
        if (holder != null && holder != member) {
            throw new Failure(MEMBER_ALREADY_MAPPED_MEMBER, "Already mapped to another member");
        }
        if (member.auth(idPCode) != null) {
            throw new Failure(MEMBER_ALREADY_MAPPED_IDP, "Already mapped to this idP");
        }
        member.authList.add(new Auth(idPCode, authKey));
        return new JSONObject().put("member", member(member));
    }

    private JSONObject removeMapping(Request request) throws JSONException, Failure {
        Member member = caller(request);
        Auth auth = member.auth(request.parameters.optString("idPCode"));
        if (auth == null) {
            throw new Failure(MEMBER_INVALID_AUTH, "Not mapped to this idP");
        }
        if (member.authList.size() == 1) {
            throw new Failure(MEMBER_LAST_MAPPED_IDP, "The last mapped idP");
        }
        member.authList.remove(auth);
        return new JSONObject().put("member", member(member));
    }

    private void withdraw(Member member) {
        members.remove(member.userId);
        tokens.tokens.values().removeIf(member.userId::equals);
        transferKeys.values().removeIf(key -> key.userId.equals(member.userId));
    }

    private JSONObject issueTransferKey(Request request) throws JSONException, Failure {
        Member member = caller(request);
        // 8 letters or digits, numbered so that a script can name the key it will be given.
        String key = String.format("K%07d", ++lastTransferKeyNumber);
        long expiresIn = request.parameters.optLong("expiresIn");
        long now = System.currentTimeMillis();
        TransferKey transferKey = new TransferKey();
        transferKey.userId = member.userId;
        transferKey.info = new JSONObject().put("transferKey", key).put("regDate", now)
                .put("expireDate", now + (expiresIn > 0 ? expiresIn : DEFAULT_TRANSFER_KEY_LIFE) * 1000);
        transferKeys.put(key, transferKey);
        return new JSONObject().put("transfer", transferKey.info);
    }

    private JSONObject transferKeyWithIdPLogin(Request request) throws JSONException, Failure {
        TransferKey transferKey = transferKeys.get(request.parameters.optString("transferKey"));
        if (transferKey == null) {
            throw new Failure(MEMBER_TRANSFERKEY_NOT_EXIST, "No such transfer key");
        }
        if (transferKey.used) {
            throw new Failure(MEMBER_CONSUMED_TRANSFERKEY, "The transfer key is used");
        }
        if (transferKey.info.getLong("expireDate") < System.currentTimeMillis()) {
            throw new Failure(MEMBER_EXPIRED_TRANSFERKEY, "The transfer key has expired");
        }
        JSONObject answer = login(members.get(transferKey.userId), "guest");
        transferKey.used = true;
        return answer;
    }

    /** The member whose live token the request carries; a userId parameter must be that member's. */
    private Member caller(Request request) throws Failure {
        Member member = members.get(tokens.userOf(request.accessToken()));
        if (member == null) {
            throw new Failure(NOT_AUTHENTICATED, "Not authenticated");
        }
        if (!request.parameters.optString("userId", member.userId).equals(member.userId)) {
            throw new Failure(MEMBER_USER_ID_MISS_MATCH, "User ID mismatch");
        }
        return member;
    }

    /** Logs a member in with a new access token, unless the member is banned. */
    private JSONObject login(Member member, String idPCode) throws JSONException, Failure {
        if (member.ban != null) {
            throw new Failure(MEMBER_BANNED_MEMBER_LOGIN, "Banned member", new JSONObject().put("ban", member.ban));
        }
        String accessToken = UUID.randomUUID().toString();
        tokens.issue(accessToken, member.userId);
        member.lastLoginDate = System.currentTimeMillis();
        return new JSONObject().put("member", member(member))
                .put("token", new JSONObject().put("sourceIdPCode", idPCode).put("accessToken", accessToken));
    }

    private static JSONObject member(Member member) throws JSONException {
        JSONArray authList = new JSONArray();
        for (Auth auth : member.authList) {
            authList.put(new JSONObject().put("userId", member.userId).put("authSystem", "provider")
                    .put("idPCode", auth.idPCode).put("regDate", auth.regDate).put("authKey", auth.authKey));
        }
        return new JSONObject().put("userId", member.userId).put("valid", member.ban == null ? "Y" : "N")
                .put("appId", member.appId).put("regDate", member.regDate)
                .put("lastLoginDate", member.lastLoginDate).put("authList", authList);
    }
}
