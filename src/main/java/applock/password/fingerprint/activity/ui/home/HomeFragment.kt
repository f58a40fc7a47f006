/*
 * Shows two pages, a LockedAppsFragment and an UnlockAppsFragment, in a ViewPager linked to a
 * TabLayout. Text typed in the options-menu SearchView is sent to the filter of the adapter on the
 * current page. Whenever a page is selected, both adapters' filters are reset with an empty query.
 * Both page fragments are fields created with this fragment, so the pager, the search callbacks
 * and the page listener all reach the same instances. Content loading starts as a
 * HomeContentLoader coroutine in the fragment's lifecycle scope.
 */
package applock.password.fingerprint.activity.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.coroutineScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref.ObjectRef
import applock.applocker.lockapps.fingerprint.lock.R
import unnamed.HomeBinding
import unnamed.HomeContentLoader
import unnamed.LockedAppsFragment
import unnamed.LockedAppsAdapter
import unnamed.UnlockAppsAdapter
import unnamed.UnlockAppsFragment
import unnamed.ViewBindingUtils

class HomeFragment : Fragment() , SearchView.OnQueryTextListener {
    private var _binding: HomeBinding? = null
    private val binding get() = _binding!!
    /**
     * Created once per HomeFragment instance and reused if the view is recreated.
     */
    val unlockFragment = UnlockAppsFragment()
    val lockFragment = LockedAppsFragment()

    companion object{
        // Pager index of lockFragment, the first entry in the page list.
        const val initialTab = 0
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Index 0 filters lockFragment's adapter and any other index filters unlockFragment's.
        // While the chosen adapter is still null, the query is dropped.
        if (binding.viewPager.currentItem == initialTab) {
            val adapter = lockFragment.adapter
            if (adapter != null) {
                // LockedAppsFilter is made from the adapter instance, while UnlockAppsFilter takes
                // the adapter as an argument.
                adapter.LockedAppsFilter().filter(query)
            }
        } else {
            val adapter = unlockFragment.adapter
            if (adapter != null) {
                UnlockAppsAdapter.UnlockAppsFilter(adapter).filter(query)
            }
        }
        // Returning false leaves the SearchView's own submit handling in place.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        if (binding.viewPager.currentItem == initialTab) {
            val adapter = lockFragment.adapter
            if (adapter != null) {
                // The nullable newText is passed to filter unchanged.
                adapter.LockedAppsFilter().filter(newText)
            }
        } else {
            val adapter = unlockFragment.adapter
            if (adapter != null) {
                UnlockAppsAdapter.UnlockAppsFilter(adapter).filter(newText)
            }
        }
        return false
    }

    /**
     * Called because onCreateView sets setHasOptionsMenu(true). It connects the search action view
     * to this fragment's two query callbacks.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.search_menu, menu)
        // Assumes the search item's action view is an appcompat SearchView; any other type throws
        // on the cast.
        val searchView = menu.findItem(R.id.search).actionView as SearchView
        searchView.setOnQueryTextListener(this)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_home, container, false)
        val progressBar = ViewBindingUtils.findChildViewById<ProgressBar>(root, R.id.progressBar)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    root.resources.getResourceName(R.id.progressBar)
                )
            )
        val tabLayout = ViewBindingUtils.findChildViewById<TabLayout>(root, R.id.tabLayout)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    root.resources.getResourceName(R.id.tabLayout)
                )
            )
        val viewPager = ViewBindingUtils.findChildViewById<ViewPager>(root, R.id.view_pager)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    root.resources.getResourceName(R.id.view_pager)
                )
            )
        this._binding = HomeBinding(root as ConstraintLayout, progressBar, tabLayout, viewPager)
        // Tab titles come from TabPagerAdapter.getPageTitle, so tab 0 is the lock page and tab 1
        // the unlock page.
        tabLayout.setupWithViewPager(viewPager)
        // Holds the page list shared with TabPagerAdapter. element must be set before the adapter
        // reads it, or getItem and getCount throw.
        val pages: ObjectRef<List<Fragment>> = ObjectRef()
        pages.element = listOf(lockFragment, unlockFragment)
        // The child fragment manager places the two pages under this fragment rather than its
        // activity.
        val fragmentManager: FragmentManager = this.childFragmentManager
        viewPager.adapter = TabPagerAdapter(pages, this, fragmentManager)
        val pageListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Resets both filters on every page change, whichever page was chosen.
            override fun onPageSelected(position: Int) {
                val lockAdapter = lockFragment.adapter
                if (lockAdapter != null) {
                    lockAdapter.LockedAppsFilter().filter("")
                }
                val unlockAdapter = unlockFragment.adapter
                if (unlockAdapter != null) {
                    UnlockAppsAdapter.UnlockAppsFilter(unlockAdapter).filter("")
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }
        viewPager.addOnPageChangeListener(pageListener)
        // Turn on the options menu and refresh it when the fragment is already shown
        setHasOptionsMenu(true)
        // The lifecycle scope cancels the coroutine when the fragment's lifecycle is destroyed,
        // not when only its view is.
        lifecycle.coroutineScope.launch(block = HomeContentLoader(this))
        return root
    }

    class TabPagerAdapter(private val pages: ObjectRef<List<Fragment>>, private val fragment: HomeFragment, fragmentManager: FragmentManager)
        : FragmentStatePagerAdapter(fragmentManager) {

        override fun getItem(position: Int): Fragment {
            // Position 0 returns lockFragment and position 1 returns unlockFragment.
            return pages.element!![position]
        }

        override fun getCount(): Int {
            return pages.element!!.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Only positions 0 and 1 get titles; any other position gets an empty string.
            // requireContext throws if the fragment is detached.
            when (position) {
                0 -> return fragment.requireContext().getString(R.string.lock)
                1 -> return fragment.requireContext().getString(R.string.unlock)
            }
            return ""
        }

        override fun getItemPosition(`object`: Any): Int {
            // Reports every page's position as unknown whenever the pager asks.
            return PagerAdapter.POSITION_NONE
        }

        override fun notifyDataSetChanged() {
            // Does nothing, so calls to it neither notify the pager nor refresh the pages.
            return
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references when the view is destroyed, while the fragment and its page
        // fragments live on.
        _binding = null
    }

}
