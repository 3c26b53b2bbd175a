/*
 * Text view drawn in the fonts/Raleway-Bold.ttf asset. Each of the three constructors runs init
 * after super, so the face applies whether the view is built in code or inflated from XML.
 */
package cyrivan.in.customViews.fontviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextView_RalewayMedium extends TextView {
    public TextView_RalewayMedium(Context context) {
        super(context);
        init();
    }

    public TextView_RalewayMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextView_RalewayMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Not run in the layout editor preview, which keeps the default typeface. Otherwise a new
     * Typeface is created from the asset for every instance.
     */
    public void init() {
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Raleway-Bold.ttf"), Typeface.NORMAL);
        }
    }
}
