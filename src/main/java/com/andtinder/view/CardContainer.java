/*
 * Shows the adapter's cards as stacked, centred children and turns touches into drags, flings and
 * taps on the top card. Whenever the adapter's data changes, mObserver calls refresh, which
 * rebuilds every child from scratch. dismiss pops the top card from a CardStackAdapter; that pop
 * notifies the observer, so the stack is rebuilt before the card's like or dislike listener runs.
 * mDownX and mDownY carry the touch-down point from onDown to onScroll.
 */
package com.andtinder.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.andtinder.model.CardModel;
import com.andtinder.model.Orientations.Orientation;

/**
 * A stack of cards from a {@link CardStackAdapter}, the adapter's last card on top. The top card
 * follows a drag; a fling or a drag past a third of the width to the right likes it, to the left
 * dislikes it. Either way it leaves the stack and its OnCardDimissedListener is told.
 */
public class CardContainer extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private Orientation mOrientation = Orientation.Ordered;
    private final GestureDetector mGestureDetector;
    /**
     * Where the finger went down; onScroll measures the drag from here.
     */
    private float mDownX, mDownY;

    /**
     * Every adapter change, including the pop in dismiss, comes through here.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    public CardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mDownX = e.getX();
                mDownY = e.getY();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The offset is the total travel since touch-down, not the step distanceX.
                // Example: down at x=100 and now at x=160 gives a translation of 60.
                getTopCard().setTranslationX(e2.getX() - mDownX);
                getTopCard().setTranslationY(e2.getY() - mDownY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mostly sideways fling dismisses the card. Returning false leaves the
                // release to the one-third check in onTouchEvent. Example: velocityX 800 and
                // velocityY 1200 do not dismiss here.
                if (Math.abs(velocityX) <= Math.abs(velocityY))
                    return false;
                // A positive velocityX is a rightward fling, which counts as a like.
                dismiss(velocityX > 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap anywhere acts on the adapter's last item, which is the top card. The items
                // must be CardModel instances for this cast.
                CardModel top = (CardModel) mAdapter.getItem(mAdapter.getCount() - 1);
                if (top.getOnClickListener() != null)
                    top.getOnClickListener().OnClickListener();
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so that its changes no longer rebuild this stack. The
        // new adapter must not be null, because it is registered on right away.
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        refresh();
    }

    public void setOrientation(Orientation orientation) {
        mOrientation = orientation;
        // Rebuilding is what re-tilts the existing cards.
        refresh();
    }

    @Override
    public View getSelectedView() {
        return getTopCard();
    }

    @Override
    public void setSelection(int position) {
        // There is no choosing a position; the selected view is always the top child.
        throw new UnsupportedOperationException("The top card is always the last one");
    }

    /** Swipes the top card away to the right. */
    public void like() {
        dismiss(true);
    }

    /** Swipes the top card away to the left. */
    public void dislike() {
        dismiss(false);
    }

    private View getTopCard() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private void dismiss(boolean like) {
        // With no adapter or no cards, a like, a dislike or a fling does nothing.
        if (mAdapter == null || mAdapter.getCount() == 0)
            return;
        // The adapter must be a CardStackAdapter. pop notifies the observer, so the children are
        // already rebuilt when the listener is called.
        CardModel card = ((CardStackAdapter) mAdapter).pop();
        if (card.getOnCardDimissedListener() != null) {
            if (like)
                card.getOnCardDimissedListener().onLike();
            else
                card.getOnCardDimissedListener().onDislike();
        }
    }

    /** One child a card, in adapter order, so that the last card is drawn on top. */
    private void refresh() {
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // No recycled view is passed in, so every card gets a fresh view. The tilt depends
                // only on i: i = 0, 1, 2, 3 give -6, -1, 4 and -4 degrees. Because pop removes
                // only the last card, the cards that remain keep their tilt.
                View card = mAdapter.getView(i, null, this);
                // A disordered pile: each card keeps its own small tilt, from -6 to 6 degrees.
                card.setRotation(mOrientation == Orientation.Disordered ? (i * 5) % 13 - 6 : 0);
                LayoutParams params = card.getLayoutParams();
                // A card with no layout params gets the full width and its own height.
                if (params == null)
                    params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Index -1 appends the card, so the adapter's last card is drawn last, on top. The
                // layout request comes once, after the loop.
                addViewInLayout(card, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View top = getTopCard();
        if (top == null)
            return false;
        // The detector sees every event first; it moves the card, dismisses it on a fling, or
        // handles a tap.
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A release the detector did not handle, such as the end of a slow drag, is decided by
        // distance.
        if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // Example: with a width of 900 the limit is 300. A translation of 320 likes the card,
            // -320 dislikes it, and -200 springs back.
            if (Math.abs(top.getTranslationX()) > getWidth() / 3f) {
                dismiss(top.getTranslationX() > 0);
            } else {
                top.setTranslationX(0);
                top.setTranslationY(0);
            }
        }
        // Consuming every event while a card is shown keeps the following move and up events
        // coming to this view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        // Each card is measured against the container's own specs.
        for (int i = 0; i < getChildCount(); i++)
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View card = getChildAt(i);
            // Centres each card. Example: a container 1080 wide with a card 900 wide gives x = 90.
            int x = (getWidth() - card.getMeasuredWidth()) / 2;
            int y = (getHeight() - card.getMeasuredHeight()) / 2;
            card.layout(x, y, x + card.getMeasuredWidth(), y + card.getMeasuredHeight());
        }
    }
}
