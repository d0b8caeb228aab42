/*
 * Lists one conversation from RecentMessagesDbAdapter and sends new messages through
 * ChatController. The cursor is loaded on every resume and again when ChatController reports an
 * unread message from this user. Each load marks the conversation read. Between onResume and
 * onPause the screen is registered as a listener and as the active remote id, and onPause clears
 * both.
 */
package com.jalreto.mcclient.gui.presence;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jalreto.mcclient.chat.ChatController;
import com.jalreto.mcclient.chat.ChatListener;
import com.jalreto.mcclient.chat.RecentMessagesDbAdapter;
import com.jalreto.mcclient.service.SipService;
import com.nordemex.nfonclient.gui.R;

/**
 * The conversation with one user, opened with the user's address as extra argument_user_id: the
 * messages sent and received, oldest first, and a field to send a new one. While it is shown, its
 * messages count as read and raise no new-message notification.
 */
public final class ConversationActivity extends ListActivity implements ChatListener, View.OnClickListener {

	/** Extra with the address of the user the conversation is with. */
	public static final String ARGUMENT_USER_ID = "argument_user_id";

	private String userId;

	private EditText messageText;

	private SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		userId = getIntent().getStringExtra(ARGUMENT_USER_ID);
		setTitle(userId);
		messageText = (EditText) findViewById(R.id.conversationText);
		findViewById(R.id.conversationSend).setOnClickListener(this);
		// Built without a cursor; showMessages supplies one on each resume. The first line of a
		// row shows the content, and the second shows who wrote it and when.
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
				new String[] { RecentMessagesDbAdapter.COLUMN_CONTENT, RecentMessagesDbAdapter.COLUMN_INCOMING },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(final View view, final Cursor cursor, final int column) {
				// Only the incoming column is bound here; the content column falls back to the
				// adapter's plain text binding.
				if (!RecentMessagesDbAdapter.COLUMN_INCOMING.equals(cursor.getColumnName(column))) {
					return false;
				}
				// The second line reads the sender, two spaces and the time in the device's time
				// format. A value of 1 in the incoming column names the user; any other value
				// gives the own label.
				final long time = cursor.getLong(cursor.getColumnIndex(RecentMessagesDbAdapter.COLUMN_TIME));
				((TextView) view).setText((cursor.getInt(column) == 1 ? userId : getString(R.string.chat_me)) + "  "
						+ DateFormat.getTimeFormat(ConversationActivity.this).format(time));
				return true;
			}
		});
		setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ChatController.addListener(this);
		ChatController.setActiveRemoteId(userId);
		showMessages();
	}

	@Override
	protected void onPause() {
		ChatController.removeListener(this);
		ChatController.setActiveRemoteId("");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// changeCursor closes the cursor shown last.
		adapter.changeCursor(null);
		super.onDestroy();
	}

	/** Sends the text typed, if any. */
	@Override
	public void onClick(final View view) {
		// Blank or whitespace-only text sends nothing and leaves the field as it is; sent text is
		// trimmed.
		final String text = messageText.getText().toString().trim();
		if (text.length() > 0) {
			ChatController.sendMessage(text, userId);
			messageText.setText("");
		}
	}

	@Override
	public void onUnreadFrom(final String remoteId) {
		// The id is compared without regard to case; messages from other users are ignored.
		if (remoteId != null && remoteId.equalsIgnoreCase(userId)) {
			// Posted to the UI thread, since the adapter must be changed there whatever thread
			// reports.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showMessages();
				}
			});
		}
	}

	@Override
	public void onUnreadCountChanged(final int numUnread) {
	}

	/** Shows the stored messages of the conversation and marks them read. */
	private void showMessages() {
		adapter.changeCursor(RecentMessagesDbAdapter.getInstance(getApplicationContext()).getMessagesForUser(userId));
		final SipService service = SipService.getInstance();
		// Marking as read is skipped while the service or its chat controller is absent; the
		// messages are still shown.
		if (service != null && service.chatController != null) {
			service.chatController.markAsRead(userId);
		}
	}
}
