/*
 * Shows the passenger's messages in a list and fetches them a page at a time over the socket.
 * getListInbox sends the current window, and onSocketResponse moves to the UI thread and appends
 * the parsed page. onScroll asks for the next window only when the last row is visible, no load is
 * pending and the received count shows that every earlier page was full. Opening a message marks
 * it read, both locally and on the server, and shows it in a dialog whose delete button sends a
 * delete request. The answer to that request removes the matching row by id.
 */
package com.mivitra.taxi.client.feature.inbox;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.RVSSettingDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtil;
import com.mivitra.taxi.client.feature.inbox.event.InboxEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The passenger's inbox, loaded in pages of limit (20). Opening a message marks it read; it can be
 * deleted from there. A "NewInbox" argument (from a notification) is opened at once.
 */
public class InboxFragment extends PsgFragment implements AbsListView.OnScrollListener {
    /**
     * Page size, which is also the step by which start advances.
     */
    final int limit = 20;

    @InjectView(R.id.lvInbox) ListView mListViewInbox;

    private InboxAdapter mInboxAdapter;
    /**
     * True while a next-page request is pending, so the many onScroll calls at the same bottom
     * position send only one request; the first load does not set it.
     */
    private boolean isProgressLoad;
    /**
     * Offset of the page being requested, moving 0, 20, 40 as pages are fetched.
     */
    private int start = 0;
    /**
     * Messages the server has sent so far; a short page means there is no next one.
     */
    private int mReceived = 0;
    /**
     * The message whose delete request is waiting for its answer.
     */
    private Inbox mDeleteInbox;

    @Override
    protected int getLayoutResource() {
        return R.layout.inbox_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.menu_inbox);

        mInboxAdapter = new InboxAdapter(getActivity());
        mListViewInbox.setAdapter(mInboxAdapter);
        mListViewInbox.setOnScrollListener(this);

        // The fragment needs an arguments bundle, but the NewInbox entry in it is optional.
        Inbox newInbox = (Inbox) getArguments().getSerializable("NewInbox");
        if (newInbox != null) {
            openInbox(newInbox);
        }
        getListInbox();
    }

    @OnItemClick(R.id.lvInbox)
    void onInboxClick(int position) {
        openInbox(mInboxAdapter.getItem(position));
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The next page loads when the last row shows and every earlier page was full.
        if (firstVisibleItem + visibleItemCount == totalItemCount
                && !isProgressLoad && mReceived == start + limit) {
            // With start 20 and 40 messages received, start + limit is 40, so start moves to 40.
            // If that page brings only 15 messages, mReceived becomes 55, which never again equals
            // start + limit, and paging stops.
            start += limit;
            isProgressLoad = true;
            getListInbox();
        }
    }

    private void getListInbox() {
        UserInfoDB userInfoDB = UserInfoDB.getInstance(getActivity());
        // The first argument is start + limit and the third is start, so the second page sends 40
        // and 20.
        JSONObject obj = ServiceUtil.getJSONGetListInbox(start + limit, userInfoDB.getFleetId(), start, userInfoDB.getUserId());
        callSocket(new RequestEvent(obj, "getListInbox", this));
    }

    private void openInbox(final Inbox inbox) {
        if (!inbox.isRead()) {
            inbox.setRead(true);
            // Redraws the list at once so the title loses its bold before the server answers.
            mInboxAdapter.notifyDataSetChanged();
            JSONObject obj = ServiceUtil.getJSONReadInbox(inbox.getId(), UserInfoDB.getInstance(getActivity()).getUserId());
            callSocket(new RequestEvent(obj, "readInbox", this));
            // one unread message less on the drawer's inbox row
            RVSSettingDB.getInstance(getActivity()).updateInboxNumber(false);
            // Tells subscribers that the unread count in RVSSettingDB has changed.
            mBus.post(new InboxEvent());
        }
        // The dialog also opens for messages that were already read; only the read bookkeeping
        // above is skipped for them.
        Messages.getBuilder(getActivity())
                .setTitle(inbox.getTitle())
                .setMessage(inbox.getContent())
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteInbox(inbox);
                    }
                })
                .show();
    }

    private void deleteInbox(Inbox inbox) {
        // Only one pending delete is remembered, so a second delete sent before the first answer
        // replaces it.
        mDeleteInbox = inbox;
        ArrayList<String> listID = new ArrayList<>();
        listID.add(inbox.getId());
        Messages.showProgress(getActivity());
        // The request carries a list of ids, which here holds exactly one.
        callSocket(new RequestEvent(ServiceUtil.getJSONDeleteInbox(listID), "deleteListInbox", this));
    }

    @Override
    public void onSocketResponse(final String action, final Object data) {
        // Called on the socket thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Adapter and view changes have to happen on the UI thread, so the response is
                // dispatched inside this Runnable.
                switch (action) {
                    case "getListInbox":
                        onListInboxResponse(data);
                        break;
                    case "deleteListInbox":
                        // The delete reply is cast to JSONObject, while the list reply is read
                        // only through toString.
                        onDeleteInboxResponse((JSONObject) data);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onRequestNetworkError() {
        super.onRequestNetworkError();
        // Closes the progress dialog that a pending delete may have shown.
        Messages.closeMessage();
        // Cleared so a later scroll can request the page again.
        isProgressLoad = false;
    }

    private void onListInboxResponse(Object data) {
        // The reply is the page's array of messages.
        List<Inbox> inboxes = new Gson().fromJson(data.toString(), new TypeToken<List<Inbox>>() {}.getType());
        mInboxAdapter.addAll(inboxes);
        // Counts the messages that actually came back rather than the number asked for, which is
        // how onScroll detects a short page.
        mReceived += inboxes.size();
        isProgressLoad = false;
    }

    private void onDeleteInboxResponse(JSONObject result) {
        Messages.closeMessage();
        try {
            // Putting the literal first avoids a null check, and getString throws JSONException
            // when returnCode is missing; that exception is caught below.
            if ("200".equals(result.getString("returnCode")) && mDeleteInbox != null) {
                // The adapter may hold a different instance of the opened message (NewInbox).
                for (int i = 0; i < mInboxAdapter.getCount(); i++) {
                    if (mInboxAdapter.getItem(i).getId().equals(mDeleteInbox.getId())) {
                        // Stops at the first row with a matching id, so at most one row is
                        // removed.
                        mInboxAdapter.remove(mInboxAdapter.getItem(i));
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared after every reply, whether it succeeded or not, so a later reply cannot remove
        // the same message again.
        mDeleteInbox = null;
    }
}
