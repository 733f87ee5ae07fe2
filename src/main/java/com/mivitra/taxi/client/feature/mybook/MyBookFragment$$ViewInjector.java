/*
 * Binds MyBookFragment's book list view by id and fails with the field name if it is missing.
 * reset clears the field.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.view.View;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.selection.SectionListView;

public class MyBookFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.mivitra.taxi.client.feature.mybook.MyBookFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.lvMyBook, "field 'mListViewBook'");
        target.mListViewBook = (SectionListView) view;
    }

    public static void reset(com.mivitra.taxi.client.feature.mybook.MyBookFragment target) {
        target.mListViewBook = null;
    }
}
