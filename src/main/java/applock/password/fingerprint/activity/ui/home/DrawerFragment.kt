/*
 * Inflates the drawer layout, checks that four child views are present, and keeps the root and
 * share text view in a DrawerBinding. That binding exists only between onCreateView and
 * onDestroyView. onViewCreated then attaches a DrawerClickListener, built with 2 and this
 * fragment, to the root view.
 */
package applock.password.fingerprint.activity.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import applock.applocker.lockapps.fingerprint.lock.R
import unnamed.DrawerBinding
import unnamed.DrawerClickListener
import unnamed.ViewBindingUtils

class DrawerFragment : Fragment() {
    private var _binding: DrawerBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null at those
     * times.
     */
    private val binding get() = _binding!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has set _binding, so the non-null getter is valid here.
        binding.root.setOnClickListener(DrawerClickListener(2, this))

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_drawer, container, false)
        // If a view is missing, each lookup throws a NullPointerException naming the resource. A
        // layout without any of the four IDs therefore fails while the view is being created.
        val imageView = ViewBindingUtils.findChildViewById<ImageView>(root, R.id.imageView)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    root.resources.getResourceName(R.id.imageView)
                )
            )
        val shareTextView = ViewBindingUtils.findChildViewById<TextView>(root, R.id.shareTextView)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    root.resources.getResourceName(R.id.shareTextView)
                )
            )
        val titleView = ViewBindingUtils.findChildViewById<TextView>(root, R.id.titleView)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    root.resources.getResourceName(R.id.titleView)
                )
            )
        val versionTextView = ViewBindingUtils.findChildViewById<TextView>(root, R.id.versionTextView)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    root.resources.getResourceName(R.id.versionTextView)
                )
            )
        // The cast requires the root of fragment_drawer to be a ConstraintLayout. Any other root
        // type throws a ClassCastException.
        this._binding = DrawerBinding(root as ConstraintLayout, shareTextView)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references when the view is destroyed, since the fragment itself can
        // outlive its view.
        _binding = null
    }

}
