/*
 * Shows apps in a RecyclerView with a search filter: appList holds every entry, and filteredData
 * holds what is shown. UnlockAppsFilter matches the query against appName ignoring case, then
 * publishResults swaps filteredData and redraws the list. Each bound row gets an AppClickListener
 * with its position and an ObjectRef holding its app.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import applock.applocker.lockapps.fingerprint.lock.R

import java.util.Locale
import kotlin.jvm.internal.Ref.ObjectRef

class UnlockAppsAdapter(
    val fragment: UnlockAppsFragment,
    val appList: ArrayList<AppMeta>
) : RecyclerView.Adapter<UnlockAppsAdapter.AppViewHolder>(), Filterable {
    var recyclerView: RecyclerView? = null
    /**
     * This is the same instance as appList, not a copy, and an empty query puts appList itself
     * back.
     */
    var filteredData = appList

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_unlock_app, parent, false)
        return AppViewHolder(view)
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val appRef = ObjectRef<AppMeta>()
        val app = filteredData[position]
        appRef.element = app
        holder.icon.setImageDrawable(app.icon)
        holder.name.text = appRef.element.appName
        // The checkbox is reset to unchecked on every bind; the app's locked field is not read
        // here.
        holder.lockCheckBox.isChecked = false
        
        // The position is captured at bind time, so it indexes filteredData as it stood then.
        holder.itemView.setOnClickListener(AppClickListener(this, holder, position, appRef, 1))
    }

    override fun getFilter(): Filter {
        return UnlockAppsFilter(this)
    }

    class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = itemView.findViewById(R.id.iconImageView)
        val name: TextView = itemView.findViewById(R.id.nameTextView)
        val lockCheckBox: CheckBox = itemView.findViewById(R.id.lockCheckBox)
    }

    class UnlockAppsFilter(private val adapter: UnlockAppsAdapter) : Filter() {
        override fun performFiltering(sequence: CharSequence?): FilterResults {
            val query = sequence?.toString() ?: ""
            val filteredData = if (query.isEmpty()) {
                adapter.appList
            } else {
                val filtered = ArrayList<AppMeta>()
                for (app in adapter.appList) {
                    // Both sides are lowercased with Locale.ROOT, so matching does not depend on
                    // the device locale; for example, the query "MAP" matches "Maps".
                    if (app.appName.lowercase(Locale.ROOT).contains(query.lowercase(Locale.ROOT))) {
                        filtered.add(app)
                    }
                }
                filtered
            }
            // The results carry the list; publishResults installs it on the main thread.
            return FilterResults().apply { values = filteredData }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(sequence: CharSequence?, results: FilterResults?) {
            val values = results?.values
            // Null results become an empty list, and notifyDataSetChanged rebinds every row
            // because no per-item changes are computed.
            adapter.filteredData = if (values == null) arrayListOf() else values as ArrayList<AppMeta>
            adapter.notifyDataSetChanged()
        }
    }
}
