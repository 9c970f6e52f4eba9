package unnamed;

import java.util.Hashtable;

// Handles localized Strings
public final class LocaleStrings extends PropertyLoader {
    private static Hashtable strings;
    static {
        new LocaleStrings();
    }
    public LocaleStrings() {
        strings = super.loadProperties("/locale/en.txt");
    }
    
    // Looks up the localized string for the given key
       public static String translate(String key) {
           return GameData.lookupString(key, strings);
       }
}
