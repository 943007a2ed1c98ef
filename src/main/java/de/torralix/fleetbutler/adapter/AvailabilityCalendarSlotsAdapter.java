/*
 * Lists a car's availability slots page by page from the cars/{id}/availability_slots endpoint,
 * filtered by mIsPrivate, under sticky day headers. The constructor requests the first page, and
 * binding the last row requests the next one while mHasMorePages holds and no request is running.
 * Each successful page is appended to mItems and reported to OnPageLoadedListener. When a request
 * finishes, mIsLoading is cleared and the empty view is updated. Only free slots can be tapped,
 * and a tap passes the slot and car id to OnChooseTimeClickListener.
 */
package de.torralix.fleetbutler.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse;
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.AvailabilitySlot;

/**
 * A car's free and booked slots from the backend, a page at a time, under a header per day. A tap
 * on a free slot goes to the OnChooseTimeClickListener.
 */
public class AvailabilityCalendarSlotsAdapter extends RecyclerView.Adapter<AvailabilityCalendarSlotsAdapter.SlotViewHolder>
        implements StickyRecyclerHeadersAdapter<AvailabilityCalendarSlotsAdapter.DayViewHolder> {

    /**
     * A page with exactly this many slots means more may follow. For 45 slots the pages hold 20,
     * 20 and 5, and the 5 stops paging. For exactly 40, a third request returns 0, which stops it.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * This adapter passes null for both calendars and false for defaultOnUntilMode.
     */
    public interface OnChooseTimeClickListener {
        void onChooseTimeClicked(Calendar selectedCalendarFrom, Calendar selectedCalendarUntil,
                                 AvailabilitySlot availabilitySlot, boolean defaultOnUntilMode, int carId);
    }

    public interface OnPageLoadedListener {
        /** Called after each page with that page's slots, or null when it failed. */
        void onPageLoaded(List<AvailabilitySlot> items, int loadedPage);
    }

    private final Activity mActivity;
    private final int mCarId;
    private final boolean mIsPrivate;
    private final List<AvailabilitySlot> mItems = new ArrayList<>();
    /**
     * Counts successful pages only; the next request asks for mLoadedPage + 1.
     */
    private int mLoadedPage = 0;
    /**
     * Blocks a second request while one is running, and keeps the empty view hidden during the
     * first load.
     */
    private boolean mIsLoading = false;
    private boolean mHasMorePages = true;
    private OnChooseTimeClickListener mOnChooseTimeClickListener;
    private OnPageLoadedListener mOnPageLoadedListener;
    private RecyclerView mRecyclerView;
    private View mEmptyView;

    public AvailabilityCalendarSlotsAdapter(Activity activity, int carId, boolean isPrivate) {
        mActivity = activity;
        mCarId = carId;
        mIsPrivate = isPrivate;
        // The first request starts before any listener or empty view can be set. Those are checked
        // only when the response is handled.
        loadNextPage();
    }

    public void setOnChooseTimeClickListener(OnChooseTimeClickListener listener) {
        mOnChooseTimeClickListener = listener;
    }

    public void setOnPageLoadedListener(OnPageLoadedListener listener) {
        mOnPageLoadedListener = listener;
    }

    /**
     * Shows emptyView instead of the list once loading found no slot.
     */
    public void applyEmptyState(RecyclerView recyclerView, View emptyView) {
        mRecyclerView = recyclerView;
        mEmptyView = emptyView;
        updateEmptyState();
    }

    /**
     * Does nothing until applyEmptyState has supplied both views.
     */
    private void updateEmptyState() {
        if (mRecyclerView == null || mEmptyView == null) {
            return;
        }
        // While the first page loads, the list stays visible even with no items, so the empty view
        // does not flash.
        boolean isEmpty = !mIsLoading && mItems.isEmpty();
        mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void loadNextPage() {
        mIsLoading = true;
        ParamsForGraphitiCallBuilder params = new ParamsForGraphitiCallBuilder();
        params.setFilter("is_private", null, mIsPrivate);
        params.setPage("size", PAGE_SIZE);
        // Page numbers start at 1.
        params.setPage("number", mLoadedPage + 1);
        new Api.GraphitiApi<GraphitiGenericArrayResponse<AvailabilitySlot>>().getGraphitiCallResults(
                mActivity,
                new GraphitiGenericArrayResponse<>(AvailabilitySlot.class).classType,
                Arrays.asList("cars", String.valueOf(mCarId), "availability_slots"),
                params.export(),
                new Callback<GraphitiGenericArrayResponse<AvailabilitySlot>>() {
                    @Override
                    public void success(GraphitiGenericArrayResponse<AvailabilitySlot> response) {
                        // A null data list counts as an empty page, which ends paging.
                        List<AvailabilitySlot> page = response.data != null ? response.data : Collections.emptyList();
                        mLoadedPage++;
                        mHasMorePages = page.size() == PAGE_SIZE;
                        int start = mItems.size();
                        mItems.addAll(page);
                        // Inserting at the old end keeps the existing rows and the scroll
                        // position.
                        notifyItemRangeInserted(start, page.size());
                        if (mOnPageLoadedListener != null) {
                            mOnPageLoadedListener.onPageLoaded(page, mLoadedPage);
                        }
                    }

                    @Override
                    public void failure(Error error, org.json.JSONObject json) {
                        // The page number is not advanced, and scrolling requests nothing more,
                        // because binding the last row checks mHasMorePages.
                        mHasMorePages = false;
                        if (mOnPageLoadedListener != null) {
                            mOnPageLoadedListener.onPageLoaded(null, mLoadedPage);
                        }
                    }

                    @Override
                    public void finished() {
                        // Clearing the flag lets binding the last row request again, and shows the
                        // empty view if nothing was loaded.
                        mIsLoading = false;
                        updateEmptyState();
                    }
                });
    }

    @NonNull
    @Override
    public SlotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SlotViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_availability_slot, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SlotViewHolder holder, int position) {
        AvailabilitySlot slot = mItems.get(position);
        // A null availability counts as booked.
        boolean isFree = Boolean.TRUE.equals(slot.available);
        DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
        // With no end, "…" is shown. An end on the same calendar day shows only its time, such as
        // "09:00 – 11:30". Any other end gets date and time from PrintHelper.
        String until = slot.until == null ? "…" : isSameDay(slot.from, slot.until)
                ? time.format(slot.until.getTime())
                : PrintHelper.getShortDateTimeString(slot.until);
        holder.time.setText(time.format(slot.from.getTime()) + " – " + until);
        holder.state.setText(isFree ? R.string.availability_slot_free : R.string.availability_slot_booked);
        holder.state.setTextColor(ContextCompat.getColor(mActivity, isFree ? R.color.colorSlotFree : R.color.colorSlotBooked));
        // Booked rows are disabled and lose any click listener left over from a recycled free row.
        holder.itemView.setEnabled(isFree);
        holder.itemView.setOnClickListener(isFree ? view -> {
            if (mOnChooseTimeClickListener != null) {
                mOnChooseTimeClickListener.onChooseTimeClicked(null, null, slot, false, mCarId);
            }
        } : null);

        // Binding the last loaded row starts the next page; the mIsLoading check keeps rebinding
        // from sending duplicate requests.
        if (position == mItems.size() - 1 && mHasMorePages && !mIsLoading) {
            loadNextPage();
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /** The day the slot starts on, e.g. 20261224. */
    @Override
    public long getHeaderId(int position) {
        Calendar from = mItems.get(position).from;
        // Calendar.MONTH counts from 0, hence the +1. Year, month and day occupy separate decimal
        // places, so ids grow with the day and all slots starting on one day share a header.
        return from.get(Calendar.YEAR) * 10000L + (from.get(Calendar.MONTH) + 1) * 100L + from.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public DayViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_day, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(DayViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(DateFormat.getDateInstance(DateFormat.FULL).format(mItems.get(position).from.getTime()));
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        // Compares year and day of year only, so the times of day do not matter.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    static class SlotViewHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView state;

        SlotViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time_text);
            state = itemView.findViewById(R.id.state_text);
        }
    }

    static class DayViewHolder extends RecyclerView.ViewHolder {
        DayViewHolder(View itemView) {
            super(itemView);
        }
    }
}
