/*
 * Maps view IDs and the fixed codes 1001 to 1007 to the names that AdManager.recordClick logs as
 * analytics content types and uses in CLICK_ preference keys.
 */
package contri.contributiontohumanity.antitheft;

import android.util.LongSparseArray;

public final class ResourceNameMap {
    /**
     * Static, so each constructor call writes into the same map. append replaces the value of a
     * key already present, so building the map again leaves the same contents.
     */
    public static LongSparseArray<String> resourceNames = new LongSparseArray<>();

    public ResourceNameMap() {
        resourceNames.append(R.id.contact_image, "CONTACT_IMAGE");
        resourceNames.append(R.id.save, "SAVE_OWNER_INFO");
        resourceNames.append(R.id.share_this_app, "SHARE_APP_LINK");
        resourceNames.append(R.id.about_app, "ABOUT_APP");
        resourceNames.append(R.id.rate_us, "RATE_US");
        resourceNames.append(R.id.main_switch, "MAIN_SWITCH");
        resourceNames.append(R.id.pocket_switch, "POCKET_SWITCH");
        resourceNames.append(R.id.charging_switch, "CHARGING_SWITCH");
        resourceNames.append(R.id.motion_switch, "MOTION_SWITCH");
        resourceNames.append(R.id.sim_switch, "SIM_SWITCH");
        resourceNames.append(R.id.owner_info_layout, "OWNER_INFO_LAYOUT");
        resourceNames.append(R.id.activation_time_layout, "ACTIVATION_TIME_LAYOUT");
        resourceNames.append(R.id.alarm_tone_layout, "ALARM_TONE_LAYOUT");
        resourceNames.append(R.id.alarm_mode_layout, "ALARM_MODE_LAYOUT");
        resourceNames.append(R.id.alarm_volume_layout, "ALARM_VOLUME_LAYOUT");
        resourceNames.append(R.id.how_it_works_layout, "HOW_IT_WORKS_LAYOUT");
        resourceNames.append(R.id.unlock_click, "UNLOCK_CLICK");
        resourceNames.append(R.id.call_button, "CALL_BUTTON");

        // These codes are used as keys in place of a view ID. A code equal to an R.id value would
        // make the later append replace the earlier name.
        resourceNames.append(1001, "ACTIVATION_TIME");
        resourceNames.append(1002, "TONE_VALUE");
        resourceNames.append(1003, "MODE_VALUE");
        resourceNames.append(1004, "ALARM_VOLUME");
        resourceNames.append(1005, "QUICK_TILE");
        resourceNames.append(1006, "QUICK_TILE_ADDED");

        resourceNames.append(R.id.main_tutorial_next, "TUTORIAL_NEXT");
        resourceNames.append(R.id.skip_tutorial, "TUTORIAL_SKIP");
        resourceNames.append(R.id.next_tutorial, "BTN_NEXT_TUTORIAL");
        resourceNames.append(R.id.previous_tutorial, "BTN_PREV_TUTORIAL");

        resourceNames.append(1007, "UPDATE_APP");

        resourceNames.append(R.id.contact_developer, "CONTACT_DEVELOPER");
    }
}
