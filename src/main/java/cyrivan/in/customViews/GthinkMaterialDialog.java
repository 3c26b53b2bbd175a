/*
 * Wraps a MaterialDialog.Builder to show either a three-button question dialog or a progress
 * dialog. Whichever was shown last is kept in mMaterialDialog so that hideDialog can close it.
 * Both show methods chain onto the one builder given to the constructor rather than a fresh one,
 * so settings from an earlier call stay in place for a later one unless they are overwritten.
 */
package cyrivan.in.customViews;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class GthinkMaterialDialog extends MaterialDialog {
    private IBasicDialogResponseHandler mIBasicDialogResponseHandler;
    MaterialDialog mMaterialDialog;
    Builder materialDialog;

    public interface IBasicDialogResponseHandler {
        void onResponse(String response);
    }

    public GthinkMaterialDialog(Builder builder) {
        super(builder);
        this.materialDialog = builder;
    }

    /**
     * Each button reports its own label text: pressing a positive button set up with "Yes" passes
     * "Yes" to the handler. The handler is read from the field at click time, so a later call
     * replaces it even for a dialog already on screen.
     */
    public void setBasicDialog(String title, String content, final String postivie, final String negitive, final String neutral, IBasicDialogResponseHandler iBasicDialogResponseHandler) {
        this.mIBasicDialogResponseHandler = iBasicDialogResponseHandler;
        this.mMaterialDialog = this.materialDialog.title(title).content(content).positiveText(postivie).positiveColor(Color.RED).negativeText(negitive).negativeColor(Color.RED).neutralColor(Color.GREEN).neutralText(neutral).onAny(new SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (which == DialogAction.POSITIVE) {
                    mIBasicDialogResponseHandler.onResponse(postivie);
                } else if (which == DialogAction.NEGATIVE) {
                    mIBasicDialogResponseHandler.onResponse(negitive);
                } else if (which == DialogAction.NEUTRAL) {
                    mIBasicDialogResponseHandler.onResponse(neutral);
                }
            }
        }).show();
    }

    /**
     * Shows a progress dialog that neither the back key nor an outside tap can cancel, so
     * hideDialog is the way to take it down.
     */
    public void showProgessbar(String title, String content, boolean indeterminate) {
        this.mMaterialDialog = this.materialDialog.title(title).content(content).progress(true, 0).cancelable(false).progressIndeterminateStyle(indeterminate).show();
    }

    public void hideDialog() {
        // The field is null when neither show method has run, and the isShowing check skips a
        // dialog that is already closed.
        if (this.mMaterialDialog != null && this.mMaterialDialog.isShowing()) {
            try {
                this.mMaterialDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window went with its activity (a rotation while waiting): nothing to close.
            }
        }
    }
}
