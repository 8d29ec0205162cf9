/*
 * Checks the HowItWorks pager both as the first-launch tutorial and when it is opened from
 * MainActivity's menu. walkToTheLastPage builds the activity from the given intent and checks for
 * four dots. It presses Next three times, checking the pager index 1, 2 and 3 and the hidden skip
 * button. It then returns the last button, whose label depends on how the tutorial was opened.
 * Intents come from nextActivity, so each step reads the activity that the one before it started.
 */
package contri.contributiontohumanity.antitheft;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TutorialTest extends AppTestBase {

    /** Opens the tutorial and walks its four pages with Next; gives the last page's button. */
    private Button walkToTheLastPage(Intent intent) {
        HowItWorks tutorial = Robolectric.buildActivity(HowItWorks.class, intent).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.view_pager);
        Button next = tutorial.findViewById(R.id.btn_next);
        // The dot count is the page count. "Next" is checked only on pages 0 to 2, before each
        // press.
        assertEquals(4, ((LinearLayout) tutorial.findViewById(R.id.layoutDots)).getChildCount());
        for (int page = 1; page < 4; page++) {
            assertEquals("Next", next.getText().toString());
            next.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.GONE, tutorial.findViewById(R.id.btn_skip).getVisibility());
        return next;
    }

    @Test
    public void theFirstLaunchShowsTheTutorialWhichStartsTheMainScreen() {
        // Without first_launch, MainActivity hands over to the tutorial and finishes at once.
        preferences.edit().remove("first_launch").commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertTrue(Robolectric.buildActivity(MainActivity.class, launch).setup().get().isFinishing());

        Button start = walkToTheLastPage(nextActivity());
        assertEquals("Start", start.getText().toString());
        // first_launch is already false before Start is pressed.
        assertFalse(preferences.getBoolean("first_launch", true));
        // Start opens MainActivity, which now stays open, and no further activity follows.
        start.performClick();
        Intent main = nextActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(MainActivity.class, main).setup().get().isFinishing());
        assertNull(nextActivity());
    }

    @Test
    public void fromTheMenuTheLastPageSaysDone() {
        MainActivity activity = launch();
        // Opened from the menu, the same four pages end with "Done" instead of "Start".
        shadowOf(activity).clickMenuItem(R.id.how_it_works_layout);
        assertEquals("Done", walkToTheLastPage(nextActivity()).getText().toString());
    }
}
