/*
 * Tutorial page that inflates the tutorial_welcome layout without attaching it to the container
 * and keeps the result in rootView.
 */
package contri.contributiontohumanity.antitheft;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class WelcomeTutorialFragment extends androidx.fragment.app.Fragment {

    View rootView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tutorial_welcome, container, false);

        return rootView;
    }
}
