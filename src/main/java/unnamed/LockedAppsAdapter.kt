/*
 * Shows locked apps in a RecyclerView with a search filter. The filter replaces filteredItems,
 * which drives binding and the item count. Each bound row gets click and option listeners that
 * share the app through an ObjectRef.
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
import kotlin.jvm.internal.Ref.ObjectRef

class LockedAppsAdapter(val fragment: LockedAppsFragment, val items: ArrayList<AppMeta>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * Starts as the same list object as items, not a copy. An empty query restores that same list.
     */
    var filteredItems: ArrayList<AppMeta> = items
    var recyclerView: RecyclerView? = null

    /**
     * Kept so other code can reach the list. It is not cleared on detach.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_locked_app, parent, false)
        return LockedAppViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as LockedAppViewHolder
        // The ref lets both listeners share one reference to the bound app.
        val appRef = ObjectRef<AppMeta>()
        val app = filteredItems[position]
        appRef.element = app

        viewHolder.iconView.setImageDrawable(app.icon)
        viewHolder.nameView.text = app.appName

        // Make it always checked for the Locked Apps list
        viewHolder.lockCheckBox.isChecked = true

        // The position is captured at bind time.
        viewHolder.itemView.setOnClickListener(AppClickListener(this, viewHolder, position, appRef, 0))
        viewHolder.optionView.setOnClickListener(LockTimePopupListener(this, viewHolder, appRef))
    }

    override fun getItemCount(): Int {
        return filteredItems.size
    }

    override fun getFilter(): Filter {
        return LockedAppsFilter()
    }

    inner class LockedAppsFilter : Filter() {
        override fun performFiltering(sequence: CharSequence?): Filter.FilterResults {
            // A null constraint is treated like an empty query, which shows every item.
            val query = sequence?.toString() ?: ""
            val filteredItems = if (query.isEmpty()) {
                items
            } else {
                // Linear search filtering
                val matches = items.filter {
                    it.appName.lowercase().contains(query.lowercase())
                }
                // Copied into an ArrayList so that publishResults can cast the values back.
                ArrayList(matches)
            }

            val filterResults = Filter.FilterResults()
            filterResults.values = filteredItems
            return filterResults
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(sequence: CharSequence?, results: Filter.FilterResults?) {
            val values = results?.values
            // Null results yield an empty list rather than keeping the previous one.
            // notifyDataSetChanged then rebinds everything on the UI thread.
            filteredItems = if (values == null) {
                ArrayList()
            } else {
                values as ArrayList<AppMeta>
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Looks up the row's child views once per inflated view, so binding does not repeat
     * findViewById.
     */
    class LockedAppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = itemView.findViewById(R.id.iconImageView)
        val nameView: TextView = itemView.findViewById(R.id.nameTextView)
        val lockCheckBox: CheckBox = itemView.findViewById(R.id.lockCheckBox)
        val optionView: ImageView = itemView.findViewById(R.id.optionImageView)
    }
}
