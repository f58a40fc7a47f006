/*
 * Listens to one RecyclerView item's move animation for ListItemAnimator. A cancel resets
 * translation only on the axes that moved.
 */
package unnamed

import android.animation.Animator
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.recyclerview.widget.RecyclerView

class ItemAnimatorListener(
    @JvmField val itemAnimator: ListItemAnimator,
    @JvmField val holder: RecyclerView.ViewHolder,
    @JvmField val deltaX: Int,
    @JvmField val view: View,
    @JvmField val deltaY: Int,
    @JvmField val animation: ViewPropertyAnimator
) : ListItemAnimator.AnimListenerAdapter() {
    override fun onAnimationStart(animator: Animator) {
        // nothing to do when the move starts
    }

    override fun onAnimationCancel(animator: Animator) {
        if (deltaX != 0) {
            view.translationX = 0f
        }
        if (deltaY != 0) {
            view.translationY = 0f
        }
    }

    override fun onAnimationEnd(animator: Animator) {
        // The listener is cleared first so later animations on this view's animator don't call
        // back into this holder's bookkeeping. Then the move is reported, the holder is dropped
        // from moveAnimations and the animator checks whether every animation is done.
        animation.setListener(null)
        itemAnimator.dispatchMoveFinished(holder)
        itemAnimator.moveAnimations.remove(holder)
        itemAnimator.dispatchFinishedWhenDone()
    }
}
