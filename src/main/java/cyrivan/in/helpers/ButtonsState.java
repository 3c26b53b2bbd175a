package cyrivan.in.helpers;

/**
 * Package-private, so only code in cyrivan.in.helpers can use it. The three states are
 * mutually exclusive, so at most one side's buttons shows at a time.
 */
enum ButtonsState {
    GONE,
    LEFT_VISIBLE,
    RIGHT_VISIBLE
}
