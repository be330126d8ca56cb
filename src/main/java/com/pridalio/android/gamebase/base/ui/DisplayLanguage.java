/*
 * Loads a JSON table of localized UI strings from the app's raw resource named localizedstring and
 * exposes the texts for one selected language as a LanguageSet of final fields. initialize creates
 * the single instance, which parses the table through DisplayStringTable and then picks a
 * language. Selection tries a requested code first, then the device code, then English. Each
 * successful switch rebuilds the static languageSet, which other classes read through
 * getLanguageSet, and English texts fill any keys the chosen language lacks. A key missing
 * everywhere, or a table that failed to load, yields the placeholder "-".
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class DisplayLanguage {
	
	/**
	 * Language codes, matched exactly against the top-level keys of the JSON table; a code absent
	 * from the table cannot be selected, so zh-CN only works if the file uses that same
	 * region-qualified key.
	 */
	public static class Code {
		public static final String English = "en";
		public static final String Korean = "ko";
		public static final String Japanese = "ja";
		public static final String Chinese_Simplified = "zh-CN";
		public static final String Indonesian = "id";
		public static final String Vietnamese = "vi";
		public static final String Thai = "th";
		public static final String Spanish = "es";
		public static final String Italian = "it";
		public static final String Finish = "fi";
		public static final String Portuguese = "pt";
		public static final String French = "fr";
		public static final String Russian = "ru";
		public static final String Malay = "ms";
		public static final String German = "de";
	}
	
	private static final String TAG = DisplayLanguage.class.getSimpleName();
	
	/**
	 * Assigned from inside the constructor itself, so it is non-null even when the string table
	 * failed to load.
	 */
	private static DisplayLanguage instance = null;
	/**
	 * Texts for the current display language, kept static so getLanguageSet can reach it;
	 * trySetLanguage replaces it only on a real change of language, and getLanguageSet fills it
	 * with an all-placeholder set if it is still null.
	 */
	private static LanguageSet languageSet = null;
	
	private static final String DEFAULT_DISPLAY_LANGUAGE_CODE = Code.English;
	private static final String GAMEBASE_RAW_DIR_NAME = "raw";
	private static final String GAMEBASE_DISPLAY_LANGUAGE_FILE_NAME = "localizedstring";

	/**
	 * Placeholder that LanguageSet returns for any key it cannot find.
	 */
	private final String PARSING_ERROR_STRING = "-";

	/**
	 * The DisplayStringTable constructor reads this while parsing, so it must exist before
	 * initFromJson runs.
	 */
	private Gson gson = null;

	private DisplayStringTable displayStringTable;
	/**
	 * Stays null until some trySetLanguage call succeeds, which never happens when the table did
	 * not load.
	 */
	private String displayLanguageCode;
	private String deviceLanguageCode;
	private String configurationLanguageCode;
	private String consoleLanguageCode;
	private DisplayLanguage(final Activity activity, final String languageCode) {
		Logger.d(TAG, "DisplayLanguage - Create Instance.");
		
		instance = this;
		// Created before initFromJson because the DisplayStringTable constructor uses this field;
		// reversing the two steps would leave gson null during parsing.
		gson = (new GsonBuilder()).setPrettyPrinting().create();
		
		initFromJson(activity);
		setConfigurationLanguageCode(languageCode);
		// The configured code is only stored; selection starts from English and falls back to the
		// device code, and then to English again, only when the table has no English entry.
		setLanguage(DEFAULT_DISPLAY_LANGUAGE_CODE);
		
	}
	
	/**
	 * Creates the instance on the first call only; later calls ignore both arguments, so changing
	 * language afterwards goes through setDisplayLanguageCode.
	 */
	public static void initialize(final Activity activity, final String languageCode) {
		Logger.d(TAG, "initialize.");
		
		if (instance == null) {
			new DisplayLanguage(activity, languageCode);
		}
	}

	/**
	 * Returns null, after logging an error, if initialize has not run.
	 */
	public synchronized static DisplayLanguage getInstance() {
		if (instance == null) {
			Logger.e(TAG, "DisplayLanguage.getInstance() is null. Please initialize first.");
		}
		
		return instance;
	}
	
	/**
	 * Returns null before initialize. After it, never null: if no language was ever set, for
	 * example because the table failed to load, it caches and returns a set whose every field is
	 * "-".
	 */
	public static LanguageSet getLanguageSet() {
		LanguageSet languageSet;
		
		if (instance == null) {
			Logger.e(TAG, "DisplayLanguage is not initialized.");
			languageSet = null;
		} else {
			if (DisplayLanguage.languageSet == null) {
				Logger.e(TAG, "DisplayLanguage is not initialized.");
				DisplayLanguage.languageSet = instance.getEmptyLanguageSet();
			}
			languageSet = DisplayLanguage.languageSet;
		}
		
		return languageSet;
	}

	private LanguageSet getEmptyLanguageSet() {
		return this.new LanguageSet(null);
	}
	
	private void initFromJson(final Activity activity) {
    	displayStringTable = this.new DisplayStringTable(activity);
	}

	/**
	 * Three-step fallback. For example, with a table holding only en and ko on a device reporting
	 * ja, setDisplayLanguageCode("fr") tries fr, then ja, and ends on en. If all three fail, the
	 * previous language and languageSet stay as they were.
	 */
	private void setLanguage(final String languageCode) {
		if (trySetLanguage(languageCode) == false) {
			Logger.w(TAG, "try device language code : " + getDeviceLanguageCode());
			
			if (trySetLanguage(getDeviceLanguageCode()) == false) {
				Logger.w(TAG, "try default language code : " + DEFAULT_DISPLAY_LANGUAGE_CODE);
				if (trySetLanguage(DEFAULT_DISPLAY_LANGUAGE_CODE) == false) {
					Logger.e(TAG, "trySet DEFAULT_DISPLAY_LANGUAGE_CODE failed : " + DEFAULT_DISPLAY_LANGUAGE_CODE);
				}
			}
		}
	}
	
	/**
	 * Returns false for null or for a code the table lacks, leaving state unchanged. Returns true
	 * without rebuilding when the code is already current, so repeated calls cost nothing. Only
	 * the last branch replaces displayLanguageCode and the shared languageSet.
	 */
	private boolean trySetLanguage(final String languageCode) {
		boolean isSuccess = true;
		
		Logger.d(TAG, "trySetLanguage " + languageCode);
		if (languageCode == null) {
			isSuccess = false;
		} else if (displayStringTable == null || displayStringTable.contains(languageCode) == false) {
			Logger.d(TAG, "trySet languageCode failed : " + languageCode);
			isSuccess = false;
		} else if (displayLanguageCode != null && displayLanguageCode.equals(languageCode)){
			isSuccess = true;
		} else {
			Log.d(TAG, String.format("setLanguage : %s to %s", this.displayLanguageCode, languageCode));
			displayLanguageCode = languageCode;
			languageSet = displayStringTable.getDisplayStrings(languageCode);
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	/**
	 * A plain stored value, like the console code below; neither takes part in the fallback chain
	 * of setLanguage.
	 */
	public void setConfigurationLanguageCode(final String languageCode) {
		configurationLanguageCode = languageCode;
	}
	
	public String getConfigurationLanguageCode() {
		return configurationLanguageCode;
	}
	
	public void setConsoleLanguageCode(final String languageCode) {
		consoleLanguageCode = languageCode;
	}
	
	public String getConsoleLanguageCode() {
		return consoleLanguageCode;
	}
	
	/**
	 * Goes through the full fallback chain, so after the call getDisplayLanguageCode may differ
	 * from the argument.
	 */
	public void setDisplayLanguageCode(final String languageCode) {
		setLanguage(languageCode);
	}
	
	public String getDisplayLanguageCode() {
		return displayLanguageCode;
	}
	

	public void setDeviceLanguageCode(final String languageCode) {
		deviceLanguageCode = languageCode;
	}
	
	/**
	 * The language of the device
	 * @return The language of the device
	 */
	public String getDeviceLanguageCode() {
		// Reads LocaleUtil only while no non-empty code is held, then caches the result; a
		// non-empty value given to setDeviceLanguageCode takes precedence.
		if (TextUtils.isEmpty(deviceLanguageCode)) {
			deviceLanguageCode = LocaleUtil.getLanguage();
		}
		
		Logger.v(TAG, "DeviceLanguage code: " + deviceLanguageCode);
		
		return deviceLanguageCode;
	}
	
	/**
	 * Each constant's key string equals its name and is the JSON key looked up in a language's
	 * map.
	 */
	private static enum DisplayTextKey{
		common_ok_button("common_ok_button"),
		common_cancel_button("common_cancel_button"),
		common_close_button("common_close_button"),
		common_positive_button("common_positive_button"),
		common_negative_button("common_negative_button"),
		common_show_detail_button("common_show_detail_button"),
		common_show_detail_message("common_show_detail_message"),
		common_error_label("common_error_label"),
		common_notice_title("common_notice_title"),

		// Ban
	    ban_title("ban_title"),
	    ban_detailpage_title("ban_detailpage_title"),
	    ban_detailpage_cs_guide_message("ban_detailpage_cs_guide_message"),
	    ban_user_message("ban_user_message"),
	    ban_description_label("ban_description_label"),
	    ban_user_id_label("ban_user_id_label"),
	    ban_reason_label("ban_reason_label"),
	    ban_date_label("ban_date_label"),
	    ban_cs_label("ban_cs_label"),
	    ban_permanent_label("ban_permanent_label"),
	    
	    // Launching
	    launching_maintenance_title("launching_maintenance_title"),
		launching_maintenance_message("launching_maintenance_message"),
		launching_update_required_title("launching_update_required_title"),
		launching_update_recommended_title("launching_update_recommended_title"),
		launching_update_now_label("launching_update_now_label"),
		launching_update_later_label("launching_update_later_label"),
		launching_blocked_user_title("launching_blocked_user_title"),
		launching_service_closed_title("launching_service_closed_title");
	    
	    private final String mTextKey;
	    
	    DisplayTextKey(String textKey) {
	        mTextKey = textKey; 
	    }
	    
	    public String getTextKey() {
	        return mTextKey; 
	    }
	}
	
	/**
	 * Snapshot of one language's texts: the constructor copies the map and resolves every field
	 * once, so later changes to the source map do not reach the fields.
	 */
	public class LanguageSet {
		private Map<String, String> stringMap;

		public final String common_ok_button;
		public final String common_cancel_button;
		public final String common_close_button;
		public final String common_positive_button;
		public final String common_negative_button;
		public final String common_show_detail_button;
		public final String common_show_detail_message;
		public final String common_error_label;
		public final String common_notice_title;

		// Multi-Language : ban
		public final String  ban_title;
        public final String  ban_detailpage_title;
        public final String  ban_detailpage_cs_guide_message;
        public final String  ban_user_message;
        public final String  ban_description_label;
        public final String  ban_user_id_label;
        public final String  ban_reason_label;
        public final String  ban_date_label;
        public final String  ban_cs_label;
        public final String  ban_permanent_label;
        
        // Multi-Language : launching
        public final String launching_maintenance_title;
    	public final String launching_maintenance_message;
    	public final String launching_update_required_title;
    	public final String launching_update_recommended_title;
    	public final String launching_update_now_label;
    	public final String launching_update_later_label;
    	public final String launching_blocked_user_title;
    	public final String launching_service_closed_title;

		/**
		 * A null map leaves stringMap null, which makes getText return "-" for every field; this
		 * is how the empty set is built.
		 */
		private LanguageSet(Map<String, String> stringMap) {
			if (stringMap != null) {
				this.stringMap = new HashMap<String, String>(stringMap);
			}
			
			this.common_ok_button = this.getText(DisplayTextKey.common_ok_button); 
			this.common_cancel_button = this.getText(DisplayTextKey.common_cancel_button); 
			this.common_close_button = this.getText(DisplayTextKey.common_close_button); 
			this.common_positive_button = this.getText(DisplayTextKey.common_positive_button); 
			this.common_negative_button = this.getText(DisplayTextKey.common_negative_button); 
			this.common_show_detail_button = this.getText(DisplayTextKey.common_show_detail_button); 
			this.common_show_detail_message = this.getText(DisplayTextKey.common_show_detail_message); 
			this.common_error_label = this.getText(DisplayTextKey.common_error_label);
			this.common_notice_title = this.getText(DisplayTextKey.common_notice_title);

			// setting key and value : ban
			this.ban_title =  this.getText(DisplayTextKey.ban_title);		
	        this.ban_detailpage_title =  this.getText(DisplayTextKey.ban_detailpage_title);
	        this.ban_detailpage_cs_guide_message =  this.getText(DisplayTextKey.ban_detailpage_cs_guide_message);		
	        this.ban_user_message =  this.getText(DisplayTextKey.ban_user_message);
	        this.ban_description_label =  this.getText(DisplayTextKey.ban_description_label);		
	        this.ban_user_id_label =  this.getText(DisplayTextKey.ban_user_id_label);
	        this.ban_reason_label =  this.getText(DisplayTextKey.ban_reason_label);		
	        this.ban_date_label =  this.getText(DisplayTextKey.ban_date_label);
	        this.ban_cs_label =  this.getText(DisplayTextKey.ban_cs_label);		
	        this.ban_permanent_label =  this.getText(DisplayTextKey.ban_permanent_label);

			// setting key and value : launching
			this.launching_maintenance_title = this.getText(DisplayTextKey.launching_maintenance_title);
			this.launching_maintenance_message = this.getText(DisplayTextKey.launching_maintenance_message);
			this.launching_update_required_title = this.getText(DisplayTextKey.launching_update_required_title);
			this.launching_update_recommended_title = this.getText(DisplayTextKey.launching_update_recommended_title);
			this.launching_update_now_label = this.getText(DisplayTextKey.launching_update_now_label);
			this.launching_update_later_label = this.getText(DisplayTextKey.launching_update_later_label);
			this.launching_blocked_user_title = this.getText(DisplayTextKey.launching_blocked_user_title);
			this.launching_service_closed_title = this.getText(DisplayTextKey.launching_service_closed_title);

		}
		
		/**
		 * A missing key or a null map gives "-" plus a warning log; a key that is present but
		 * mapped to null returns null.
		 */
		private String getText(DisplayTextKey key) {
			String text;
			
			String textKey = key.getTextKey();
			if (stringMap == null || stringMap.containsKey(textKey) == false) {
				Log.w(TAG, "not contains text : " + textKey);
				text = PARSING_ERROR_STRING;				
			} else {
				text = stringMap.get(textKey);
			}
			
			return text;
		}
	}

	/**
	 * Holds the parsed table, keyed first by language code and then by text key, and builds
	 * LanguageSets from it with English texts as the base layer.
	 */
	public class DisplayStringTable {
		/**
		 * Built on the first getDisplayStrings call that finds a loaded table, then reused.
		 */
		Map<String, String> defaultLanguageSet;
		/**
		 * Stays null when the resource is missing or the JSON cannot be parsed; contains then
		 * reports false for every code.
		 */
		Map<String, Map<String, String>> displayLanguages;
		
		public DisplayStringTable(final Activity activity) {
			final String packageName = activity.getApplicationContext().getPackageName();
			
			Resources res = activity.getResources();
			// Looks the raw resource up by name at runtime; if it does not exist the id is 0 and
			// openRawResource throws Resources.NotFoundException, which is caught below.
			int resourceId = res.getIdentifier(GAMEBASE_DISPLAY_LANGUAGE_FILE_NAME, GAMEBASE_RAW_DIR_NAME, packageName);
			
			Reader reader  = null;
			InputStream inputStream = null;
			InputStreamReader inputStreamReader = null;
			
			try {
				inputStream = res.openRawResource(resourceId);
				inputStreamReader = new InputStreamReader(inputStream);
				reader = new BufferedReader(inputStreamReader);
				
				// The anonymous TypeToken subclass keeps the nested generic type, so Gson builds a
				// map of maps shaped like {"en": {"common_ok_button": "..."}}.
				TypeToken<?> jsonType = new TypeToken<Map<String, Map<String, String>>>() {};
				Type type = jsonType.getType();
				
				displayLanguages = gson.fromJson(reader, type);				
			} catch (JsonSyntaxException e) {
				Logger.e(TAG, "Json Syntax exception - " + GAMEBASE_DISPLAY_LANGUAGE_FILE_NAME);
			} catch (Resources.NotFoundException e) {
				Logger.e(TAG, "file not found - " + GAMEBASE_DISPLAY_LANGUAGE_FILE_NAME);
			} catch (Exception e) {
				Logger.e(TAG, e.toString());
			} finally {
				// Closes from the outermost reader to the innermost stream, each with its own
				// catch so a failure on one does not skip the others.
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
						Logger.e(TAG, "Exception occured while closing Reader");
					}
				}
				
				if (inputStreamReader != null) {
					try {
						inputStreamReader.close();
					} catch (IOException e) {
						Logger.e(TAG, "Exception occured while closing InputStreamReader");
					}
				}
				
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						Logger.e(TAG, "Exception occured while closing InputStream");
					}
				}
			}
		}
		
		/**
		 * Picks English as the base; without an en entry it takes whichever entry the map iterates
		 * first. The map must be non-empty here, which holds when reached through trySetLanguage
		 * because contains has already found a key.
		 */
		private void initializeDefaultLanguageSet() {
			Map<String, String> defaultLanguageTable = displayLanguages.get(Code.English);
			if (defaultLanguageTable == null) {
				Iterator<Entry<String,Map<String,String>>> iterator = displayLanguages.entrySet().iterator(); 
				defaultLanguageTable = iterator.next().getValue();
			}

			defaultLanguageSet = new HashMap<String, String>(defaultLanguageTable);
		}
		
		public LanguageSet getDisplayStrings(String languageCode) {
			LanguageSet languageSet;
			
			if (displayLanguages == null) {
				Log.e(TAG, "Display Language Object was not created. Language Setting is failed.");
				languageSet = new LanguageSet(null);
			} else {
				if (defaultLanguageSet == null) {
					initializeDefaultLanguageSet();
				}
				
				// Copies the base so each call starts fresh, then overlays the requested language:
				// keys it defines override English and the rest keep English text. For example, if
				// ko lacks ban_title, the ko set shows the English ban_title.
				Map<String, String> resultLanguageSet = new HashMap<String, String> (defaultLanguageSet);
				Map<String, String> languageSetFromFile = displayLanguages.get(languageCode);

				// languageSetFromFile is null for a code not in the table, so callers check
				// contains first, as trySetLanguage does.
				resultLanguageSet.putAll(languageSetFromFile);
				
				languageSet = new LanguageSet(resultLanguageSet);
			}
			
			return languageSet;
		}
		
		public boolean contains(String languageCode) {
			boolean result;
			
			if (displayLanguages == null) {
				result = false;
			}  else {
				result = displayLanguages.containsKey(languageCode);
			}
			
			return result;
		}
	}
}
