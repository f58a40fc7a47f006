/*
 * Hosts the app-list tabs: each fragment inflates a RecyclerView with a linear layout. Its adapter
 * may arrive before or after that view exists. The setter forwards a new adapter to a live list,
 * and onCreateView attaches whatever adapter is held, so either order ends with the list showing
 * it. Subclasses choose the item animator.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import applock.applocker.lockapps.fingerprint.lock.R

/** A tab of HomeFragment: a list of apps whose adapter HomeContentLoader hands in. */
abstract class AppListFragment<A : RecyclerView.Adapter<*>> : Fragment() {
    var recyclerView: RecyclerView? = null

    var adapter: A? = null
        set(value) {
            field = value
            // While no view exists this is a no-op and the adapter is only held until onCreateView
            // attaches it.
            recyclerView?.adapter = value
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_app_list, container, false)
        recyclerView = root.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = animator()
            adapter = this@AppListFragment.adapter
        }
        return root
    }

    open fun animator(): RecyclerView.ItemAnimator = DefaultItemAnimator()

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped with the view so that the adapter setter stops writing to a destroyed list.
        recyclerView = null
    }
}

/** Tab "Lock": the stored locked apps. */
class LockedAppsFragment : AppListFragment<LockedAppsAdapter>() {
    override fun animator(): RecyclerView.ItemAnimator = LockedAppsItemAnimator()
}

/** Tab "Unlock": the other installed apps. */
class UnlockAppsFragment : AppListFragment<UnlockAppsAdapter>()
