/*
 * Shows the chat with one booking's driver. The booking id comes from the saved state or the
 * launching intent. The booking is loaded from BookDB, and its stored messages fill a
 * MessageAdapter. A sent message is added to the list and to BookDB before a "chat" socket request
 * goes out. Bus Message events then update a sent item's status or append an incoming one.
 * onCreate must set mBook first, since every later handler reads it.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.Message;
import com.mivitra.taxi.client.core.util.DateUtil;
import com.mivitra.taxi.client.core.util.ServiceUtil;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

import org.json.JSONObject;

public class MessagesActivity extends PsgActivity {

    @InjectView(R.id.lvMessage)
    ListView mListViewMessage;

    @InjectView(R.id.edtContentMessage)
    EditText edtContentMessage;

    @InjectView(R.id.btnSendMessage)
    ImageButton btnSendMessage;

    @Inject
    NotificationManager nm;

    @Inject
    ActionBar mActionBar;

    private MessageAdapter adapter;
    /**
     * The booking whose messages are shown. It is set once in onCreate and read by every handler
     * and by onSaveInstanceState.
     */
    private Book mBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startServiceNotRunning();
        super.onCreate(savedInstanceState);
        // A restored instance reads the id it saved under "book" in onSaveInstanceState, and a
        // fresh start reads the same key from the intent extras.
        String bookId = null;
        if (savedInstanceState != null) {
            Log.d(TAG, "savedInstanceState != null");
            bookId = savedInstanceState.getString("book");
        } else {
            bookId = getIntent().getStringExtra("book");
        }
        Log.d(TAG, "bookId : "+bookId);

        // The booking is loaded before initAdapter, which needs its id to fetch the stored
        // messages, and before the title, which uses the driver's first name.
        mBook = BookDB.getInstance(this).getBooking(bookId);
        initAdapter();
        mActionBar.setTitle(mBook.getDriverFirstName());
        // Clears the notification posted under the "direct_tag" tag with this booking id, read as
        // an int, so the id must be numeric text.
        nm.cancel("direct_tag",Integer.parseInt(mBook.getBookId()));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.messages_activity;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * If the stored messages are null, the list is left empty. Any exception is printed rather
     * than stopping onCreate.
     */
    private void initAdapter() {
        try {
            adapter = new MessageAdapter(this);

            ArrayList<Message> messages = BookDB.getInstance(this).getMessages(mBook.getBookId());
            if (messages != null) {
                adapter.addAll(messages);
            }

            mListViewMessage.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key that onCreate reads back when the activity is recreated.
        outState.putString("book", mBook.getBookId());
        super.onSaveInstanceState(outState);
    }

    /**
     * Bus callback. For a sent message, only the status of an item already in the list is updated,
     * matched with getPosition (equals). A sent message not in the list is ignored. A received
     * message is appended when it belongs to this booking.
     */
    @Subscribe
    public void updateMessage(Message message) {
        Log.d(TAG, "updateMessage: " + message.getId() + "  - size:" + adapter.getCount());

        // Outgoing messages are already in the list from onSendClick, so only their status
        // changes. An incoming message is added only if its booking id matches, since it can
        // belong to another booking.
        if (message.isSender()) {
            if (adapter.getPosition(message) != -1) {
                adapter.getItem(adapter.getPosition(message)).setStatus(message.getStatus());
            }
        } else if (mBook.getBookId().equals(message.getBookId())) {
            adapter.add(message);
        }

        adapter.notifyDataSetChanged();
    }

    @OnTextChanged(R.id.edtContentMessage)
    void onTextChanged(CharSequence s) {
        boolean isEmpty = TextUtils.isEmpty(s);
        btnSendMessage.setImageResource(isEmpty ? R.drawable.ic_action_un_send : R.drawable.ic_action_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean result = true;
        switch (itemId) {
            case android.R.id.home:
                // When this activity was not started for a result, the main screen is started
                // before finishing, so that navigating up leads somewhere.
                if (getCallingActivity() == null) {
                    startActivity(QUpMainActivity.class);
                }
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @OnClick(R.id.btnSendMessage)
    synchronized void onSendClick() {
        String message = edtContentMessage.getText().toString();
        if (!TextUtils.isEmpty(message)) {
            String timeServer = DateUtil.formatDatePickUpTime(new Date());
            timeServer = DateUtil.formatDate(timeServer);
            // The id joins the booking id and the current milliseconds; for example, booking 57 at
            // millis 1000 gives "chat-57-1000". The same id goes into the socket request, so later
            // status updates can refer to this list item.
            String mMsId = "chat-" + mBook.getBookId() + "-" + System.currentTimeMillis();
            Message mes = new Message(mMsId, true, message, timeServer, 2);
            adapter.add(mes);
            adapter.notifyDataSetChanged();
            Log.d(TAG, "onSendClick: " + mes.getId());

            // add to message db
            BookDB.getInstance(this).addMessageSend(mes, mBook.getBookId());

            JSONObject obj = ServiceUtil.getJSONSendMessage(mBook.getFleetId(), mBook.getBookId(), mBook.getDriverPhone(), message, mMsId);
            RequestEvent event = new RequestEvent(obj, "chat", this);
            event.setMode(1);
            callSocket(event);

            // The box is cleared only after sending. Clearing also fires onTextChanged, which
            // resets the send icon.
            edtContentMessage.getText().clear();
        }
    }

    /**
     * Sends a message that is already listed again, with its original id and text. Unlike
     * onSendClick, it adds nothing to the list or BookDB, and failures are only printed.
     */
    public void reSendMessage(Message mess) {
        try {
            JSONObject obj = ServiceUtil.getJSONSendMessage(mBook.getFleetId(), mBook.getBookId(), mBook.getDriverPhone(), mess.getMessage(), mess.getId());
            RequestEvent event = new RequestEvent(obj, "chat", this);
            event.setMode(1);
            callSocket(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSocketResponse(String url, Object data) {
        super.onSocketResponse(url, data);
    }

}
