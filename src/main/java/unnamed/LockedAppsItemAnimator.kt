/*
 * Slides rows in from the left on add and out to the left on remove. Each row's start is staggered
 * by a quarter of the duration per position.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView
import jp.wasabeef.recyclerview.animators.BaseItemAnimator

class LockedAppsItemAnimator : BaseItemAnimator() {
    override fun animateAddImpl(holder: RecyclerView.ViewHolder) {
        holder.itemView.animate().run {
            translationX(0f)
            setDuration(addDuration)
            setInterpolator(interpolator)
            setListener(DefaultAddAnimatorListener(holder))
            val position = holder.adapterPosition
            // Example: position 3 with a 120 ms duration starts after 90 ms. abs turns NO_POSITION
            // (-1) into a quarter-duration delay.
            setStartDelay(Math.abs(position * addDuration / 4))
            start()
        }
    }

    override fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        holder.itemView.animate().run {
            // Moves the row a full root-view width to the left, fully off screen.
            translationX(-holder.itemView.rootView.width.toFloat())
            setDuration(removeDuration)
            setInterpolator(interpolator)
            setListener(DefaultRemoveAnimatorListener(holder))
            setStartDelay(Math.abs(holder.oldPosition * removeDuration / 4))
            start()
        }
    }

    override fun preAnimateAddImpl(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView
        // Sets the start point one root width to the left, from which animateAddImpl slides back
        // to 0.
        view.translationX = -view.rootView.width.toFloat()
    }
}
