/*
 * Keeps string settings in one private SharedPreferences file, and the public constants are the
 * key names used with it. set writes a value and commits it at once, returning this so calls can
 * be chained. get returns null for a key that was never set.
 */
package com.Zennenex;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    public static final String Lattitude = "lattitude";

    public static final String Longitude = "longitude";

    public static final String PushLastMessageId = "push_last_message_id";

    public static final String PushEnabled = "push_enabled";

    public static final String BlogLastSyncTime = "blog_last_sync_time";

    public static final String PodcastLastSyncTime = "podcast_last_sync_time";

    public static final String GetPurchaseLastSyncTime = "get_purchase_last_sync_time";

    public static final String GetItemsLastSyncTime = "get_items_last_sync_time";

    public static final String BlogCommentsLastSyncTime = "blog_comments_last_sync_time";

    /* app name */
    private String name = "valdador";

    /* private mode */
    private int mode = Context.MODE_PRIVATE;

    private SharedPreferences _preferences;
    private SharedPreferences.Editor _editor;
    private Context _context;

    public Preferences(Context context) {
        this._context = context;
        this._preferences = _context.getSharedPreferences(name, mode);
        // One editor is created here and reused by every set call.
        this._editor = _preferences.edit();
    }

    public Preferences set(String key, String value) {
        _editor.putString(key, value);
        // commit writes synchronously before returning; its boolean result is ignored.
        _editor.commit();
        return this;
    }

    public String get(String key) {
        // Only strings are stored, so coordinates, ids or sync times must be saved and read back
        // as text.
        return _preferences.getString(key, null);
    }
}
