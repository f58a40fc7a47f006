package unnamed

import androidx.recyclerview.widget.RecyclerView

class LockedAppsItemAnimator : SlideItemAnimatorBase() {
    override fun animateAdd(holder: RecyclerView.ViewHolder) {
        holder.itemView.animate().run {
            translationX(0f)
            setDuration(addDuration)
            setInterpolator(interpolator)
            setListener(SlideItemAnimatorBase.AddAnimatorListener(holder))
            val position = holder.r?.F(holder) ?: -1
            // Quarter-duration stagger per position, e.g. position 4 with addDuration 300 waits
            // 300 ms; abs makes -1 wait 75 ms.
            setStartDelay(Math.abs(position * addDuration / 4))
            start()
        }
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder) {
        holder.itemView.animate().run {
            // Slides left by the full root width, off screen.
            translationX(-holder.itemView.rootView.width.toFloat())
            setDuration(removeDuration)
            setInterpolator(interpolator)
            setListener(SlideItemAnimatorBase.RemoveAnimatorListener(holder))
            setStartDelay(Math.abs(holder.d * removeDuration / 4))
            start()
        }
    }

    override fun setInitialOffscreen(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView
        // Rows start one root width to the left; animateAdd slides them back to 0.
        view.translationX = -view.rootView.width.toFloat()
    }
}
