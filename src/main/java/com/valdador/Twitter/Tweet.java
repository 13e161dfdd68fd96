/*
 * Holds one tweet's date and text, and TimeLineAction overwrites both defaults.
 */
package com.valdador.Twitter;

public class Tweet {
	public String CreatedAt = "created_at";
	public String Text = "text";
}
