package android.support.v7.widget;

/**
 * Stand-in for recyclerview-v7's DefaultItemAnimator; the stand-in RecyclerView does not animate.
 */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
