/*
 * Screen that lists availability slots for a car under sticky section headers. It reads a
 * preselected time range and several flags from its Intent. Each batch of slots the adapter loads
 * may open the time range modal by itself. A tap from the adapter and the automatic path both go
 * through onChooseTimeClicked, which builds the modal Intent and launches it. The launcher
 * callback then passes the modal's result on or closes this screen.
 */
package de.torralix.fleetbutler.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.adapter.AvailabilityCalendarSlotsAdapter;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.CalendarHelper;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler_sdk.models.AvailabilitySlot;

import java.util.Calendar;
import java.util.HashMap;

public class AvailabilityCalendarActivity extends IndividualActivity implements AvailabilityCalendarSlotsAdapter.OnChooseTimeClickListener {

    /**
     * This is static, so it is read from TeamHelper once, when the class is initialized. It is a
     * number of seconds, which is why it is multiplied by 1000 before being compared with
     * milliseconds.
     */
    public static final int DEFAULT_SELECTED_TIME_SLOT_IN_SECONDS = TeamHelper.getSuggestedBookingDuration();
    private AvailabilityCalendarSlotsAdapter adapter;
    private Calendar mSelectedFromCalendar;
    private Calendar mSelectedUntilCalendar;
    private boolean mIsPrivate;
    private boolean mIsVehicleClass;
    private HashMap<String, Object> mParamsForGetCar;

    public final static String ARGUMENT_SELECTED_FROM = "ARGUMENT_SELECTED_FROM";
    public final static String ARGUMENT_SELECTED_UNTIL = "ARGUMENT_SELECTED_UNTIL";
    public final static String ARGUMENT_IS_PRIVATE = "ARGUMENT_IS_PRIVATE";
    public final static String ARGUMENT_IS_VEHICLE_CLASS = "ARGUMENT_IS_VEHICLE_CLASS";
    public final static String ARGUMENT_PARAMS_FOR_GET_CAR = "ARGUMENT_PARAMS_FOR_GET_CAR";
    public final static String ARGUMENT_CAR_ID = "ARGUMENT_CAR_ID";

    /**
     * RESULT_OK forwards the modal's data and closes this screen. RESULT_CLOSED closes it as
     * cancelled. Any other result leaves the calendar open.
     */
    private final ActivityResultLauncher<Intent> mChooseTimeRangeModalActivityResultLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> {
            if (result.getResultCode() == RESULT_OK) {
                setResult(RESULT_OK, result.getData());
                overridePendingTransitionAndFinish();
            } else if (result.getResultCode() == ChooseTimeRangeModalActivity.RESULT_CLOSED) {
                setResult(RESULT_CANCELED);
                overridePendingTransitionAndFinish();
            }
        });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_availability_calendar);
        ActivityExtensionKt.setupToolbarWithHome(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        // Either date may be null when the caller preselected nothing. The page listener and
        // onChooseTimeClicked both branch on that.
        mSelectedFromCalendar = (Calendar) getIntent().getSerializableExtra(ARGUMENT_SELECTED_FROM);
        mSelectedUntilCalendar = (Calendar) getIntent().getSerializableExtra(ARGUMENT_SELECTED_UNTIL);
        mIsPrivate = getIntent().getBooleanExtra(ARGUMENT_IS_PRIVATE, false);
        mIsVehicleClass = getIntent().getBooleanExtra(ARGUMENT_IS_VEHICLE_CLASS, false);
        mParamsForGetCar = (HashMap<String, Object>) getIntent().getSerializableExtra(ARGUMENT_PARAMS_FOR_GET_CAR);
        boolean defaultOnUntilMode = getIntent().getBooleanExtra("ARGUMENT_DEFAULT_ON_UNTIL_MODE", false);
        // Defaults to -1 when no car id was passed. The value goes unchanged to the adapter and
        // the modal.
        int carId = getIntent().getIntExtra(ARGUMENT_CAR_ID, -1);

        adapter = new AvailabilityCalendarSlotsAdapter(this, carId, mIsPrivate);
        adapter.setOnChooseTimeClickListener(this);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
        final StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecoration);
        adapter.applyEmptyState(recyclerView, findViewById(R.id.empty));

        // A null batch is ignored, so nothing opens automatically for it.
        adapter.setOnPageLoadedListener((items, loadedPage) -> {
            if (items == null) {
                return;
            }

            // pick the only available slot, or the last available slot covering the preselected times,
            // and open it automatically
            AvailabilitySlot onlySlotToBookForUser = new AvailabilitySlot();

            // The first available slot is always picked. A later available slot replaces it only
            // if both preselected times fall inside it, so the last slot that covers the range
            // wins. Example: A is available, B is not, and C is available and covers the range;
            // the count is 2 and C is picked. If no slot is available, the count stays 0 and the
            // empty slot is never used.
            int countMatchings = 0;
            for (AvailabilitySlot slot : items) {
                if (slot.available != null && slot.available) {
                    countMatchings++;
                    if (countMatchings == 1
                            || CalendarHelper.isWithinRange(mSelectedFromCalendar, slot.from, slot.until)
                               && CalendarHelper.isWithinRange(mSelectedUntilCalendar, slot.from, slot.until)) {
                        onlySlotToBookForUser = slot;
                    }
                }
            }

            // Example: with three available slots and no preselected range, nothing opens and the
            // user chooses. With exactly one slot, the modal opens even when both dates are null,
            // and onChooseTimeClicked then derives the range from that slot.
            if (countMatchings == 1 || countMatchings > 1 && mSelectedFromCalendar != null && mSelectedUntilCalendar != null) {
                onChooseTimeClicked(mSelectedFromCalendar, mSelectedUntilCalendar, onlySlotToBookForUser, defaultOnUntilMode, carId);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes with this class's transition instead of navigating to a parent screen.
        overridePendingTransitionAndFinish();
        return false;
    }

    @Override
    public void onChooseTimeClicked(
        Calendar selectedCalendarFrom,
        Calendar selectedCalendarUntil,
        AvailabilitySlot availabilitySlot,
        boolean defaultOnUntilMode,
        int carId
    ) {
        // Stops a late automatic open from launching the modal over a screen that is already
        // closing.
        if (isFinishing()) {
            return;
        }

        Intent intent = new Intent(this, ChooseTimeRangeModalActivity.class);
        intent.putExtra("ARGUMENT_STATIC_RANGE", true);
        intent.putExtra("ARGUMENT_AVAILABILITY_SLOT", availabilitySlot);

        // The range is derived from the slot only when both dates are null. If just one is null,
        // both dates are passed as they are.
        if (selectedCalendarFrom == null && selectedCalendarUntil == null) {
            selectedCalendarFrom = availabilitySlot.from;
            if (availabilitySlot.until != null && availabilitySlot.from != null) {
                // Example: if the suggested duration is 3600 s and the slot runs 09:00–17:00, then
                // 8 h is more than 3,600,000 ms and the end becomes 10:00. A slot of 09:00–09:30
                // keeps 09:30 as the end. The 1000L keeps the product in long arithmetic.
                long duration = availabilitySlot.until.getTimeInMillis() - availabilitySlot.from.getTimeInMillis();
                if (duration > DEFAULT_SELECTED_TIME_SLOT_IN_SECONDS * 1000L) {
                    // The slot's start is cloned so that adding seconds does not move the slot's
                    // own start time.
                    Calendar from = (Calendar) availabilitySlot.from.clone();
                    from.add(Calendar.SECOND, DEFAULT_SELECTED_TIME_SLOT_IN_SECONDS);
                    selectedCalendarUntil = from;
                } else {
                    selectedCalendarUntil = availabilitySlot.until;
                }
            } else {
                selectedCalendarUntil = availabilitySlot.until;
            }
        } else {
            // the time range was preselected, so mark the slot as opened automatically
            intent.putExtra("ARGUMENT_OPENED_AUTOMATICALLY", true);
        }

        intent.putExtra("ARGUMENT_FROM_DATE", selectedCalendarFrom);
        intent.putExtra("ARGUMENT_UNTIL_DATE", selectedCalendarUntil);
        intent.putExtra("ARGUMENT_DEFAULT_ON_UNTIL_MODE", defaultOnUntilMode);
        intent.putExtra("ARGUMENT_CAR_ID", carId);
        intent.putExtra("ARGUMENT_IS_PRIVATE", mIsPrivate);

        // For a vehicle class with at most one adapter item, the modal is told not to show the
        // calendar slot.
        boolean disable = mIsVehicleClass && adapter.getItemCount() <= 1;

        intent.putExtra("ARGUMENT_DISABLE_SHOWING_CALENDAR_SLOT", disable);
        intent.putExtra("ARGUMENT_PARAMS_FOR_GET_CAR", mParamsForGetCar);

        // If a modal instance is already in the task, it is brought to the front instead of a
        // second one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        if (mChooseTimeRangeModalActivityResultLauncher != null) {
            mChooseTimeRangeModalActivityResultLauncher.launch(intent);
        }

        // The transition is applied right after the launch, so the modal slides up from the bottom
        // while this screen holds still.
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    @Override
    void setScreenName() {
        // BaseActivity.onCreate calls this before the layout is set, so it must not depend on any
        // views.
        AnalyticsHelper.trackCustomScreen(this, "availability_calendar");
    }
}
