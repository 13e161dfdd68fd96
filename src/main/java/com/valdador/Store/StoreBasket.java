package com.valdador.Store;

import android.app.Activity;

/**
 * The basket screen (skeleton; the store issue completes it).
 */
public class StoreBasket extends Activity {
}
