/*
 * Contract for key-value storage: get and put strings and booleans by key, and add or remove
 * listeners that fire on preference changes.
 */
package strangers.chat.SharedPref;

import android.content.SharedPreferences;

public interface ISecuredSharedPref {

    String getString(String key);
    void putString(String key, String value);
    void putBool(String key, boolean value);
    boolean getBool(String key);
    void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);
    void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);
}
