/*
 * Shows vehicles as cards and reports impressions and taps through lambda listeners. setEntries
 * replaces the list and reload redraws it; both refresh the empty view registered by
 * applyEmptyState. applyScrollListener installs the layout manager, and when scrolling stops, that
 * manager's first fully visible position decides which card counts as seen.
 */
package de.torralix.fleetbutler.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.helper.DisplayFormatter
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.models.GraphitiVehicle

/**
 * A card per vehicle: label, licence plate, model, fuel, price and availability. Tells which card
 * scrolled into view and which was tapped.
 */
class StationBasedMapVehiclesAdapter(private val activity: Activity) :
    RecyclerView.Adapter<StationBasedMapVehiclesAdapter.ViewHolder>() {

    /**
     * Replaced as a whole by setEntries; other code can only read it.
     */
    var entries: List<GraphitiVehicle> = listOf()
        private set
    private var mRecyclerView: RecyclerView? = null
    private var mEmptyView: View? = null
    private var mOnItemImpressionListener: ((GraphitiVehicle, Int) -> Unit)? = null
    private var mOnItemClickListener: ((View, GraphitiVehicle) -> Unit)? = null

    fun setOnItemImpressionListener(listener: (vehicle: GraphitiVehicle, position: Int) -> Unit) {
        mOnItemImpressionListener = listener
    }

    fun setOnItemClickListener(listener: (view: View, vehicle: GraphitiVehicle) -> Unit) {
        mOnItemClickListener = listener
    }

    /**
     * Lays the cards out with [layoutManager]; when a scroll comes to rest, the first card fully
     * in view counts as seen.
     */
    fun applyScrollListener(recyclerView: RecyclerView, layoutManager: LinearLayoutManager) {
        recyclerView.layoutManager = layoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // While no card is fully visible this returns RecyclerView.NO_POSITION, and
                    // getOrNull then skips the listener.
                    val position = layoutManager.findFirstCompletelyVisibleItemPosition()
                    entries.getOrNull(position)?.let { mOnItemImpressionListener?.invoke(it, position) }
                }
            }
        })
    }

    /** Redraws the cards, back at the first one when asked. */
    fun reload(context: Context, shouldScrollToStart: Boolean) {
        notifyDataSetChanged()
        if (shouldScrollToStart) {
            // Has no effect until applyEmptyState has stored the view.
            mRecyclerView?.scrollToPosition(0)
        }
        updateEmptyState()
    }

    fun setEntries(entries: List<GraphitiVehicle>?) {
        // null clears the list, which brings up the empty view.
        this.entries = entries.orEmpty()
        notifyDataSetChanged()
        updateEmptyState()
    }

    /** Shows [emptyView] instead of the list while there is no entry. */
    fun applyEmptyState(recyclerView: RecyclerView, emptyView: View) {
        mRecyclerView = recyclerView
        mEmptyView = emptyView
        updateEmptyState()
    }

    /**
     * Before applyEmptyState both views are null and nothing changes.
     */
    private fun updateEmptyState() {
        val isEmpty = entries.isEmpty()
        mEmptyView?.visibility = if (isEmpty) View.VISIBLE else View.GONE
        mRecyclerView?.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_entry_vehicle, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val vehicle = entries[position]
        holder.label.text = vehicle.label
        holder.license.text = vehicle.license
        holder.model.text = vehicle.carModelName
        // Missing parts are dropped. Fuel type "Diesel" with level 80 gives "Diesel · 80 %", the
        // level alone gives "80 %", and neither gives an empty text.
        holder.fuel.text = listOfNotNull(vehicle.fuelType, vehicle.fuelLevel?.let { "$it %" }).joinToString(" · ")
        // Only the first tariff is shown; with none the text is cleared.
        holder.price.text = vehicle.pricing?.firstOrNull()?.let { DisplayFormatter.formatTariff(activity, it) }
        // Only an explicit true shows as available; null shows as unavailable.
        holder.availability.setText(
            if (vehicle.available == true) R.string.vehicle_available else R.string.vehicle_unavailable
        )
        // The listener is read at tap time, so one set after binding still receives the tap.
        holder.itemView.setOnClickListener { view -> mOnItemClickListener?.invoke(view, vehicle) }
    }

    override fun getItemCount() = entries.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.vehicle_label)
        val license: TextView = view.findViewById(R.id.vehicle_license)
        val model: TextView = view.findViewById(R.id.vehicle_model)
        val fuel: TextView = view.findViewById(R.id.vehicle_fuel)
        val price: TextView = view.findViewById(R.id.vehicle_price)
        val availability: TextView = view.findViewById(R.id.vehicle_availability)
    }
}
