package com.pridalio.gamebase.gamebaseplugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.auth.data.AuthBanInfo;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.TransferKeyInfo;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.gamebase.communicator.DelegateManager;
import com.pridalio.gamebase.communicator.UnityMessageSender;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.pridalio.gamebase.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no per-request state; each request is fully described by the UnityMessage passed to a
 * handler. Handlers are reachable only after an instance has been constructed, because
 * registration happens nowhere but the constructor.
 */
public class GamebaseAuthPlugin {
    /**
     * Built from the simple class name, so it always ends in GamebaseAuthPlugin. Every failure
     * path uses it both as the Logger tag and as the domain of the GamebaseException sent back, so
     * changing it changes what the Unity side sees in error objects.
     */
    private String domain = "com.pridalio.gamebase.androidplugin." + GamebaseAuthPlugin.class.getSimpleName();

    /**
     * Scheme strings used as delegate keys. A request reaches a handler here only if its key
     * matches one of these strings exactly. Renaming a constant is a local change, but editing a
     * string value changes the key that callers must send.
     */
    private class GamebaseAuth {
        public static final String AUTH_API_LOGIN = "gamebase://login";
        public static final String AUTH_API_LOGIN_CREDENTIAL_INFO = "gamebase://loginWithCredentialInfo";
        public static final String AUTH_API_LOGIN_ADDITIONAL_INFO = "gamebase://loginWithAdditionalInfo";
        public static final String AUTH_API_LOGIN_FOR_LAST_LOGGED_IN_PROVIDER = "gamebase://loginForLastLoggedInProvider";
        public static final String AUTH_API_LOGOUT = "gamebase://logout";
        public static final String AUTH_API_ADD_MAPPING = "gamebase://addMapping";
        public static final String AUTH_API_ADD_MAPPING_CREDENTIAL_INFO = "gamebase://addMappingWithCredentialInfo";
        public static final String AUTH_API_ADD_MAPPING_ADDITIONAL_INFO = "gamebase://addMappingWithAdditionalInfo";
        public static final String AUTH_API_REMOVE_MAPPING = "gamebase://removeMapping";
        public static final String AUTH_API_WITH_DRAW_ACCOUT = "gamebase://withdraw";
        public static final String AUTH_API_ISSUE_TRANSFER_KEY = "gamebase://issueTransferKey";
        public static final String AUTH_API_REQUEST_TRANSFER = "gamebase://requestTransfer";
        /**
         * The keys from here down are registered as sync delegates; the ones above are async.
         */
        public static final String AUTH_API_GET_AUTH_MAPPING_LIST = "gamebase://getAuthMappingList";
        public static final String AUTH_API_GET_AUTH_PROVIDER_USERID = "gamebase://getAuthProviderUserID";        
        public static final String AUTH_API_GET_AUTH_PROVIDER_ACCESSTOKEN = "gamebase://getAuthProviderAccessToken";
        public static final String AUTH_API_GET_AUTH_PROVIDER_PROFILE = "gamebase://getAuthProviderProfile";
        public static final String AUTH_API_GET_BAN_INFO = "gamebase://getBanInfo";
    }

    public GamebaseAuthPlugin() {
        // Async registration: the listener returns nothing, and the handler's reply leaves later
        // through UnityMessageSender, usually from inside an SDK callback.
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_LOGIN, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                login(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_LOGIN_ADDITIONAL_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                loginWithAdditionalInfo(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_LOGIN_CREDENTIAL_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                loginWithCredentialInfo(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_LOGIN_FOR_LAST_LOGGED_IN_PROVIDER, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                loginForLastLoggedInProvider(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_LOGOUT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                logout(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_ADD_MAPPING, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                addMapping(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_ADD_MAPPING_CREDENTIAL_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                addMappingWithCredentialInfo(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_ADD_MAPPING_ADDITIONAL_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                addMappingWithAdditionalInfo(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_REMOVE_MAPPING, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                removeMapping(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_WITH_DRAW_ACCOUT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                withdraw(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_ISSUE_TRANSFER_KEY, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                issueTransferKey(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_REQUEST_TRANSFER, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                requestTransfer(message);
            }
        });

        // Sync registration: the String returned by the listener is the whole reply, and these
        // handlers never send a NativeMessage.
        DelegateManager.getInstance().addSyncDelegate(GamebaseAuth.AUTH_API_GET_AUTH_MAPPING_LIST, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final UnityMessage message) {
                return getAuthMappingList(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAuth.AUTH_API_GET_AUTH_PROVIDER_USERID, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final UnityMessage message) {
                return getAuthProviderUserID(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAuth.AUTH_API_GET_AUTH_PROVIDER_ACCESSTOKEN, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final UnityMessage message) {
                return getAuthProviderAccessToken(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAuth.AUTH_API_GET_AUTH_PROVIDER_PROFILE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final UnityMessage message) {
                return getAuthProviderProfile(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAuth.AUTH_API_GET_BAN_INFO, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final UnityMessage message) {
                return getBanInfo(message);
            }
        });
    }

    /*
     * login
     */
    private void login(final UnityMessage message) {

        // AuthProvider
        String authProvider = "";
        // Only providerName is read. optString gives an empty string when the key is absent, so a
        // request without it still reaches Gamebase.login with an empty provider. Only an
        // exception while parsing jsonData leads into the catch.
        try {
            authProvider = new JSONObject(message.jsonData).optString("providerName");

        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            // Parse failures are reported as INVALID_JSON_FORMAT with a null payload.
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.INVALID_JSON_FORMAT, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
            // Returning here ensures the SDK is never called with a half-parsed request, and that
            // exactly one reply is sent for this message.
            return;
        }

        try {
            // The SDK answers through the callback, possibly after this method has returned. That
            // is why message is final and captured: the callback needs its gameObjectName, scheme
            // and handle to address the reply.
            Gamebase.login(UnityPlayer.currentActivity, authProvider, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    // The payload stays an empty string unless the SDK reports success and hands
                    // back a non-null token. A failed login therefore carries the SDK's exception
                    // and "" as its data.
                    String userDataString = "";
                    if (Gamebase.isSuccess(exception) && null != data) {
                        userDataString = data.toJsonString();
                    }

                    // The reply goes to the same game object and method named in the request, and
                    // carries the SDK's exception as-is, which may be null on success.
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, userDataString, null));
                }
            });
        } catch (Exception e) {
            // This catch covers only exceptions thrown synchronously by Gamebase.login. Failures
            // delivered through the callback never reach it; they are sent with the SDK's own
            // exception.
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.AUTH_UNKNOWN_ERROR, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
        }
    }

    /*
     * loginWithCredentialInfo
     */
    private void loginWithCredentialInfo(final UnityMessage message) {

        // credentialInfo
        Map<String, Object> credentialInfo = new HashMap<String, Object>();

        try {
            // The whole jsonData becomes the credential map, unlike login, which reads only
            // providerName. credentialInfo.getClass() is the raw HashMap class, so Gson fills it
            // with untyped values: nested objects become maps and JSON numbers become Double. For
            // example, {"providerName":"p","accessToken":"t"} yields a map with those two entries.
            credentialInfo = (new Gson()).fromJson(message.jsonData, credentialInfo.getClass());

        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.INVALID_JSON_FORMAT, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
            return;
        }

        try {
            // Same callback shape as login: the AuthToken JSON on success, "" otherwise.
            Gamebase.login(UnityPlayer.currentActivity, credentialInfo, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    String userDataString = "";
                    if (Gamebase.isSuccess(exception) && null != data) {
                        userDataString = data.toJsonString();
                    }
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, userDataString, null));
                }
            });
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.AUTH_UNKNOWN_ERROR, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
        }
    }

    /*
     * loginWithAdditionalInfo
     */
    private void loginWithAdditionalInfo(final UnityMessage message) {

        // AuthProvider
        String authProvider = "";

        // additionalInfo
        Map<String, Object> additionalInfo = new HashMap<String, Object>();

        try {
            // The request must be an object holding providerName and an additionalInfo object.
            // optJSONObject returns null when additionalInfo is absent or is not an object;
            // value.keys() then throws, and the request is answered with INVALID_JSON_FORMAT.
            JSONObject jsonObj = new JSONObject(message.jsonData);
            authProvider = jsonObj.optString("providerName");
            JSONObject value = jsonObj.optJSONObject("additionalInfo");
            Iterator<String> keysIterator = value.keys();

            // Copies each top-level entry unchanged, so nested values stay org.json JSONObject or
            // JSONArray instances rather than maps. For example,
            // {"providerName":"p","additionalInfo":{"a":1,"b":"x"}} gives authProvider "p" and a
            // map holding a=1 and b="x".
            while(keysIterator.hasNext()) {
                String key = keysIterator.next();
                additionalInfo.put(key, value.get(key));
            }

        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.INVALID_JSON_FORMAT, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
            return;
        }

        try {
            // Passes both the provider name and the copied map; the reply is the same as for
            // login.
            Gamebase.login(UnityPlayer.currentActivity, authProvider, additionalInfo, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    String userDataString = "";
                    if (Gamebase.isSuccess(exception) && null != data) {
                        userDataString = data.toJsonString();
                    }
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, userDataString, null));
                }
            });
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.AUTH_UNKNOWN_ERROR, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
        }
    }    

    /*
     * loginForLastLoggedInProvider
     */
    private void loginForLastLoggedInProvider(final UnityMessage message) {

        try {
            // Reads nothing from jsonData: the SDK picks the provider itself, so only the reply
            // address in message matters.
            Gamebase.loginForLastLoggedInProvider(UnityPlayer.currentActivity, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    String userDataString = "";
                    if (Gamebase.isSuccess(exception) && null != data) {
                        userDataString = data.toJsonString();
                    }
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, userDataString, null));
                }
            });
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.AUTH_UNKNOWN_ERROR, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
        }
    }

    /*
     * logout
     */
    private void logout(final UnityMessage message) {
        try {
            // Logout yields no data, so every reply carries only the exception, with a null
            // payload rather than the "" that token replies use on failure.
            Gamebase.logout(UnityPlayer.currentActivity, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException exception) {
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, null, null));
                }
            });
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.AUTH_UNKNOWN_ERROR, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
        }
    }
    
    /*
     * addMapping
     */
    private void addMapping (final UnityMessage message) {

        // AuthProvider
        String authProvider = "";

        try {
            authProvider = new JSONObject(message.jsonData).optString("providerName");

        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.INVALID_JSON_FORMAT, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
            return;
        }

        try {
            // Same steps as login, with the provider read from providerName, but calls addMapping;
            // on success the reply carries the AuthToken JSON.
            Gamebase.addMapping(UnityPlayer.currentActivity, authProvider, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    String userDataString = "";
                    if (Gamebase.isSuccess(exception) && null != data) {
                        userDataString = data.toJsonString();
                    }
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, userDataString, null));
                }
            });
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.AUTH_UNKNOWN_ERROR, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
        }
    }

    /*
     * addMappingWithCredentialInfo
     */
    private void addMappingWithCredentialInfo(final UnityMessage message) {

        // credentialInfo
        Map<String, Object> credentialInfo = new HashMap<String, Object>();

        try {
            // Parsed the same way as in loginWithCredentialInfo: the whole jsonData becomes an
            // untyped map, with numbers as Double.
            credentialInfo = (new Gson()).fromJson(message.jsonData, credentialInfo.getClass());

        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.INVALID_JSON_FORMAT, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
            return;
        }

        try {
            // The reply is built as in login: the AuthToken JSON when the SDK reports success with
            // a token, "" otherwise.
            Gamebase.addMapping(UnityPlayer.currentActivity, credentialInfo, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    String userDataString = "";
                    if (Gamebase.isSuccess(exception) && null != data) {
                        userDataString = data.toJsonString();
                    }
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, userDataString, null));
                }
            });
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.AUTH_UNKNOWN_ERROR, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
        }
    }

    /*
     * addMappingWithAdditionalInfo
     */
    private void addMappingWithAdditionalInfo(final UnityMessage message) {

        // AuthProvider
        String authProvider = "";

        // additionalInfo
        Map<String, Object> additionalInfo = new HashMap<String, Object>();

        try {
            // Same input shape and rules as loginWithAdditionalInfo: a missing or non-object
            // additionalInfo ends in INVALID_JSON_FORMAT, and nested values are copied as org.json
            // objects.
            JSONObject jsonObj = new JSONObject(message.jsonData);
            authProvider = jsonObj.optString("providerName");
            JSONObject value = jsonObj.optJSONObject("additionalInfo");
            Iterator<String> keysIterator = value.keys();

            while(keysIterator.hasNext()) {
                String key = keysIterator.next();
                additionalInfo.put(key, value.get(key));
            }

        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.INVALID_JSON_FORMAT, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
            return;
        }

        try {
            // Uses the addMapping overload that takes both provider and map; the reply shape
            // matches the other mapping calls.
            Gamebase.addMapping(UnityPlayer.currentActivity, authProvider, additionalInfo, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    String userDataString = "";
                    if (Gamebase.isSuccess(exception) && null != data) {
                        userDataString = data.toJsonString();
                    }
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, userDataString, null));
                }
            });
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.AUTH_UNKNOWN_ERROR, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
        }
    }    

    /*
     * removeMapping
     */
    private void removeMapping(final UnityMessage message) {

        // AuthProvider
        String authProvider = "";

        try {
            // Only providerName is read; if it is absent, optString passes an empty provider on to
            // removeMapping.
            authProvider = new JSONObject(message.jsonData).optString("providerName");

        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.INVALID_JSON_FORMAT, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
            return;
        }

        try {
            // Removal yields no data: the reply carries the exception and a null payload.
            Gamebase.removeMapping(UnityPlayer.currentActivity, authProvider, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException exception) {
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, null, null));
                }
            });
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.AUTH_UNKNOWN_ERROR, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
        }
    }

    /*
     * withdraw
     */
    private void withdraw (final UnityMessage message) {

        try {
            // Takes no input from jsonData; the reply, like logout's, is the exception alone with
            // a null payload.
            Gamebase.withdraw(UnityPlayer.currentActivity, new GamebaseCallback() {

                @Override
                public void onCallback(GamebaseException exception) {
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, null, null));
                }
            });

        } catch (Exception e) {
            // Reached only when Gamebase.withdraw throws before accepting the callback; this
            // branch and the callback do not both run for one call.
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.AUTH_UNKNOWN_ERROR, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));

        }
    }

    /*
     * issueTransferKey
     */
    private void issueTransferKey (final UnityMessage message) {

        // requestExpiresIn
        long requestExpiresIn = 0;
        try {
            // optLong returns 0 when expiresIn is absent or cannot be read as a number, and it
            // converts numeric strings. For example, {"expiresIn":600} and {"expiresIn":"600"}
            // both give 600, while {} gives 0. That value is passed to the SDK unchanged.
            requestExpiresIn = new JSONObject(message.jsonData).optLong("expiresIn");

        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.INVALID_JSON_FORMAT, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
            return;
        }

        try {
            // Unlike the login and mapping calls, this SDK call takes no Activity.
            Gamebase.issueTransferKey(requestExpiresIn, new GamebaseDataCallback<TransferKeyInfo>() {
                @Override
                public void onCallback(TransferKeyInfo transferKeyData, GamebaseException exception) {
                    // On success the reply carries the TransferKeyInfo as JSON; otherwise it
                    // carries "" and the SDK's exception.
                    String transferKeyDataString = "";
                    if (Gamebase.isSuccess(exception) && null != transferKeyData) {
                        transferKeyDataString = transferKeyData.toJsonString();
                    }
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, transferKeyDataString, null));

                }
            });
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.AUTH_UNKNOWN_ERROR, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));

        }
    }

    /*
     * requestTransfer
     */
    private void requestTransfer(final UnityMessage message) {

        // transferKey
        String transferKey = "";

        try {
            // optString yields an empty key when transferKey is absent, and the request still goes
            // to the SDK rather than failing here.
            transferKey = new JSONObject(message.jsonData).optString("transferKey");

        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.INVALID_JSON_FORMAT, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
            return;
        }

        try {
            // A successful transfer answers with an AuthToken, so its reply has the same shape as
            // a login reply.
            Gamebase.requestTransfer(transferKey, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken authToken, GamebaseException exception) {
                    String authTokenString = "";
                    if (Gamebase.isSuccess(exception) && null != authToken) {
                        authTokenString = authToken.toJsonString();
                    }
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, authTokenString, null));
                }
            });

        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.AUTH_UNKNOWN_ERROR, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                    new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
        }
    }

    /*
     * getAuthMappingList
     */
    private String getAuthMappingList(final UnityMessage message) {

        // Starts empty so that an exception returns "" to the caller. Sync handlers report no
        // error object; failures appear only in the log.
        String authMappingList = "";
        try {
            // Gson serializes whatever list the SDK returns; a null result serializes to the text
            // null rather than an empty string.
            authMappingList = (new Gson()).toJson(Gamebase.getAuthMappingList());
        }catch (Exception e){
            Logger.e(domain, e.getMessage());
        }

        return authMappingList;
    }

    /*
     * getAuthProviderUserID
     */
    private String getAuthProviderUserID(final UnityMessage message) {

        String userID = "";
        try {
            // jsonData is passed through as the provider name itself and is not parsed as JSON, so
            // the caller sends a bare name, not an object.
            userID = Gamebase.getAuthProviderUserID(message.jsonData);
        }catch (Exception e){
            Logger.e(domain, e.getMessage());
        }

        return userID;
    }

    /*
     * getAuthProviderAccessToken
     */
    private String getAuthProviderAccessToken(final UnityMessage message) {

        String accessToken = "";
        try {
            // As in getAuthProviderUserID, jsonData is used directly as the provider name. An SDK
            // exception leaves the initial "" in place.
            accessToken = Gamebase.getAuthProviderAccessToken(message.jsonData);
        }catch (Exception e){
            Logger.e(domain, e.getMessage());
        }

        return accessToken;
    }

    /*
     * getAuthProviderProfile
     */
    private String getAuthProviderProfile(final UnityMessage message) {

        // This handler can return three forms: profile JSON, null when the SDK has no profile, or
        // "" when an exception was caught.
        String profile = "";
        try {
            AuthProviderProfile authProviderProfileObj = Gamebase.getAuthProviderProfile(message.jsonData);
            // The explicit null check returns Java null rather than Gson's text null, unlike
            // getAuthMappingList.
            profile = authProviderProfileObj == null ? null : (new Gson()).toJson(authProviderProfileObj);

        }catch (Exception e){
            Logger.e(domain, e.getMessage());
        }

        return profile;
    }

    /*
     * getBanInfo
     */
    private String getBanInfo(final UnityMessage message) {

        String banInfo = "";
        try {
            // Takes no input. The ban info is read from the SDK's current state, so the result
            // depends on earlier auth calls and not on this message.
            AuthBanInfo authBanInfoObj = Gamebase.getAuthBanInfo();
            // As with the profile, a null object returns null, a present one returns its Gson
            // JSON, and an exception leaves "".
            banInfo = authBanInfoObj == null ? null : (new Gson()).toJson(authBanInfoObj);

        }catch (Exception e){
            Logger.e(domain, e.getMessage());
        }

        return banInfo;
    }
}
