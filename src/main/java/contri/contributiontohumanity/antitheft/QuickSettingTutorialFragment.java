/*
 * Tutorial page that inflates the quick-setting layout and sets its image's height from the screen
 * width, keeping a fixed width-to-height ratio.
 */
package contri.contributiontohumanity.antitheft;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class QuickSettingTutorialFragment extends androidx.fragment.app.Fragment {

    View rootView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tutorial_quick_setting, container, false);

        ImageView quickSettingImage = rootView.findViewById(R.id.quick_setting_image);
        LinearLayout.LayoutParams quickSettingImageLayoutParams = (LinearLayout.LayoutParams) quickSettingImage.getLayoutParams();

        // width-to-height ratio of the tutorial image
        float widthToHeightRatio = 2.195F;

        DisplayMetrics metrics = new DisplayMetrics();
        // Uses the full display width, not the container's, so the computed height assumes the
        // image spans the screen width.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;

        // For example, a 1080 px wide screen gives 1080 / 2.195 ≈ 492.03, truncated to 492 px.
        quickSettingImageLayoutParams.height = (int) (width / widthToHeightRatio);

        quickSettingImage.setLayoutParams(quickSettingImageLayoutParams);

        return rootView;
    }
}
