package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import applock.applocker.lockapps.fingerprint.lock.R

/** Tab "Lock": the stored locked apps. */
class LockedAppsFragment : Fragment() {
    var recyclerView: RecyclerView? = null

    var adapter: LockedAppsAdapter? = null
        set(value) {
            field = value
            recyclerView?.adapter = value
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_app_list, container, false)
        recyclerView = root.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = LockedAppsItemAnimator()
            adapter = this@LockedAppsFragment.adapter
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView = null
    }
}

/** Tab "Unlock": the other installed apps. */
class UnlockApps : Fragment() {
    var recyclerView: RecyclerView? = null

    var adapter: UnlockAppsAdapter? = null
        set(value) {
            field = value
            recyclerView?.adapter = value
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_app_list, container, false)
        recyclerView = root.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@UnlockApps.adapter
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView = null
    }
}
