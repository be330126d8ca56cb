package com.pridalio.gamebase.gamebaseplugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.gamebase.communicator.DelegateManager;
import com.pridalio.gamebase.communicator.UnityMessageSender;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.pridalio.gamebase.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class GamebasePlugin {

	/**
	 * Serves both as the log tag and as the error domain for GamebaseError.newError; it evaluates
	 * to "com.pridalio.gamebase.androidplugin.GamebasePlugin".
	 */
	private String domain = "com.pridalio.gamebase.androidplugin." + GamebasePlugin.class.getSimpleName();

	/**
	 * Reply target for observer events, captured by addObserver and reset by removeObserver; -1
	 * means nothing has been registered since construction or since the last removal.
	 */
	private int observerHandle = -1;
	private String observerGameObjectName = null;
	private String observerRequestMethodName = null;

	/**
	 * Plays the same role as the observer target fields, but for server push events;
	 * addServerPushEvent writes it and removeServerPushEvent resets it.
	 */
	private int pushEventHandle = -1;
	private String pushEventGameObjectName = null;
	private String pushEventRequestMethodName = null;

	/**
	 * These scheme strings are the DelegateManager keys used in the constructor. The add-observer
	 * and add-push schemes are also stamped on outgoing event messages, so Unity can route each
	 * event to the subscription that requested it.
	 */
	private class GamebaseAPI {
		//Gamebase api
		public static final String GAMEBASE_API_INITIALIZE = "gamebase://initialize";

		public static final String GAMEBASE_API_SET_DEBUG_MODE = "gamebase://setDebugMode";

		public static final String GAMEBASE_API_GET_SDK_VERSION = "gamebase://getSDKVersion";

		public static final String GAMEBASE_API_GET_USERID = "gamebase://getUserID";

		public static final String GAMEBASE_API_GET_ACCESSTOKEN = "gamebase://getAccessToken";

		public static final String GAMEBASE_API_GET_LAST_LOGGED_IN_PROVIDER = "gamebase://getLastLoggedInProvider";

		public static final String GAMEBASE_API_GET_LANGUAGE_CODE = "gamebase://getLanguageCode";

		public static final String GAMEBASE_API_GET_CARRIER_CODE = "gamebase://getCarrierCode";

		public static final String GAMEBASE_API_GET_CARRIER_NAME = "gamebase://getCarrierName";

		public static final String GAMEBASE_API_GET_COUNTRY_CODE = "gamebase://getCountryCode";

		public static final String GAMEBASE_API_GET_COUNTRY_CODE_OF_USIM = "gamebase://getCountryCodeOfUSIM";

		public static final String GAMEBASE_API_GET_COUNTRY_CODE_OF_DEVICE = "gamebase://getCountryCodeOfDevice";

		public static final String GAMEBASE_API_IS_SANDBOX = "gamebase://isSandbox";

		public static final String GAMEBASE_API_SET_DISPLAY_LANGUAGE_CODE = "gamebase://setDisplayLanguageCode";

		public static final String GAMEBASE_API_GET_DISPLAY_LANGUAGE_CODE = "gamebase://getDisplayLanguageCode";

		//observer api
		public static final String GAMEBASE_API_ADD_OBSERVER = "gamebase://addObserver";

		public static final String GAMEBASE_API_REMOVE_OBSERVER = "gamebase://removeObserver";

		public static final String GAMEBASE_API_ADD_SERVER_PUSH_EVENT = "gamebase://addServerPushEvent";

		public static final String GAMEBASE_API_REMOVE_SERVER_PUSH_EVENT = "gamebase://removeServerPushEvent";
	}

	/**
	 * A single listener instance is used for both adding and removing, so removeObserver
	 * unregisters the same object that addObserver registered. It reads the target fields each
	 * time an event arrives, which means a later addObserver redirects events without registering
	 * a second listener.
	 */
	private Observer observerListener = new Observer() {
		@Override
		public void onUpdate(ObserverMessage observerMessage) {
			if (observerMessage != null) {
				String data = observerMessage.toString();
				// The error and the last argument are null because events carry only data, here
				// the event's toString() text. The handle ties the event to the Unity request that
				// subscribed.
				NativeMessage nativeMessage = new NativeMessage(GamebaseAPI.GAMEBASE_API_ADD_OBSERVER, observerHandle, null, data, null);
				UnityMessageSender.getInstance().sendMessage(observerGameObjectName, observerRequestMethodName, nativeMessage);
			}
		}
	};

	/**
	 * Mirrors observerListener for server push messages, reading the push-event target fields at
	 * delivery time.
	 */
	private ServerPushEvent serverPushEventListener = new ServerPushEvent() {
		@Override
		public void onReceive(ServerPushEventMessage serverPushEventMessage) {
			if (serverPushEventMessage != null) {
				String data = serverPushEventMessage.toString();
				NativeMessage nativeMessage = new NativeMessage(GamebaseAPI.GAMEBASE_API_ADD_SERVER_PUSH_EVENT, pushEventHandle, null, data, null);
				UnityMessageSender.getInstance().sendMessage(pushEventGameObjectName, pushEventRequestMethodName, nativeMessage);
			}
		}
	};

	/**
	 * Handlers exist only after this constructor runs. Each anonymous listener just forwards the
	 * UnityMessage to the matching private method below.
	 */
	public GamebasePlugin() {

		// This delegate is async and returns nothing; initialize answers later from the SDK
		// callback.
		DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.GAMEBASE_API_INITIALIZE, new DelegateManager.AsyncListener() {
			@Override
			public void onAsyncDelegate(final UnityMessage message) {
				initialize(message);
			}
		});

		// This delegate is async like initialize, but setDebugMode never sends a reply.
		DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.GAMEBASE_API_SET_DEBUG_MODE, new DelegateManager.AsyncListener() {
			@Override
			public void onAsyncDelegate(final UnityMessage message) {
				setDebugMode(message);
			}
		});

		// From here on the delegates are sync: the string returned here is the result handed back
		// to the caller, or "" when the SDK call throws.
		DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_SDK_VERSION, new DelegateManager.SyncListener() {
			@Override
			public String onSyncDelegate(final UnityMessage message) {
				return getSDKVersion(message);
			}
		});

		DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_USERID, new DelegateManager.SyncListener() {
			@Override
			public String onSyncDelegate(final UnityMessage message) {
				return getUserID(message);
			}
		});

		DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_ACCESSTOKEN, new DelegateManager.SyncListener() {
			@Override
			public String onSyncDelegate(final UnityMessage message) {
				return getAccessToken(message);
			}
		});

		DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_LAST_LOGGED_IN_PROVIDER, new DelegateManager.SyncListener() {
			@Override
			public String onSyncDelegate(final UnityMessage message) {
				return getLastLoggedInProvider(message);
			}
		});

		DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_LANGUAGE_CODE, new DelegateManager.SyncListener() {
			@Override
			public String onSyncDelegate(final UnityMessage message) {
				return getLanguageCode(message);
			}
		});

		DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_CARRIER_CODE, new DelegateManager.SyncListener() {
			@Override
			public String onSyncDelegate(final UnityMessage message) {
				return getCarrierCode(message);
			}
		});

		DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_CARRIER_NAME, new DelegateManager.SyncListener() {
			@Override
			public String onSyncDelegate(final UnityMessage message) {
				return getCarrierName(message);
			}
		});

		DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_COUNTRY_CODE, new DelegateManager.SyncListener() {
			@Override
			public String onSyncDelegate(final UnityMessage message) {
				return getCountryCode(message);
			}
		});

		DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_COUNTRY_CODE_OF_USIM, new DelegateManager.SyncListener() {
			@Override
			public String onSyncDelegate(final UnityMessage message) {
				return getCountryCodeOfUSIM(message);
			}
		});

		DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_COUNTRY_CODE_OF_DEVICE, new DelegateManager.SyncListener() {
			@Override
			public String onSyncDelegate(final UnityMessage message) {
				return getCountryCodeOfDevice(message);
			}
		});

		DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_IS_SANDBOX, new DelegateManager.SyncListener() {
			@Override
			public String onSyncDelegate(final UnityMessage message) {
				return isSandbox(message);
			}
		});

		DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_SET_DISPLAY_LANGUAGE_CODE, new DelegateManager.SyncListener() {
			@Override
			public String onSyncDelegate(final UnityMessage message) {
				return setDisplayLanguageCode(message);
			}
		});

		DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_DISPLAY_LANGUAGE_CODE, new DelegateManager.SyncListener() {
			@Override
			public String onSyncDelegate(final UnityMessage message) {
				return getDisplayLanguageCode(message);
			}
		});

		// Adding and removing listeners is also sync. These handlers return "" and only change
		// which Unity target receives later events.
		DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_ADD_OBSERVER, new DelegateManager.SyncListener() {
			@Override
			public String onSyncDelegate(final UnityMessage message) {
				return addObserver(message);
			}
		});

		DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_REMOVE_OBSERVER, new DelegateManager.SyncListener() {
			@Override
			public String onSyncDelegate(final UnityMessage message) {
				return removeObserver(message);
			}
		});

		DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_ADD_SERVER_PUSH_EVENT, new DelegateManager.SyncListener() {
			@Override
			public String onSyncDelegate(final UnityMessage message) {
				return addServerPushEvent(message);
			}
		});

		DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_REMOVE_SERVER_PUSH_EVENT, new DelegateManager.SyncListener() {
			@Override
			public String onSyncDelegate(final UnityMessage message) {
				return removeServerPushEvent(message);
			}
		});
	}

	/**
	 * Parses the configuration JSON, builds a GamebaseConfiguration and starts
	 * Gamebase.initialize. Each path through the method replies to the caller's game object and
	 * method using the request's own scheme and handle, so Unity can match the reply to its call.
	 */
	private void initialize(final UnityMessage message) {
		String appVersion = "";
		boolean enablePopup = true;
		boolean enableLaunchingStatusPopup = true;
		boolean enableBanPopup = true;
		String zoneType = "";
		String storeCode = "";
		String fcmSenderId = "";

		String displayLanguageCode = "";
		String appId = "";
		try {
			// optString and optBoolean give "" and false for absent keys. For example, with
			// {"appID":"x"}, enablePopup, enableLaunchingStatusPopup and enableBanPopup all become
			// false, replacing their true initial values. A malformed string makes the JSONObject
			// constructor throw and lands in the catch.
			JSONObject jsonData = new JSONObject(message.jsonData);
			appId = jsonData.optString("appID");
			appVersion = jsonData.optString("appVersion");
			zoneType = jsonData.optString("zoneType");
			enablePopup = jsonData.optBoolean("enablePopup");
			enableLaunchingStatusPopup = jsonData.optBoolean("enableLaunchingStatusPopup");
			enableBanPopup = jsonData.optBoolean("enableBanPopup");
			storeCode = jsonData.optString("storeCode");
			fcmSenderId = jsonData.optString("fcmSenderId");

			displayLanguageCode = jsonData.optString("displayLanguageCode");
		} catch (Exception e) {
			Logger.e(domain, e.getMessage());

			// A parse failure is reported as INVALID_JSON_FORMAT with no data. The return that
			// follows keeps the SDK from being initialized with partly filled values.
			GamebaseException gamebaseException =
					GamebaseError.newError(domain, GamebaseError.INVALID_JSON_FORMAT, e);
			UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
					new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
			return;
		}

		try {

			GamebaseConfiguration.Builder configurationBuilder = new GamebaseConfiguration.Builder();
			configurationBuilder
					.setAppId(appId)
					.setAppVersion(appVersion)
					.setZoneType(zoneType)
					.enablePopup(enablePopup)
					.enableLaunchingStatusPopup(enableLaunchingStatusPopup)
					.enableBanPopup(enableBanPopup)
					.setStoreCode(storeCode)
					.setFCMSenderId(fcmSenderId)
					.setDisplayLanguageCode(displayLanguageCode);

			// Uses UnityPlayer.currentActivity as the context. The callback may run after this
			// method has returned, which is why message is final and captured.
			Gamebase.initialize(UnityPlayer.currentActivity, configurationBuilder.build(), new GamebaseDataCallback<LaunchingInfo>() {
				@Override
				public void onCallback(LaunchingInfo data, GamebaseException error) {
					String jsonString = "";
					// On failure, or when data is null, the reply carries the error and an empty
					// data string. On success it carries the LaunchingInfo JSON together with the
					// error object exactly as the SDK passed it.
					if (Gamebase.isSuccess(error) && data != null) {
						jsonString = data.toJsonString();
					}
					UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
							new NativeMessage(message.scheme, message.handle, error, jsonString, null));
				}
			});
		} catch (Exception e) {
			Logger.e(domain, e.getMessage());

			// Exceptions thrown while building the configuration or calling the SDK get the
			// plugin's own code, 12001, instead of the JSON error code, so Unity can tell the two
			// failures apart.
			GamebaseException gamebaseException =
					GamebaseError.newError(domain, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, e);
			UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
					new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
		}
	}

	/**
	 * Reads the required boolean "isDebugMode". getBoolean throws if the key is missing or cannot
	 * be read as a boolean, and the catch only logs, so Unity gets no reply in any case.
	 */
	private void setDebugMode(final UnityMessage message) {
		try {
			JSONObject jsonObject = new JSONObject(message.jsonData);

			Gamebase.setDebugMode(jsonObject.getBoolean("isDebugMode"));
		} catch (Exception e) {
			Logger.e(domain, e.getMessage());
		}
	}

	/**
	 * These getters ignore their message argument. Each one returns the SDK value, or "" if the
	 * SDK call throws.
	 */
	private String getSDKVersion(final UnityMessage message) {
		String sdkVersion = "";
		try {
			sdkVersion = Gamebase.getSDKVersion();
		} catch (Exception e) {
			Logger.e(domain, e.getMessage());
		}
		return sdkVersion;
	}

	private String getUserID(final UnityMessage message) {
		String result = "";
		try {
			result = Gamebase.getUserID();
		} catch (Exception e) {
			Logger.e(domain, e.getMessage());
		}
		return result;
	}

	private String getAccessToken(final UnityMessage message) {
		String result = "";
		try {
			result = Gamebase.getAccessToken();
		} catch (Exception e) {
			Logger.e(domain, e.getMessage());
		}
		return result;
	}

	private String getLastLoggedInProvider(final UnityMessage message) {
		String result = "";
		try {
			result = Gamebase.getLastLoggedInProvider();
		} catch (Exception e) {
			Logger.e(domain, e.getMessage());
		}
		return result;
	}

	private String getLanguageCode(final UnityMessage message) {
		String result = "";
		try {
			result = Gamebase.getLanguageCode();
		} catch (Exception e) {
			Logger.e(domain, e.getMessage());
		}
		return result;
	}

	private String getCarrierCode(final UnityMessage message) {
		String result = "";
		try {
			result = Gamebase.getCarrierCode();
		} catch (Exception e) {
			Logger.e(domain, e.getMessage());
		}
		return result;
	}

	private String getCarrierName(final UnityMessage message) {
		String result = "";
		try {
			result = Gamebase.getCarrierName();
		} catch (Exception e) {
			Logger.e(domain, e.getMessage());
		}
		return result;
	}

	private String getCountryCode(final UnityMessage message) {
		String result = "";
		try {
			result = Gamebase.getCountryCode();
		} catch (Exception e) {
			Logger.e(domain, e.getMessage());
		}
		return result;
	}

	private String getCountryCodeOfUSIM(final UnityMessage message) {
		String result = "";
		try {
			result = Gamebase.getCountryCodeOfUSIM();
		} catch (Exception e) {
			Logger.e(domain, e.getMessage());
		}
		return result;
	}

	private String getCountryCodeOfDevice(final UnityMessage message) {
		String result = "";
		try {
			result = Gamebase.getCountryCodeOfDevice();
		} catch (Exception e) {
			Logger.e(domain, e.getMessage());
		}
		return result;
	}

	/**
	 * Wraps the flag in JSON, for example {"isSandbox":true}, so the string result can carry a
	 * boolean. The result is "" if building the JSON fails.
	 */
	private String isSandbox(final UnityMessage message) {
		String result = "";
		try {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("isSandbox", Gamebase.isSandbox());
			result = jsonObject.toString();
		} catch (Exception e) {
			Logger.e(domain, e.getMessage());
		}
		return result;
	}

	/**
	 * The raw jsonData string is passed as the language code itself, with no JSON parsing, and the
	 * method returns "" whatever happens.
	 */
	private String setDisplayLanguageCode(final UnityMessage message) {
		Gamebase.setDisplayLanguageCode(message.jsonData);
		return "";
	}

	/**
	 * There is no try block here, so anything the SDK throws propagates to the DelegateManager
	 * caller instead of becoming "".
	 */
	private String getDisplayLanguageCode(final UnityMessage message) {
		return Gamebase.getDisplayLanguageCode();
	}

	/**
	 * Records the caller's handle, game object and method before registering, so the very first
	 * event already has a target. Calling this again overwrites the previous target, so only the
	 * latest subscriber receives events.
	 */
	private String addObserver(final UnityMessage message) {
		try {
			observerHandle = message.handle;
			observerGameObjectName = message.gameObjectName;
			observerRequestMethodName = message.requestMethodName;

			Gamebase.addObserver(observerListener);
		} catch (Exception e) {
			// Failures in these four subscription handlers are logged at debug level, while the
			// other handlers log at error level.
			Logger.d(domain, e.getMessage());
		}
		return "";
	}

	/**
	 * Resets the target to -1 and empty strings, then unregisters the shared listener instance.
	 */
	private String removeObserver(final UnityMessage message) {
		try {
			observerHandle = -1;
			observerGameObjectName = "";
			observerRequestMethodName = "";

			Gamebase.removeObserver(observerListener);
		} catch (Exception e) {
			Logger.d(domain, e.getMessage());
		}
		return "";
	}

	/**
	 * Follows the same pattern as addObserver for server push events. It uses separate target
	 * fields, so the observer and push subscriptions do not affect each other.
	 */
	private String addServerPushEvent(final UnityMessage message) {
		try {
			pushEventHandle = message.handle;
			pushEventGameObjectName = message.gameObjectName;
			pushEventRequestMethodName = message.requestMethodName;

			Gamebase.addServerPushEvent(serverPushEventListener);
		} catch (Exception e) {
			Logger.d(domain, e.getMessage());
		}
		return "";
	}

	/**
	 * Clears the push-event target the same way removeObserver clears the observer target, then
	 * unregisters serverPushEventListener.
	 */
	private String removeServerPushEvent(final UnityMessage message) {
		try {
			pushEventHandle = -1;
			pushEventGameObjectName = "";
			pushEventRequestMethodName = "";

			Gamebase.removeServerPushEvent(serverPushEventListener);
		} catch (Exception e) {
			Logger.d(domain, e.getMessage());
		}
		return "";
	}
}
