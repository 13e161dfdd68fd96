/*
 * Robolectric scenario for the blog screens, built on ScreenTest helpers. It loads the fake server
 * with one blog and three comments and checks the empty screens before a sync and the filled ones
 * after. It then checks the comment order and date format, and finally that one comment disappears
 * after a later sync.
 */
package com.valdador;

import static com.valdador.host.HostApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valdador.Blog.BlogActivity;
import com.valdador.Blog.BlogCommentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BlogTest extends ScreenTest {

	private static String comment(String id, String blog, String text, String date) {
		return "<Comment><Id>" + id + "</Id><BlogId>" + blog + "</BlogId><CommentText>" + text
				+ "</CommentText><PostedDate>" + date + "</PostedDate></Comment>";
	}

	@Test
	public void theBlogEntryOpensItsCommentsNewestFirstAndADeletedCommentGoesAtTheNextSync() {
		// Comments 1 and 2 belong to blog 7; comment 3 names blog 8 and must stay out of the list
		// checked below.
		server().apply("<c><Blog><BlogId>7</BlogId><BlogTitle>Back in the studio</BlogTitle><BlogText>Twelve new songs, it's done."
				+ "</BlogText><CreationDate>2030-01-05 10:00:00</CreationDate></Blog>"
				+ comment("1", "7", "Can't wait!", "2030-01-05 12:15:00") + comment("2", "7", "Any acoustic ones?", "2030-01-06 21:40:00")
				+ comment("3", "8", "Another blog's comment", "2030-01-07 10:00:00") + "</c>");
		Activity blog = Robolectric.buildActivity(BlogActivity.class).setup().get();
		assertTrue(shows(blog.getWindow().getDecorView(), _app.getString(R.string.no_blog_text)));
		assertEquals(View.GONE, blog.findViewById(R.id.scroll).getVisibility());

		synced();
		reload();
		assertEquals("Back in the studio", text(blog.getWindow().getDecorView(), R.id.blog_title));
		assertEquals("Twelve new songs, it's done.", text(blog.getWindow().getDecorView(), R.id.blog_text));
		click(blog.findViewById(R.id.comment));
		Intent open = shadowOf(blog).getNextStartedActivity();
		assertEquals(BlogCommentActivity.class.getName(), open.getComponent().getClassName());

		// The intent the blog screen started is passed on, so the comments screen gets whatever
		// the blog screen put into it.
		ActivityController<BlogCommentActivity> screen = Robolectric.buildActivity(BlogCommentActivity.class, open).setup();
		Activity comments = screen.get();
		assertTrue(shows(comments.getWindow().getDecorView(), _app.getString(R.string.no_blog_comment_text)));
		synced();
		reload();
		ListView list = comments.findViewById(R.id.comment_list);
		// Two rows are expected: blog 8's comment is left out, and the newer PostedDate of comment
		// 2 puts it first.
		assertEquals(2, list.getCount());
		assertEquals("Any acoustic ones?", text(row(list, 0), R.id.text));
		// The expected text is the PostedDate rewritten as a three-letter month, a hyphen, the
		// day, a comma and the year, with the time unchanged.
		assertEquals("Jan-06, 2030 21:40:00", text(row(list, 0), R.id.posted_date));
		assertEquals("Can't wait!", text(row(list, 1), R.id.text));

		// A Comment carrying deleted="1" and only its Id marks comment 2 as removed.
		server().apply("<c><Comment deleted=\"1\"><Id>2</Id></Comment></c>");
		screen.pause().resume();
		synced();
		reload();
		list = comments.findViewById(R.id.comment_list);
		assertEquals(1, list.getCount());
		assertEquals("Can't wait!", text(row(list, 0), R.id.text));
	}
}
