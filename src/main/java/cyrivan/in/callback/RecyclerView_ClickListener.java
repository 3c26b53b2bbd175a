/*
 * Callback pair receiving a clicked or long-clicked view with its position.
 */
package cyrivan.in.callback;

import android.view.View;

public interface RecyclerView_ClickListener {
    public void onClick(View view, int position);

    public void onLongClick(View view, int position);
}
