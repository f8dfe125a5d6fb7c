/*
 * Loads two JSON asset lists with Gson into a lazily created instance shared across the process.
 * The flavors list gives each flavor a name, a default language and a list of languages. The
 * languages list maps language names to ids. load must run before getLanguageForLocale or
 * getLanguageId, because both iterate these lists directly.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageManager {

	private static volatile LanguageManager instance;

	/**
	 * Uses double-checked locking: the volatile field makes the instance built inside the lock
	 * visible to threads that skip the lock.
	 */
	public static LanguageManager getInstance() {
		if (instance == null) {
			synchronized (LanguageManager.class) {
				if (instance == null) {
					instance = new LanguageManager();
				}
			}
		}
		return instance;
	}

	private List<Flavor> flavors;
	private List<Language> languages;

	private LanguageManager() {

	}

	/**
	 * Reads each asset whole into a buffer sized by available(). An IOException is only printed,
	 * which leaves the later list unset; for example, languages stays null if lang.txt fails to
	 * open.
	 */
	public void load(Context context) {
		flavors = new ArrayList<>();
		InputStream inputStream;
		try {
			inputStream = context.getResources().getAssets().open("language.txt");
			int lenght = inputStream.available();
			byte[] buffer = new byte[lenght];
			inputStream.read(buffer);
			Gson gson = new Gson();
			Type flavorListtype = new TypeToken<List<Flavor>>() {
			}.getType();
			flavors = gson.fromJson(new String(buffer), flavorListtype);
			inputStream.close();

			inputStream = context.getResources().getAssets().open("lang.txt");
			lenght = inputStream.available();
			buffer = new byte[lenght];
			inputStream.read(buffer);
			Type languageListtype = new TypeToken<List<Language>>() {
			}.getType();
			languages = gson.fromJson(new String(buffer), languageListtype);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the flavor's language that matches the locale, else the flavor's default language.
	 *
	 * @param flavorId
	 * @param locale
	 */
	public String getLanguageForLocale(String flavorId, Locale locale) {
		for (Flavor flavor : flavors) {
			if (flavor.getName().equals(flavorId)) {
				if(flavor.getLanguages() != null) {
					for (String language : flavor.getLanguages()) {
						// A Chinese locale needs an exact language_country match: zh_TW does not
						// accept a "zh_CN" entry and falls back to the default. Other locales
						// accept the first entry that contains the language code. An unknown
						// flavorId returns null.
						if (locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
							if ((locale.getLanguage() + "_" + locale.getCountry()).equals(language)) {
								return language;
							}
						} else {
							if (language.contains(locale.getLanguage())) {
								return language;
							}
						}
					}
				}
				return flavor.getDefaultLanguage();
			}
		}
		return null;
	}

	public String getLanguageId(String languageName) {
		for (Language language : languages) {
			// A name containing "zh" matches any language name that contains it, ignoring case.
			// Other names need case-insensitive equality, and the first match in list order wins.
			if (languageName.toLowerCase().contains("zh") && language.getName().toLowerCase().contains(languageName.toLowerCase())){
				return language.getId();
			}
			else if(languageName.toLowerCase().equals(language.getName().toLowerCase())){
				return language.getId();
			}
			
		}
		return "0x0409";
	}

	/**
	 * load assigns an empty list before reading, so this becomes true on the first load even when
	 * the assets fail. It stays false only if Gson yields null.
	 */
	public boolean isLoaded() {
		return flavors != null;
	}

	/**
	 * Gson fills these fields from the JSON keys named in SerializedName; toString joins id, name
	 * and default language with arrows.
	 */
	class Flavor {
		@SerializedName("FlavorID")
		private String flavorId;
		@SerializedName("name")
		private String name;
		@SerializedName("defaultLanguage")
		private String defaultLanguage;
		@SerializedName("languages")
		private List<String> languages;

		@Override
		public String toString() {
			return flavorId + "-->" + name + "-->" + defaultLanguage;
		}

		public String getName() {
			return name;
		}

		public String getDefaultLanguage() {
			return defaultLanguage;
		}

		public List<String> getLanguages() {
			return languages;
		}
	}

	class Language {
		@SerializedName("name")
		private String name;
		@SerializedName("id")
		private String id;

		public String getName() {
			return name;
		}

		public String getId() {
			return id;
		}
	}

}
