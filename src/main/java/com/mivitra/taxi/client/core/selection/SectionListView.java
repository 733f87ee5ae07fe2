package com.mivitra.taxi.client.core.selection;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws the SelectionAdapter's transparent section view pinned over its top edge.
 * The owner's scroll listener fills that view through makeSectionInvisibleIfFirstInList.
 */
public class SectionListView extends ListView {

    private View mPinnedSectionView;

    public SectionListView(Context context) {
        super(context);
    }

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Every new SelectionAdapter brings its own section view, so the pinned view follows the
     * adapter.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        mPinnedSectionView = adapter instanceof SelectionAdapter ?
                ((SelectionAdapter) adapter).getTransparentSectionView() : null;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn only while the list shows rows; an empty list shows no header.
        if (mPinnedSectionView != null && getChildCount() > 0) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            mPinnedSectionView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mPinnedSectionView.layout(0, 0, width, mPinnedSectionView.getMeasuredHeight());
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            mPinnedSectionView.draw(canvas);
            canvas.restore();
        }
    }
}
