/*
 * Handles scrolling the same way as HidingScrollGridListener, for a RecyclerView laid out by a
 * LinearLayoutManager: hide and show hooks are driven by accumulated scroll, and page requests
 * come near the end of the list.
 */
package cyrivan.in.animations;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class HidingScrollLinearListener extends RecyclerView.OnScrollListener
{

    private static final int HIDE_THRESHOLD = 15;
    public boolean mControlsVisible = true;
    public int mScrolledDistance = 0;
    public int mPreviousTotal = 0;
    /**
     * Starts true, so no page is requested until a scroll finds items and records their count.
     */
    public boolean mLoading = true;
    public int mCurrentPage = 1;
    private int mVisibleThreshold = 2;

    public LinearLayoutManager mLinearLayoutManager;

    public HidingScrollLinearListener(LinearLayoutManager linearLayoutManager)
    {
        this.mLinearLayoutManager = linearLayoutManager;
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

        // Cast from the view's own layout manager, so any other manager type throws
        // ClassCastException.
        int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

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

        if((mControlsVisible && dy>0) || (!mControlsVisible && dy<0))
        {
            mScrolledDistance += dy;
        }

        int visibleItemCount = recyclerView.getChildCount();

        int totalItemCount = recyclerView.getLayoutManager().getItemCount();


        // Loading ends only when the item count grows past the last recorded total; if a page adds
        // nothing, onLoadMore is not called again.
        if (mLoading && totalItemCount > mPreviousTotal)
        {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }



        // With 20 items, 6 visible and the first at 12, 14 <= 14 triggers page 2, since
        // mCurrentPage starts at 1 and is raised before the call.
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
