/*
 * Shows checkbox rows for filter items and keeps the checked ones as a set of ids, separate from
 * the rows. The set is seeded from the constructor argument, so a selection survives setItems.
 * selectedItems rebuilds the checked rows from the current items.
 */
package de.torralix.fleetbutler.adapter

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import kotlinx.parcelize.Parcelize

/**
 * Checkable rows of vehicle categories or car features; the rows whose ids were selected start
 * checked.
 */
class VehicleFilterSettingsAdapter(selected: List<VehicleFilterSettingsItem>) :
    RecyclerView.Adapter<VehicleFilterSettingsAdapter.ViewHolder>() {

    private var mItems = listOf<VehicleFilterSettingsItem>()
    /**
     * An id whose item is not among the loaded rows stays in the set but is left out of
     * selectedItems.
     */
    private val mSelectedIds = selected.map { it.id }.toMutableSet()

    val selectedItems: ArrayList<VehicleFilterSettingsItem>
        get() = ArrayList(mItems.filter { it.id in mSelectedIds })

    fun setItems(items: List<VehicleFilterSettingsItem>) {
        mItems = items
        notifyDataSetChanged()
    }

    fun clearSelection() {
        mSelectedIds.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.list_entry_vehicle_filter, parent, false) as CheckBox
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mItems[position]
        // Detaching the listener first keeps setting isChecked on a recycled box from changing the
        // selection of the item it showed before.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = item.name
        holder.checkBox.isChecked = item.id in mSelectedIds
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) mSelectedIds.add(item.id) else mSelectedIds.remove(item.id)
        }
    }

    override fun getItemCount() = mItems.size

    class ViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    /** A vehicle category or car feature as the backend lists it. */
    @Parcelize
    data class VehicleFilterSettingsItem(var id: Int = 0, var name: String? = null) : Parcelable {
        /**
         * getFilterIdsList keeps the order of items, duplicates included.
         */
        companion object {
            /** The ids the map and list send as vehicle_category_id or car_feature_id filters. */
            @JvmStatic
            fun getFilterIdsList(items: List<VehicleFilterSettingsItem>): List<Int> = items.map { it.id }
        }
    }
}
