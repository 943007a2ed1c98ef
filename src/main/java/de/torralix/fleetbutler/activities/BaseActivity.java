package de.torralix.fleetbutler.activities;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.RootCheckHelper;
import de.torralix.fleetbutler_sdk.models.ValidationError;

/**
 * Shared setup for every screen: status bar icons, screen tracking, Play Services and root checks,
 * and the global progress HUD.
 */
public abstract class BaseActivity extends AppCompatActivity {

	private KProgressHUD mProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On API 35 and later, status bar icons start dark. setDarkStatusBar clears this flag
		// again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			// Use dark status bar icons
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		// This runs inside super.onCreate, before a subclass's own onCreate body. Implementations
		// must not rely on fields set there.
		setScreenName();

		checkPlayServices();

		// The dialog cannot be cancelled, and its only button ends the process.
		if (RootCheckHelper.isNotAllowedToRun(BaseActivity.this)) {
			showRootedDeviceDialog();
		}

		// The HUD is null until this line, which is why showGlobalProgress and
		// dismissGlobalProgress check for null.
		mProgressHUD = ActivityExtensionKt.setupGlobalProgressView(this);
	}

	/**
	 * Only on API 35 and later, and only without gesture navigation. The margin is added to the
	 * bottom margin the view had when this was called, so repeated insets do not add it again.
	 */
	public void adjustBottomMargin(View viewToProtect, int verticalMarginInDpWhenNoGestures) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			return;
		}
		ViewGroup.LayoutParams initialLayoutParams = viewToProtect.getLayoutParams();
		int initialBottomMargin = initialLayoutParams instanceof ViewGroup.MarginLayoutParams
				? ((ViewGroup.MarginLayoutParams) initialLayoutParams).bottomMargin : 0;

		viewToProtect.setOnApplyWindowInsetsListener((v, params) -> {
			boolean isGestureEnabled = isGestureNavigationEnabledCompat(params);

			if(!isGestureEnabled) {
				int verticalMargin = PrintHelper.dpToPx(verticalMarginInDpWhenNoGestures);
				ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
				if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
					marginLayoutParams.bottomMargin = initialBottomMargin + verticalMargin;
					viewToProtect.setLayoutParams(marginLayoutParams);
				}
			}

			return v.onApplyWindowInsets(params);
		});
	}

	/**
	 * Same as adjustBottomMargin, but it grows bottom padding and keeps the other three sides
	 * unchanged.
	 */
	public void adjustBottomPadding(View viewToProtect, int verticalMarginInDpWhenNoGestures) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			return;
		}
		int initialPaddingBottom = viewToProtect.getPaddingBottom();

		viewToProtect.setOnApplyWindowInsetsListener((v, params) -> {
			boolean isGestureEnabled = isGestureNavigationEnabledCompat(params);

			if(!isGestureEnabled) {
				int verticalMargin = PrintHelper.dpToPx(verticalMarginInDpWhenNoGestures);
				viewToProtect.setPadding(
					viewToProtect.getPaddingLeft(),
					viewToProtect.getPaddingTop(),
					viewToProtect.getPaddingRight(),
					initialPaddingBottom + verticalMargin);
			}

			return v.onApplyWindowInsets(params);
		});
	}

	protected void setDarkStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			// Explicitly disable light status
			getWindow().getDecorView().setSystemUiVisibility(
				getWindow().getDecorView().getSystemUiVisibility()
				& ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	/**
	 * Copies the current window attributes so only the height changes. Nothing happens if the
	 * dialog has no window.
	 */
	protected void setDialogHeight(AlertDialog dialog, int heightInPixels) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		if (dialog.getWindow() != null) {
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.height = heightInPixels;
			dialog.getWindow().setAttributes(lp);
		}
	}

	/**
	 * Sets the window width to the display width in pixels.
	 */
	protected void setDialogActivityWidth() {
		// Display the dialog box across the full width of the screen

		// Get the screen width
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;

		// Set the width of the activity to the screen width
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = screenWidth; // Set the width to match the screen width
		getWindow().setAttributes(layoutParams);
	}

	abstract void setScreenName();

	/**
	 * Some of the functionality of this app demands Google Play Services to be installed on this device and up-to-date.
	 * Shows a dialog informing the user if the Google Play Services are not available and provides possibilities to enable them.
	 */
	private void checkPlayServices() {
        // Show an error dialog if Google Play Services are missing or need to be updated.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Only user-resolvable errors show a dialog. Other failures pass silently. 12345 is the
        // request code.
        if ((result != ConnectionResult.SUCCESS) && (googleAPI.isUserResolvableError(result))) {
			Dialog errorDialog = googleAPI.getErrorDialog(this, result, 12345);
			if (errorDialog != null) {
				errorDialog.show();
			}
        }
	}

	/**
	 * Shows a dialog that tells the user that he is not allowed to run the app on a rooted device.
	 */
	private void showRootedDeviceDialog() {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog);

		builder.setTitle(getString(R.string.rooted_android_device_alert_title));

		builder.setMessage(getString(R.string.rooted_android_device_alert_description))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.common_ok), (dialog, id) -> {
					// Kill the app
					android.os.Process.killProcess(android.os.Process.myPid());
					// Kept after killProcess as a second way to end the process.
					System.exit(1);
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns true only if this call showed the HUD. It returns false when the activity is no
	 * longer valid, the HUD is missing, or the HUD is already showing.
	 */
	public boolean showGlobalProgress() {
		if(ActivityExtensionKt.isNoMoreValid(this))
			return false;

		if (mProgressHUD != null && !mProgressHUD.isShowing()) {
			mProgressHUD.show();
			return true;
		}

		return false;
	}

	/**
	 * Returns true only if this call dismissed the HUD, with the same false cases as
	 * showGlobalProgress.
	 */
	public boolean dismissGlobalProgress() {
		if(ActivityExtensionKt.isNoMoreValid(this))
			return false;

		if (mProgressHUD != null && mProgressHUD.isShowing()) {
			mProgressHUD.dismiss();
			return true;
		}

		return false;
	}

	/**
	 * Override transition animations for swiping back in navigation and returning to the parent activity from the toolbar if exit animation would apply
	 */
	abstract void overridePendingTransitionExit();

	/**
	 * Applies the subclass exit transition after the default up navigation.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		super.onSupportNavigateUp();

		overridePendingTransitionExit();

		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		overridePendingTransitionExit();
	}

	/**
	 * The navigation_mode value 2 is treated as gesture navigation. If the setting is absent, a
	 * bottom stable inset that differs from the bottom system gesture inset is taken as gestures.
	 */
	protected boolean isGestureNavigationEnabledCompat(WindowInsets params) {
		try {
			int navigationMode = Settings.Secure.getInt(getContentResolver(), "navigation_mode");

			return navigationMode == 2;
		} catch (Settings.SettingNotFoundException ignore) {
		}

		int bottomGestureInset = params.getSystemGestureInsets().bottom;

		return params.getStableInsetBottom() != bottomGestureInset;
	}

	public interface ConfirmationErrorListener {

		void onConfirmationError(ValidationError validationError);

	}

}
