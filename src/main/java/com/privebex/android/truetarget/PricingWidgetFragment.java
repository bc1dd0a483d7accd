/*
 * Pricing tab page that reports its lifecycle to the host activity through Listener: attach, view
 * creation and detach. This lets the host know which pages exist and when their views can be
 * filled.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Page of the pricing widget tab pager. Its layout holds the target label (ebay), the current and
 * target price values and the percentage seek bar that PricingWidgetActivity fills. The tab
 * position is in the "index" argument set by the pager adapter.
 */
public class PricingWidgetFragment extends Fragment {

    public interface Listener {
        void onFragmentAttached(PricingWidgetFragment fragment);

        void onFragmentDetached(PricingWidgetFragment fragment);

        void onFragmentViewCreated(Fragment fragment);
    }

    private Listener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Callbacks happen only when the host activity implements Listener; otherwise listener
        // stays null and the other callbacks are skipped.
        if (context instanceof Listener) {
            listener = (Listener) context;
            listener.onFragmentAttached(this);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false since the fragment manager places the view in the container.
        return inflater.inflate(R.layout.pricing_widget_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onAttach always runs before the view exists, so the listener is already set if the host
        // supports it.
        if (listener != null) {
            listener.onFragmentViewCreated(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener.onFragmentDetached(this);
            listener = null;
        }
    }
}
