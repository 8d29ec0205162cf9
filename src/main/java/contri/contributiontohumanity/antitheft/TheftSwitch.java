/*
 * Circular toggle tile with an icon, a title and a ring: setType picks the icon and label,
 * setChecked switches colors and icons and plays a short pulse on the ring, and setSize sizes the
 * circle, ring, icon and title text together. Child views are found in onFinishInflate, so the
 * setters only work after inflation from a layout containing icon, title, main_layout and
 * selected_ring. setSize must run before setChecked, because the pulse is computed from ringSize,
 * which setSize sets and which starts at 0.
 */
package contri.contributiontohumanity.antitheft;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TheftSwitch extends RelativeLayout {
    public TheftSwitch(Context context) {
        super(context);
    }

    public TheftSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TheftSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ImageView icon;
    private TextView title;
    private LinearLayout mainLayout;
    private ImageView selectedRing;

    boolean checked;

    /**
     * Selects which entry of the icon arrays setChecked uses; it stays POCKET until setType is
     * called.
     */
    private SwitchType type = SwitchType.POCKET;
    /**
     * Both arrays are indexed by SwitchType.ordinal(), so their entries must stay in enum order:
     * POCKET, BATTERY, MOTION, SIM.
     */
    private int[] unselectedIcons = new int[] {
            R.drawable.ic_pocket,
            R.drawable.ic_charging,
            R.drawable.ic_motion,
            R.drawable.ic_dual_sim
    };
    private int[] selectedIcons = new int[] {
            R.drawable.ic_pocket_selected,
            R.drawable.ic_charging_selected,
            R.drawable.ic_motion_selected,
            R.drawable.ic_dual_sim_selected
    };

    @Override
    public void onFinishInflate() {
        icon = findViewById(R.id.icon);
        title = findViewById(R.id.title);
        mainLayout = findViewById(R.id.main_layout);
        selectedRing = findViewById(R.id.selected_ring);

        super.onFinishInflate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;

        if (this.checked) {
            Drawable mainLayoutBackground;
            mainLayoutBackground = getResources().getDrawable(R.drawable.solid_circle, getContext().getTheme());
            mainLayoutBackground.setTint(getResources().getColor(R.color.selected_background_color,
                    getContext().getTheme()));
            mainLayout.setBackground(mainLayoutBackground);
            title.setTextColor(getResources().getColor(android.R.color.white, getContext().getTheme()));

            icon.setImageResource(selectedIcons[type.ordinal()]);
        } else {
            Drawable mainLayoutBackground;
            mainLayoutBackground = getResources().getDrawable(R.drawable.solid_circle, getContext().getTheme());
            mainLayoutBackground.setTint(getResources().getColor(android.R.color.white, getContext().getTheme()));
            mainLayout.setBackground(mainLayoutBackground);
            title.setTextColor(getResources().getColor(R.color.text_color_primary, getContext().getTheme()));

            icon.setImageResource(unselectedIcons[type.ordinal()]);
        }

        int padding = getResources().getDimensionPixelSize(R.dimen.theft_switch_padding);
        // padRatio is the padding as a share of the ring size; for example, 12 px padding on a 120
        // px ring gives 0.1.
        final float padRatio = padding / this.ringSize;

        // Animates integers from 0 to 2000 * padRatio over 300 ms, so 0 to 200 for a ratio of 0.1.
        // The factor 1000 keeps precision in an int animator.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (int) (1000 * 2 * padRatio));
        valueAnimator.setDuration(300);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                // The scale rises linearly from 1 to 1 + padRatio at the midpoint and falls back
                // to 1. With padRatio 0.1, values 0, 100 and 200 give 1.0, 1.1 and 1.0.
                final float newScale = (
                        1000 * padRatio - Math.abs(1000 * padRatio - value)
                ) / 1000 + 1;
                selectedRing.setScaleX(newScale);
                selectedRing.setScaleY(newScale);
            }
        });
        valueAnimator.start();
    }

    float ringSize = 0;

    /**
     * Sets the circle to size x size and the ring to size plus ring width and gap, e.g. 200 + 4 +
     * 6 = 210 px. The icon gets size / 2.5, which is 80 px for a size of 200.
     */
    public void setSize(int size) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        params.height = size;
        params.width = size;

        params = (RelativeLayout.LayoutParams) selectedRing.getLayoutParams();
        int ringWidth = getResources().getDimensionPixelSize(R.dimen.selection_ring_width);
        int ringGap = getResources().getDimensionPixelSize(R.dimen.selection_ring_gap);
        this.ringSize = size + ringWidth + ringGap;
        params.height = (int) this.ringSize;
        params.width = (int) this.ringSize;

        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
        iconParams.width = iconParams.height = (int) (size / 2.5);

        // The title may use 86% of the size, but no more than the size minus padding on both
        // sides. For size 200 and padding 12, 172 is below 176, so 172 is kept.
        int targetWidth = (int) (size * 0.86f);
        if (targetWidth > size - getResources().getDimensionPixelSize(R.dimen.theft_switch_padding) * 2) {
            targetWidth = size - getResources().getDimensionPixelSize(R.dimen.theft_switch_padding) * 2;
        }

        // This fixed sample text is measured instead of the real title, so every switch of the
        // same size gets the same font size.
        String text = "Chargingg";
        Paint textPaint = new Paint();
        Rect bounds = new Rect();

        int value = getResources().getDimensionPixelSize(R.dimen.theft_switch_text_size);
        textPaint.setTextSize(value);
        textPaint.setAntiAlias(true);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int width = bounds.left + bounds.width();

        // Shrinks one pixel at a time, measuring before each decrement, so it ends one below the
        // first size that fits: 40 is too wide, 39 fits, and the result is 38.
        if (width > targetWidth) {
            while (width > targetWidth) {
                textPaint.setTextSize(value);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.getTextBounds(text, 0, text.length(), bounds);
                width = bounds.left + bounds.width();
                value -= 1;
            }
        } else if (width < targetWidth) {
            // Grows one pixel at a time. The loop exits one past the first size whose width
            // reaches targetWidth, and the decrement after it returns to that size. When the width
            // already equals targetWidth, neither loop runs.
            while (width < targetWidth) {
                textPaint.setTextSize(value);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.getTextBounds(text, 0, text.length(), bounds);
                width = bounds.left + bounds.width();
                value += 1;
            }

            value -= 1;
        }

        // Uses pixel units because value came from a pixel dimension.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
    }

    /**
     * Sets the unselected icon and a fixed label without reapplying the checked look, so call it
     * before setChecked.
     */
    public void setType(SwitchType type) {
        this.type = type;

        switch (type) {
            case POCKET: {
                icon.setImageResource(R.drawable.ic_pocket);
                title.setText("Pocket");
                break;
            }

            case BATTERY: {
                icon.setImageResource(R.drawable.ic_charging);
                title.setText("Charging");
                break;
            }

            case MOTION: {
                icon.setImageResource(R.drawable.ic_motion);
                title.setText("Pickup");
                break;
            }

            case SIM: {
                icon.setImageResource(R.drawable.ic_dual_sim);
                title.setText("Sim Card");
                break;
            }
        }
    }

    /**
     * Declaration order matters, because the ordinals index unselectedIcons and selectedIcons.
     */
    public enum SwitchType {
        POCKET,
        BATTERY,
        MOTION,
        SIM
    }
}
