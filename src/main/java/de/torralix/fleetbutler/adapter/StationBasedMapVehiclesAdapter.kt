package de.torralix.fleetbutler.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.models.GraphitiVehicle

/**
 * A card per vehicle: label, licence plate, model, fuel and availability.
 */
class StationBasedMapVehiclesAdapter(private val activity: Activity) :
    RecyclerView.Adapter<StationBasedMapVehiclesAdapter.ViewHolder>() {

    var entries: List<GraphitiVehicle> = listOf()
        private set
    private var mRecyclerView: RecyclerView? = null
    private var mEmptyView: View? = null

    fun setEntries(entries: List<GraphitiVehicle>?) {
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
        holder.fuel.text = listOfNotNull(vehicle.fuelType, vehicle.fuelLevel?.let { "$it %" }).joinToString(" · ")
        holder.availability.setText(
            if (vehicle.available == true) R.string.vehicle_available else R.string.vehicle_unavailable
        )
    }

    override fun getItemCount() = entries.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.vehicle_label)
        val license: TextView = view.findViewById(R.id.vehicle_license)
        val model: TextView = view.findViewById(R.id.vehicle_model)
        val fuel: TextView = view.findViewById(R.id.vehicle_fuel)
        val availability: TextView = view.findViewById(R.id.vehicle_availability)
    }
}
