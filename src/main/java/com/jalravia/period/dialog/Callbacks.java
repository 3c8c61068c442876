/*
 * Nests a single no-argument confirmation callback, onConfirm, for callers to implement.
 */
package com.jalravia.period.dialog;

public class Callbacks {

	public interface Callback {
		void onConfirm();
	}
}
