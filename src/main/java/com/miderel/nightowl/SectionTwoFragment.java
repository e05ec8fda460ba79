/*
 * Shows the fragment_section_two layout, given to the Fragment constructor so that no onCreateView
 * is needed.
 */
package com.miderel.nightowl;

import androidx.fragment.app.Fragment;

/**
 * The settings section: the schedule and the settings screens, one under the other in one
 * scrolling page (fragment_section_two names both).
 */
public class SectionTwoFragment extends Fragment {

    public SectionTwoFragment() {
        super(R.layout.fragment_section_two);
    }

    /**
     * Takes no arguments; the factory only returns a plain new instance.
     */
    public static SectionTwoFragment newInstance() {
        return new SectionTwoFragment();
    }
}
