package cyrivan.in.animations;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * Helper for RecyclerView item entry animations.
 */
public class AnimationView {
    /**
     * Slides the item view vertically into place.
     * @param holder view holder whose item view is animated
     * @param Type true to slide in from below, false to slide in from above
     */
    public static void animateY(RecyclerView.ViewHolder holder, boolean Type){
        // Starts 100 px below (true) or above (false) the laid-out position and ends at 0, so the
        // view always finishes where layout placed it.
        ObjectAnimator animatorTranslateY = ObjectAnimator.ofFloat(holder.itemView,
                "translationY", Type ? 100 : -100 , 0);
        animatorTranslateY.setDuration(500);
        animatorTranslateY.start();
    }
}
