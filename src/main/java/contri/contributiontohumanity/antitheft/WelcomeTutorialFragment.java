package contri.contributiontohumanity.antitheft;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class WelcomeTutorialFragment extends androidx.g.a.d_2 {

    View rootView;

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        // Not attached here; the container attaches the returned view.
        rootView = inflater.inflate(R.layout.tutorial_welcome, container, false);

        return rootView;
    }
}
