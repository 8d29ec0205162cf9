/*
 * A settings row made of a title, description, switch, icons, action text and divider, all found
 * by id once the layout has been inflated. Every setter changes one child view and every getter
 * reads one. The show and hide setters use GONE, so hidden parts free their space.
 */
package contri.contributiontohumanity.antitheft;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public class ListItem extends RelativeLayout {

    /**
     * Package-private, unlike the other child views, so code in the same package can reach these
     * two directly.
     */
    ImageView actionIcon;
    TextView actionText;
    private TextView titleView;
    private TextView descriptionView;
    private SwitchCompat switchView;
    private ImageView iconView;
    private View dividerView;

    public ListItem(Context context) {
        super(context);
    }

    public ListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean getChecked() {
        return switchView.isChecked();
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    /**
     * The child lookups happen only here, not in the constructors. Calling any setter or getter
     * before inflation has finished throws a NullPointerException.
     */
    @Override
    public void onFinishInflate() {
        titleView = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);
        switchView = findViewById(R.id.switch_setting);
        dividerView = findViewById(R.id.divider);
        iconView = findViewById(R.id.item_icon);
        actionIcon = findViewById(R.id.action_icon);
        actionText = findViewById(R.id.action_text);
        super.onFinishInflate();
    }

    /**
     * id must be a string resource id, not a view id.
     */
    public final void setActionButton(int id) {
        actionText.setText(getResources().getString(id));
    }

    public void setActionButtonVisible(boolean visible) {
        actionText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setActionIconVisible(boolean visible) {
        actionIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public void setDividerVisible(boolean visible) {
        dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setIcon(int iconResourceId) {
        iconView.setImageResource(iconResourceId);
        // Colour 0 is fully transparent, so the icon draws in its own colours with no visible
        // tint.
        iconView.setColorFilter(0);
    }

    public void setIconVisible(boolean visible) {
        iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSwitchVisible(boolean visible) {
        switchView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets only the start padding and sets the top, end and bottom padding to zero.
     */
    public void setTextPaddingStart(int paddingStart) {
        findViewById(R.id.text_container).setPaddingRelative(paddingStart, 0, 0, 0);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
