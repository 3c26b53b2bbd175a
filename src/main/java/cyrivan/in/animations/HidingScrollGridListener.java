/*
 * Turns a RecyclerView's scroll events into calls on three abstract hooks: onHide and onShow when
 * the user scrolls down or back up past a threshold, and onLoadMore when the list nears its end.
 * onScrolled keeps all of its progress in the public fields below, so one instance must stay
 * attached for the whole list.
 */
package cyrivan.in.animations;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class HidingScrollGridListener extends RecyclerView.OnScrollListener
{

    private static final int HIDE_THRESHOLD = 15;
    public boolean mControlsVisible = true;
    public int mScrolledDistance = 0;
    public int mPreviousTotal = 0;
    public boolean mLoading = true;
    public int mCurrentPage = 1;
    private int mVisibleThreshold = 2;

    public GridLayoutManager mGridLayoutManager;

    public HidingScrollGridListener(GridLayoutManager linearLayoutManager)
    {
        this.mGridLayoutManager = linearLayoutManager;
    }


    /**
     *
     * @param recyclerView the scrolled RecyclerView
     * @param dx horizontal scroll amount
     * @param dy vertical scroll amount
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);

        // Read from the RecyclerView and cast, not taken from mGridLayoutManager, so the view must
        // use a GridLayoutManager or this throws ClassCastException.
        int firstVisibleItem = ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        if (firstVisibleItem == 0)
        {
            if (!mControlsVisible)
            {
                onShow();
                mControlsVisible = true;
            }
        } else {
            if (mScrolledDistance > HIDE_THRESHOLD && mControlsVisible)
            {
                onHide();
                mControlsVisible = false;
                mScrolledDistance = 0;
            } else if (mScrolledDistance < -HIDE_THRESHOLD && !mControlsVisible)
            {
                onShow();
                mControlsVisible = true;
                mScrolledDistance = 0;

            }
        }

        // Only movement toward the next toggle is summed, and the check above runs before this
        // add. With controls visible and dy of 10, 10, 10, the sum reaches 20 and onHide fires on
        // the third event.
        if((mControlsVisible && dy>0) || (!mControlsVisible && dy<0))
        {
            mScrolledDistance += dy;
        }

        int visibleItemCount = recyclerView.getChildCount();

        int totalItemCount = recyclerView.getLayoutManager().getItemCount();


        if (mLoading && totalItemCount > mPreviousTotal)
        {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }

        if (!mLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + mVisibleThreshold)) {
            mCurrentPage++;
            onLoadMore(mCurrentPage);
            mLoading = true;
        }

    }

    public abstract void onHide();

    public abstract void onShow();

    public abstract void onLoadMore(int page);

}
