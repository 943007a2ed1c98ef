package de.torralix.fleetbutler.activities;

import de.torralix.fleetbutler.R;

/**
 * A screen pushed from the right; leaving slides it back out to the right.
 */
public abstract class IndividualActivity extends BaseActivity {

	@Override
	void overridePendingTransitionExit() {
		overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
	}

	public void overridePendingTransitionAndFinish() {
		finish();
		overridePendingTransitionExit();
	}
}
