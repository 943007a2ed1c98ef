package de.torralix.fleetbutler.activities;

import de.torralix.fleetbutler.R;

/**
 * A modal screen that comes up from the bottom; leaving slides it back down.
 */
public abstract class ModalBluetoothConnectionAwareActivity extends BaseActivity {

	@Override
	void overridePendingTransitionExit() {
		overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom);
	}
}
