/*
 * Lists one page of bookings, current or reservations according to its pager position, and loads
 * more in pages of limit books when scrolled to the end. getListBook asks BookDB for a page. When
 * BookDB returns null, it sends a "gListBooking" socket request, and the reply is parsed, stored
 * in BookDB and shown. Books reach the list on the UI thread under mLock, through MyBookAdapter
 * wrapped in a SelectionAdapter. skip and isProgressLoad track the page being loaded.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.InjectView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.selection.SectionListView;
import com.mivitra.taxi.client.core.selection.SelectionAdapter;
import com.mivitra.taxi.client.core.util.ServiceUtil;
import com.mivitra.taxi.library.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyBookFragment extends PsgFragment implements AbsListView.OnScrollListener {
    public final static String BOOK = "book";
    final int limit = 20;

    @InjectView(R.id.lvMyBook)
    SectionListView mListViewBook;
    /**
     * True while a further page is loading. onScroll sets it, and refreshAdapter and
     * onRequestNetworkError clear it.
     */
    private boolean isProgressLoad;
    private int mCurrentPosition;
    private MyBookAdapter mBookAdapter;
    private SelectionAdapter mSelectionAdapter;
    private final Object mLock = new Object();
    /**
     * All books loaded so far. When it is empty, onPageChange, updateView and refreshAdapter treat
     * the page as never loaded.
     */
    private List<Book> mBooks = new ArrayList<>();
    /**
     * Offset of the page last requested. It is always a multiple of limit.
     */
    private int skip = 0;

    @Override
    protected int getLayoutResource() {
        return R.layout.mybook_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAdapter();

        mCurrentPosition = getArguments().getInt("MyBookFragment");
        int mSelectedPosition = getArguments().getInt("mSelectedPosition");
        // Only the page selected when the pager was built loads now; the others wait for
        // onPageChange.
        if (mCurrentPosition == mSelectedPosition) {
            getListBook(mCurrentPosition);
        }

    }

    @Override
    public void onSocketResponse(String url, Object data) {
        if (url.equals("gListBooking")) {
            updateView(data);
        }
    }

    @Override
    public void onRequestNetworkError() {
        super.onRequestNetworkError();
        // Cleared, and the failed page's skip undone, so a later scroll can request the page again.
        if (isProgressLoad) {
            skip -= limit;
        }
        isProgressLoad = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        int lastItem = firstVisibleItem + visibleItemCount;  //get last item
        if (lastItem == totalItemCount) // check if last while scrolling
        {
            // Another page is requested only when no load is running and the loaded books fill
            // every page so far. For example, with skip 0 and 20 books, skip becomes 20 and a load
            // starts. With 15 books, the last page was short and nothing more is fetched.
            if (!isProgressLoad && mBooks.size() == (skip+limit)) {
                skip +=limit;
                isProgressLoad = true;
                getListBook(mCurrentPosition);
            }
        }
        if (mSelectionAdapter != null) {
            mSelectionAdapter.makeSectionInvisibleIfFirstInList(firstVisibleItem);
        }
    }

    private void initAdapter() {

        mBookAdapter = new MyBookAdapter(getActivity());
        mSelectionAdapter = new SelectionAdapter(getActivity().getLayoutInflater(), mBookAdapter);
        mSelectionAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnItemClick(position);
            }
        });
        mListViewBook.setOnScrollListener(this);
        // The list's clicks go to the SelectionAdapter, which calls the listener set above.
        mListViewBook.setOnItemClickListener(mSelectionAdapter);
        mListViewBook.setAdapter(mSelectionAdapter);
        mSelectionAdapter.notifyDataSetChanged();
    }

    public synchronized void updateView(final List<Book> books) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    refreshAdapter(books);
                }
            }
        });
    }

    public synchronized void updateView(final Book book) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    mBookAdapter.updateBook(book);
                    if (mBooks.isEmpty()) {
                        // Does the same adapter swap that refreshAdapter does for a first page,
                        // for as long as no page has been loaded.
                        mSelectionAdapter = new SelectionAdapter(getActivity().getLayoutInflater(), mBookAdapter);
                        mListViewBook.setAdapter(mSelectionAdapter);
                    }
                    mSelectionAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    public void onPageChange(int position){
        // Loads only when this page holds no books, so returning to a filled tab does not reload
        // it.
        if (mBooks.isEmpty()) {
            mBookAdapter.clear();
            mSelectionAdapter.notifyDataSetChanged();
            getListBook(position);
        }
    }
    private void refreshAdapter(List<Book> books) {
        if (this.mBooks.isEmpty()) {
            // A first page replaces mBooks with a copy and gets a new SelectionAdapter. Later
            // pages are appended to both lists.
            this.mBooks = new ArrayList<>(books);
            mBookAdapter.addAll(this.mBooks);
            mSelectionAdapter = new SelectionAdapter(getActivity().getLayoutInflater(), mBookAdapter);
            mListViewBook.setAdapter(mSelectionAdapter);
        }else{
            // append only the newly loaded page
            this.mBooks.addAll(books);
            mBookAdapter.addAll(books);
        }
        mSelectionAdapter.notifyDataSetChanged();
        // Clearing the flag here lets onScroll request the next page.
        isProgressLoad = false;
    }

    private void OnItemClick(int position) {
        Book item = mBookAdapter.getItem(position);
        Intent intent  = new Intent(getActivity(), MyBookDetailActivity.class);
        intent.putExtra("book", item.getBookId());
        // Started through the activity with request code 102, so the result goes to the activity's
        // onActivityResult, not to this fragment.
        getActivity().startActivityForResult(intent, 102);
    }

    private void getListBook(int position) {
        // BookDB is asked first with the same skip and limit. A null result sends the request to
        // the server instead.
        List<Book> books = BookDB.getInstance(getActivity()).getListBooking(skip, limit, isReservation(position));
        if (books != null) {
            updateView(books);
        } else {
            getListBook(limit, skip, isReservation(position));
        }
    }

    /**
     * This takes limit before skip, the reverse of the BookDB call above.
     */
    private void getListBook(int limit, int skip, boolean reservation) {
        try {
            JSONObject obj = ServiceUtil.getJSONGetListBook(limit, skip, reservation);
            RequestEvent event = new RequestEvent(obj, "gListBooking", this);
            callSocket(event);
        } catch (NullPointerException ne) {
            Log.e("getListBook", "NullPointerException : " + ne.getMessage());
        }
    }

    private void updateView(Object data) {
        // Gson parses each element of the JSON list with Book.BookingTypeAdapter. The books are
        // saved to BookDB before they are shown.
        Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create();
        List<Book> books = gson.fromJson(data.toString(), new TypeToken<List<Book>>() {}.getType());
        BookDB.getInstance(getActivity()).addListBooking(books);
        updateView(books);
    }

    private boolean isReservation(int mPosition) {
        // Page 1 is the reservation list and page 0 holds the current bookings.
        return mPosition == 1;
    }

}
