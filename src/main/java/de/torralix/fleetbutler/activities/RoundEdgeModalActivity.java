package de.torralix.fleetbutler.activities;

import android.os.Bundle;

import androidx.core.content.ContextCompat;

import de.torralix.fleetbutler.R;

/**
 * A modal whose content goes into R.id.container_frame.
 */
public abstract class RoundEdgeModalActivity extends ModalBluetoothConnectionAwareActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_round_edge_modal);
	}

	/**
	 * Accent background; the content's text is light on it.
	 */
	public void setAccentColorMode() {
		findViewById(R.id.container_frame).setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
	}

	public void finishActivity() {
		finish();
		overridePendingTransitionExit();
	}
}
