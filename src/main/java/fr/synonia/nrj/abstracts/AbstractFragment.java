/*
 * Base fragment that inflates the layout id returned by the subclass's getLayoutId, binds its
 * annotated views with ButterKnife, and, when shouldTrackLifecycle returns true, registers with
 * the application bus while resumed and unregisters on pause.
 */
package fr.synonia.nrj.abstracts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import fr.synonia.nrj.BaseApplication;

public abstract class AbstractFragment extends Fragment {

    /**
     * Subclasses override this to receive bus events; its answer must not change between resume
     * and pause, or a register would go unmatched.
     */
    public boolean shouldTrackLifecycle() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldTrackLifecycle()) BaseApplication.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (shouldTrackLifecycle()) BaseApplication.getBus().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    public abstract int getLayoutId();


}
