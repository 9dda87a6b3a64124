package xyz.zenlenex.misc;

import android.os.Bundle;

import base.BaseFragment;

public class ExitActivity extends BaseFragment {

    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes at once and drops the task from recents; no UI is shown.
        finishAndRemoveTask();
    }
}
