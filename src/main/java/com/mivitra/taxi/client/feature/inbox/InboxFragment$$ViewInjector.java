/*
 * Binds InboxFragment's list view to its field and sends each item click to onInboxClick with the
 * tapped position. reset clears the field so the fragment no longer holds the view.
 */
package com.mivitra.taxi.client.feature.inbox;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class InboxFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InboxFragment target, Object source) {
    View view;
    // findRequiredView fails when lvInbox is missing from the layout, and its message names the
    // field and the method.
    view = finder.findRequiredView(source, R.id.lvInbox, "field 'mListViewInbox' and method 'onInboxClick'");
    target.mListViewInbox = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onInboxClick(p2);
        }
      });
  }

  public static void reset(InboxFragment target) {
    target.mListViewInbox = null;
  }
}
