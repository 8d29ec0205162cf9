package contri.contributiontohumanity.antitheft;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class QuickSettingTutorialFragment extends androidx.g.a.d_2 {

    View rootView;

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.tutorial_quick_setting, container, false);

        ImageView quickSettingImage = (ImageView) rootView.findViewById(R.id.quick_setting_image);
        LinearLayout.LayoutParams quickSettingImageLayoutParams = (LinearLayout.LayoutParams) quickSettingImage.getLayoutParams();

        // width-to-height ratio of the tutorial image
        float widthToHeightRatio = 2.195F;

        DisplayMetrics metrics = new DisplayMetrics();
        k().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;

        // Example: a 1080 px wide display gives a height of 492 px.
        quickSettingImageLayoutParams.height = (int) (width / widthToHeightRatio);

        quickSettingImage.setLayoutParams(quickSettingImageLayoutParams);

        return rootView;
    }
}
