/*
 * Checks VoteActivity for home's vote row and for vote 2 opened by its id. It covers the options
 * shown, the submitVoteDetail.vxml request a vote sends and the shares shown afterward. It also
 * covers a vote refused for having no choice and one that fails with the server down. Each test
 * counts submits before acting and reads the new request at that index.
 */
package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import solnorix.reader.R;
import viva.reader.AppHost;

@RunWith(RobolectricTestRunner.class)
public class VoteActivityTest {

	/** Home's vote row (推荐, block 互动), opened. */
	private static Activity vote() throws Exception {
		Activity home = AppHost.home();
		AppHost.tapRow((ListView) home.findViewById(R.id.topic_info_refresh_list), "你最想去哪里过年");
		Activity vote = AppHost.next(10000);
		AppHost.run(2000);
		return vote;
	}

	private static void pick(Activity vote, int position) {
		ListView options = (ListView) vote.findViewById(R.id.listview_vote);
		// The row view is taken by child index, which matches the position only while the list is
		// unscrolled; the id passed is 0.
		options.performItemClick(options.getChildAt(position), position, 0);
	}

	private static List<String> submits() {
		List<String> submits = new ArrayList<String>();
		// Keeps every submit request in send order, so the element at the count taken before a
		// vote is that vote's request.
		for (String request : AppHost.server.requests())
			if (request.contains("submitVoteDetail.vxml"))
				submits.add(request);
		return submits;
	}

	@Test
	public void aVoteShowsItsOptionsAndAfterVotingTheServersShares() throws Exception {
		Activity vote = vote();
		assertEquals(VoteActivity.class, vote.getClass());
		List<String> texts = AppHost.texts(vote);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("你最想去哪里过年", "海边", "雪山", "古城", "家里")));
		int before = submits().size();
		pick(vote, 1);
		vote.findViewById(R.id.vote).performClick();
		AppHost.run(2000);
		assertEquals(before + 1, submits().size());
		String sent = submits().get(before);
		// Picking the second row of vote 1 sends option=12; the uid between the two parts is not
		// fixed.
		assertTrue(sent, sent.contains("submitVoteDetail.vxml?vid=1&uid=") && sent.contains("&option=12&"));
		texts = AppHost.texts(vote);
		// After voting, the last text is the total line 共有N人投票, and each option's text is followed
		// by its share ending in %.
		assertTrue(texts.toString(), texts.get(texts.size() - 1).matches("共有\\d+人投票"));
		assertTrue(texts.toString(), texts.contains("雪山") && texts.get(texts.indexOf("雪山") + 1).endsWith("%"));
		assertFalse(vote.findViewById(R.id.vote).isShown());
	}

	@Test
	public void noChoiceIsRefusedALaterPickReplacesTheFirstAndAFailedVoteSaysSo() throws Exception {
		Activity vote = vote();
		int before = submits().size();
		vote.findViewById(R.id.vote).performClick();
		assertEquals(vote.getString(R.string.no_vote_choice), ShadowToast.getTextOfLatestToast());
		// With no choice, nothing may be sent: the submit count is unchanged.
		assertEquals(before, submits().size());

		pick(vote, 0);
		// The second pick replaces the first, so the third row's option=13 is sent.
		pick(vote, 2);
		AppHost.server.down = true;
		try {
			vote.findViewById(R.id.vote).performClick();
			AppHost.run(2000);
		} finally {
			AppHost.server.down = false;
		}
		assertEquals(vote.getString(R.string.vote_net_fail), ShadowToast.getTextOfLatestToast());
		String sent = submits().get(before);
		assertTrue(sent, sent.contains("&option=13&"));
		// After a failed vote the button stays so the reader can try again.
		assertTrue(vote.findViewById(R.id.vote).isShown());
	}

	@Test
	public void aSingleChoiceVoteThatNeedsOnePickSendsThePickedOption() throws Exception {
		Activity home = AppHost.home();
		// Vote 2 must have exactly one pick; a vote link starts the vote screen with its id as "vid".
		home.startActivity(new Intent(home, VoteActivity.class).putExtra("vid", "2"));
		Activity vote = AppHost.next(10000);
		AppHost.run(2000);
		assertTrue(AppHost.texts(vote).toString(), AppHost.texts(vote).containsAll(Arrays.asList("你最常读哪一类", "旅行", "美食")));
		int before = submits().size();
		pick(vote, 1);
		vote.findViewById(R.id.vote).performClick();
		AppHost.run(2000);
		// The latest toast is the assertion message, so a missing request shows what the screen
		// reported.
		assertEquals(ShadowToast.getTextOfLatestToast(), before + 1, submits().size());
		String sent = submits().get(before);
		assertTrue(sent, sent.contains("submitVoteDetail.vxml?vid=2&uid=") && sent.contains("&option=22&"));
		assertFalse(vote.findViewById(R.id.vote).isShown());
	}
}
