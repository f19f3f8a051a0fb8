/*
 * Keeps the lock switch and the lock password in the private "BlockPreference" preferences file. A
 * single editor made in the constructor is reused by both setters, and each setter commits
 * synchronously.
 */
package com.jaldezo.monitor.block;

import android.content.Context;
import android.content.SharedPreferences;

public class BlockPreference {
    public static final String PREFERENCES_NAME = "BlockPreference";

    public static final String PREFERENCES_BLOCK = "BLOCK_ENABLE";

    public static final String PREFERENCES_BLOCK_PASSWORD = "BLOCK_CODE";

    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor editor;

    public BlockPreference(Context context){
        sharedPreferences = context.getSharedPreferences(
                PREFERENCES_NAME,
                Context.MODE_PRIVATE);

        editor = sharedPreferences.edit();
    }

    public void setBlock(boolean enable){
        editor.putBoolean(PREFERENCES_BLOCK, enable);
        editor.commit();
    }

    public boolean isBlock(){
        // Defaults to false, so the lock stays off until setBlock(true) has been stored.
        return sharedPreferences.getBoolean(PREFERENCES_BLOCK, false);
    }

    public boolean isPasswordRight(String password){
        // A missing password reads as "". BlockActivity rejects empty input, so no entry matches
        // while none is stored.
        String pass = sharedPreferences.getString(PREFERENCES_BLOCK_PASSWORD, "");
        return pass.equalsIgnoreCase(password);
    }

    public void setBlockPassword(String password){
        editor.putString(PREFERENCES_BLOCK_PASSWORD, password);
        editor.commit();
    }
}
