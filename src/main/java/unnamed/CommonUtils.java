package unnamed;

import java.util.Locale;

public class CommonUtils {

    /**
     * The system language with its region, e.g. "zh-HK" or "en-US".
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
