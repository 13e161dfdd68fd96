/*
 * Stand-in for a folder picker library (skeleton; the podcast issue completes it).
 */
package com.lamerman;

import android.app.Activity;

public class BrowseDialog extends Activity {
}
