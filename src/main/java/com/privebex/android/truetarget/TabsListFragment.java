/*
 * Passes three lifecycle moments of a list fragment to its host: attach, view creation and detach.
 * The listener is captured in onAttach, used in onViewCreated and released in onDetach, so the
 * callbacks follow that lifecycle order and stop once the fragment is detached.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

/**
 * List page of a tab pager. The hosting activity, when it implements Listener, is told when the
 * fragment attaches, detaches and has its list view ready; the tab position is in the "index"
 * argument set by the pager adapter.
 */
public class TabsListFragment extends ListFragment {

    public interface Listener {
        void onFragmentAttached(TabsListFragment fragment);

        void onFragmentDetached(TabsListFragment fragment);

        void onFragmentViewCreated(ListFragment fragment);
    }

    private Listener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that doesn't implement Listener gets no callbacks at all; listener stays null and
        // the later null checks skip the calls.
        if (context instanceof Listener) {
            listener = (Listener) context;
            listener.onFragmentAttached(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.onFragmentViewCreated(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener.onFragmentDetached(this);
            // Cleared after the detach callback, so the fragment drops its reference to the old
            // host and reports nothing more until the next onAttach.
            listener = null;
        }
    }
}
