package com.mivitra.taxi.client.feature.trip.event;

/**
 * Action 0 shows the toolbar's back arrow, 1 the drawer indicator.
 */
public class ToolBarNavigationEvent {

	private int action;

	public ToolBarNavigationEvent(int action) {
		this.action = action;
	}

	public int getAction() {
		return action;
	}
}
