package cyrivan.in.helpers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Swipe callback that never dismisses a row. A swipe further than the button's width keeps the row
 * open over a button: after a left swipe "Edit" (the row moved left, the button at its right end),
 * after a right swipe "Delete" (at its left end). The next tap closes the row; a tap inside the
 * button also calls onLeftClicked (left swipe) or onRightClicked (right swipe) with the row's
 * position. The host draws the button by calling onDraw from an ItemDecoration.
 */
public class SwipeController extends ItemTouchHelper.Callback {

    private static final float BUTTON_WIDTH = 300;

    private final SwipeControllerActions buttonsActions;
    private ButtonsState buttonShowedState = ButtonsState.GONE;
    /**
     * Set when the finger lifts, so that convertToAbsoluteDirection reports no swipe direction and
     * the row is not dismissed.
     */
    private boolean swipeBack = false;
    private RectF buttonInstance = null;
    private RecyclerView.ViewHolder currentItemViewHolder = null;

    public SwipeController(SwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        if (swipeBack) {
            swipeBack = buttonShowedState != ButtonsState.GONE;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // While a button shows, the row stays at least the button's width open.
            if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                dX = Math.min(dX, -BUTTON_WIDTH);
            } else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                dX = Math.max(dX, BUTTON_WIDTH);
            } else {
                setTouchListener(recyclerView, viewHolder, dX);
            }
            currentItemViewHolder = viewHolder;
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // An open row is only put back by the tap that closes it.
        if (buttonShowedState == ButtonsState.GONE) {
            super.clearView(recyclerView, viewHolder);
        }
    }

    /**
     * When the finger lifts, opens the button of the side swiped past its width.
     */
    private void setTouchListener(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeBack = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                if (swipeBack) {
                    if (dX < -BUTTON_WIDTH) {
                        buttonShowedState = ButtonsState.LEFT_VISIBLE;
                    } else if (dX > BUTTON_WIDTH) {
                        buttonShowedState = ButtonsState.RIGHT_VISIBLE;
                    }
                    if (buttonShowedState != ButtonsState.GONE) {
                        setTouchDownListener(recyclerView, viewHolder);
                        setItemsClickable(recyclerView, false);
                    }
                }
                return false;
            }
        });
    }

    private void setTouchDownListener(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setTouchUpListener(recyclerView, viewHolder);
                }
                return false;
            }
        });
    }

    /**
     * The tap after a button opened: closes the row, and calls the button's action when the tap
     * is inside it.
     */
    private void setTouchUpListener(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    setItemsClickable(recyclerView, true);
                    swipeBack = false;
                    ButtonsState shown = buttonShowedState;
                    buttonShowedState = ButtonsState.GONE;
                    currentItemViewHolder = null;
                    SwipeController.super.clearView(recyclerView, viewHolder);
                    if (buttonInstance != null && buttonInstance.contains(event.getX(), event.getY())) {
                        if (shown == ButtonsState.LEFT_VISIBLE) {
                            buttonsActions.onLeftClicked(viewHolder.getAdapterPosition());
                        } else if (shown == ButtonsState.RIGHT_VISIBLE) {
                            buttonsActions.onRightClicked(viewHolder.getAdapterPosition());
                        }
                    }
                    buttonInstance = null;
                }
                return false;
            }
        });
    }

    private void setItemsClickable(RecyclerView recyclerView, boolean isClickable) {
        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
            recyclerView.getChildAt(i).setClickable(isClickable);
        }
    }

    /**
     * Draws the shown button (or, during a swipe, the one being uncovered) beside its row.
     */
    public void onDraw(Canvas c) {
        if (currentItemViewHolder == null) {
            return;
        }
        View itemView = currentItemViewHolder.itemView;
        boolean left = buttonShowedState == ButtonsState.LEFT_VISIBLE
                || (buttonShowedState == ButtonsState.GONE && itemView.getTranslationX() < 0);
        boolean right = buttonShowedState == ButtonsState.RIGHT_VISIBLE
                || (buttonShowedState == ButtonsState.GONE && itemView.getTranslationX() > 0);
        if (!left && !right) {
            return;
        }
        float corners = 16;
        float inset = 8;
        Paint p = new Paint();
        p.setAntiAlias(true);
        RectF button;
        String text;
        if (left) {
            button = new RectF(itemView.getRight() - BUTTON_WIDTH + inset, itemView.getTop() + inset,
                    itemView.getRight() - inset, itemView.getBottom() - inset);
            p.setColor(Color.parseColor("#1976D2"));
            text = "Edit";
        } else {
            button = new RectF(itemView.getLeft() + inset, itemView.getTop() + inset,
                    itemView.getLeft() + BUTTON_WIDTH - inset, itemView.getBottom() - inset);
            p.setColor(Color.parseColor("#D32F2F"));
            text = "Delete";
        }
        c.drawRoundRect(button, corners, corners, p);
        p.setColor(Color.WHITE);
        p.setTextSize(48);
        float textWidth = p.measureText(text);
        c.drawText(text, button.centerX() - textWidth / 2, button.centerY() + p.getTextSize() / 3, p);
        if (buttonShowedState != ButtonsState.GONE) {
            buttonInstance = button;
        }
    }
}
