/*
 * Wraps one Android SharedPreferences file, opened in private mode, as a single instance shared
 * across the process. Reads of missing keys return null or false. Writes are committed with apply,
 * so they update memory at once and reach disk in the background.
 */
package strangers.chat.SharedPref;

import android.content.Context;
import android.content.SharedPreferences;

public class SecuredSharedPref implements ISecuredSharedPref {

    private static SecuredSharedPref securedSharedPref = null;
    private SharedPreferences sharedPreferences ;

    /**
     * Creates the instance lazily under a class lock, checking twice so only the first caller
     * builds it. Later calls return that same instance and ignore their context and name, so a
     * call with name "b" after one with "a" still uses file "a".
     */
    public static SecuredSharedPref getInstance(Context context, String name){

        if (securedSharedPref == null){
            synchronized (SecuredSharedPref.class){
                if (securedSharedPref == null){
                    securedSharedPref = new SecuredSharedPref(context, name);
                }
            }
        }
        return securedSharedPref;

    }

    private SecuredSharedPref(Context context, String name){
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    @Override
    public void putString(String key, String value) {
        SharedPreferences.Editor  editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();

    }
    @Override
    public void putBool(String key, boolean value) {
        SharedPreferences.Editor  editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();

    }

    @Override
    public boolean getBool(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    @Override
    public void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Android holds these listeners only weakly, so the caller must keep its own reference for
        // the listener to keep firing.
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
