// Stand-in for the Gamebase gateway's auth APIs (product "gateway"; the game's server, not rebuilt
// here): logins, mappings, logout, withdraw and transfer keys, answered from the members the
// gateway holds (GatewayMembers). Shapes: ../shared/stand-ins.md.
package com.pridalio.stubs.gateway;

import static com.pridalio.android.gamebase.base.GamebaseServerError.*;

import com.pridalio.stubs.gateway.GatewayMembers.Auth;
import com.pridalio.stubs.gateway.GatewayMembers.Member;
import com.pridalio.stubs.gateway.GatewayServer.Failure;
import com.pridalio.stubs.gateway.GatewayServer.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class GatewayAuth {
    private static final String KEY_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /** The life of a transfer key issued with no expiresIn (seconds). */
    private static final long DEFAULT_TRANSFER_KEY_LIFE = 24 * 3600;

    private static class TransferKey {
        JSONObject info;
        String userId;
        boolean used;
    }

    private final GatewayMembers members;
    private final Map<String, TransferKey> transferKeys = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private GatewayAuth(GatewayMembers members) {
        this.members = members;
    }

    /** Registers the auth APIs on a gateway. */
    public static void register(GatewayServer server) {
        GatewayAuth auth = new GatewayAuth(GatewayMembers.of(server));
        server.register("gateway", "idPLogin", auth::idPLogin);
        server.register("gateway", "tokenLogin", auth::tokenLogin);
        server.register("gateway", "addMapping", auth::addMapping);
        server.register("gateway", "removeMapping", auth::removeMapping);
        server.register("gateway", "logout", auth::logout);
        server.register("gateway", "withdraw", auth::withdraw);
        server.register("gateway", "issueTransferKey", auth::issueTransferKey);
        server.register("gateway", "transferKeyWithIdPLogin", auth::transferKeyWithIdPLogin);
    }

    /** The key the idP knows the user by: here the idP's token (or authorization code). */
    private static String authKey(JSONObject idPInfo) throws Failure {
        String key = idPInfo.optString("accessToken", idPInfo.optString("authorizationCode"));
        if (idPInfo.optString("idPCode").isEmpty() || idPInfo.optString("clientId").isEmpty() || key.isEmpty()) {
            throw new Failure(MEMBER_INVALID_AUTH, "Invalid idP info");
        }
        return key;
    }

    JSONObject idPLogin(Request request) throws JSONException, Failure {
        JSONObject idPInfo = request.payload.optJSONObject("idPInfo");
        String authKey = authKey(idPInfo == null ? new JSONObject() : idPInfo);
        String idPCode = idPInfo.getString("idPCode");
        Member member = members.byAuth(idPCode, authKey);
        if (member == null) {
            member = members.add(request.frame.optString("appId"), idPCode, authKey);
        }
        return login(member, idPCode);
    }

    JSONObject tokenLogin(Request request) throws JSONException, Failure {
        JSONObject tokenInfo = request.payload.optJSONObject("tokenInfo");
        Member member = tokenInfo == null ? null : members.byToken(tokenInfo.optString("accessToken"));
        if (member == null) {
            throw new Failure(MEMBER_INVALID_AUTH, "Invalid token");
        }
        return login(member, tokenInfo.optString("idPCode"));
    }

    JSONObject addMapping(Request request) throws JSONException, Failure {
        Member member = caller(request);
        JSONObject idPInfo = request.payload.optJSONObject("idPInfo");
        String authKey = authKey(idPInfo == null ? new JSONObject() : idPInfo);
        String idPCode = idPInfo.getString("idPCode");
        Member holder = members.byAuth(idPCode, authKey);
        if (holder != null && holder != member) {
            throw new Failure(MEMBER_ALREADY_MAPPED_MEMBER, "Already mapped to another member");
        }
        if (member.auth(idPCode) != null) {
            throw new Failure(MEMBER_ALREADY_MAPPED_IDP, "Already mapped to this idP");
        }
        member.authList.add(new Auth(idPCode, authKey));
        return new JSONObject().put("member", member(member));
    }

    JSONObject removeMapping(Request request) throws JSONException, Failure {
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

    JSONObject logout(Request request) throws JSONException, Failure {
        caller(request).tokens.remove(request.accessToken());
        return null;
    }

    JSONObject withdraw(Request request) throws JSONException, Failure {
        Member member = caller(request);
        members.remove(member);
        transferKeys.values().removeIf(key -> key.userId.equals(member.userId));
        return null;
    }

    JSONObject issueTransferKey(Request request) throws JSONException, Failure {
        Member member = caller(request);
        StringBuilder key;
        do {
            key = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                key.append(KEY_LETTERS.charAt(random.nextInt(KEY_LETTERS.length())));
            }
        } while (transferKeys.containsKey(key.toString()));
        long expiresIn = request.parameters.optLong("expiresIn");
        long now = System.currentTimeMillis();
        TransferKey transferKey = new TransferKey();
        transferKey.userId = member.userId;
        transferKey.info = new JSONObject().put("transferKey", key.toString()).put("regDate", now)
                .put("expireDate", now + (expiresIn > 0 ? expiresIn : DEFAULT_TRANSFER_KEY_LIFE) * 1000);
        transferKeys.put(key.toString(), transferKey);
        return new JSONObject().put("transfer", transferKey.info);
    }

    JSONObject transferKeyWithIdPLogin(Request request) throws JSONException, Failure {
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
        Member member = members.byUserId(transferKey.userId);
        JSONObject answer = login(member, "guest");
        transferKey.used = true;
        return answer;
    }

    /** The member whose live token the request carries; a userId parameter must be that member's. */
    private Member caller(Request request) throws Failure {
        Member member = members.byToken(request.accessToken());
        if (member == null) {
            throw new Failure(NOT_AUTHENTICATED, "Not authenticated");
        }
        String userId = request.parameters.optString("userId", member.userId);
        if (!userId.equals(member.userId)) {
            throw new Failure(MEMBER_USER_ID_MISS_MATCH, "User ID mismatch");
        }
        return member;
    }

    /** Logs a member in with a new token, unless the member is banned. */
    private JSONObject login(Member member, String idPCode) throws JSONException, Failure {
        if (member.ban != null) {
            throw new Failure(MEMBER_BANNED_MEMBER_LOGIN, "Banned member", new JSONObject().put("ban", member.ban));
        }
        String token = members.issueToken(member);
        return new JSONObject().put("member", member(member))
                .put("token", new JSONObject().put("sourceIdPCode", idPCode).put("accessToken", token));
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
