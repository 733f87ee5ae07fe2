/*
 * Renders Book rows showing id, pick-up time, pick-up address and status. It applies single or
 * batch updates, where a book's update status decides whether it moves to the top, is replaced in
 * place or is dropped.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.util.DateUtil;

import java.util.List;

public class MyBookAdapter  extends ArrayAdapter<Book> {

    private Context mContext;

    public MyBookAdapter(Context context) {
        super(context, 0);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View row = convertView;
        if(row == null)
        {
            holder = new ViewHolder();
            // The context is cast to Activity to get its inflater, so the adapter must be built
            // with an Activity.
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            row = inflater.inflate(R.layout.mybook_item, parent, false);
            holder.mTimeBook = (TextView) row.findViewById(R.id.tvTimeBook);
            holder.mPickUpLocation = (TextView) row.findViewById(R.id.tvPickUp);
            holder.mBookId = (TextView) row.findViewById(R.id.bookId);
            holder.mStatus = (TextView) row.findViewById(R.id.tvStatusBook);

            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        Book book = getItem(position);
        holder.mBookId.setText(book.getBookId());
        holder.mTimeBook.setText(DateUtil.formatDateGetTime(book.getPickUpTime()));
        holder.mPickUpLocation.setText(book.getPickup().getAddress());
        holder.mStatus.setText(book.getStatusString());
        return row;
    }

    private class ViewHolder
    {
        private TextView mBookId;
        private TextView mTimeBook;
        private TextView mPickUpLocation;
        private TextView mStatus;
    }

    public void updateBook(Book book) {
        // The position is found through Book.equals before remove drops the old entry. A
        // REMOVE_ADD book is inserted at index 0 only if it was absent. Any other status except
        // REMOVE puts the book back at its old index; for example, one found at 3 returns to 3. A
        // REMOVE book, or an absent book without REMOVE_ADD, stays out.
        int mPosition = getPosition(book);
        remove(book);
        // add to top
        if (book.getUpdateStatus() == Book.REMOVE_ADD) {
            if (mPosition == -1) {
                insert(book, 0);
            }
        } else if (book.getUpdateStatus() != Book.REMOVE) { // update item in list
            if (mPosition > -1) {
                insert(book,mPosition);
            }
        }
    }

    public void updateBook(List<Book> lstBook) {
        for (Book book : lstBook) {
            // Only a book already in the adapter whose status differs from the shown copy is
            // passed to updateBook. Unchanged or unknown books are ignored.
            for (int i = 0; i < getCount(); i++) {
                Book adBook = getItem(i);
                if (book.equals(adBook)&&book.getStatus()!=adBook.getStatus()) {
                    updateBook(book);
                }
            }
        }
    }
}
