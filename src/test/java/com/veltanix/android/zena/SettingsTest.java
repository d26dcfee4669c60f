/*
 * Checks the settings area under Robolectric. It covers the settings list opening its three
 * screens, editing and saving the booker's personal details, the about screen's link rows and
 * links, the changelog list, and the help and feedback menu items on the main screen. Tests that
 * need a stored user call signUp first; the about and changelog tests start their screens with no
 * user.
 */
package com.veltanix.android.zena;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanix.android.zena.activities.AboutActivity;
import com.veltanix.android.zena.activities.ChangelogActivity;
import com.veltanix.android.zena.activities.SettingsActivity;
import com.veltanix.android.zena.activities.UserActivity;
import com.veltanix.android.zena.activities.ZenaActivity;
import com.veltanix.android.zena.models.Penumpang;

import io.paperdb.Paper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        signUp();
        ZenaActivity main = start(ZenaActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = follow(SettingsActivity.class);
        assertEquals("Informasi pribadi\nChangelog\nTentang aplikasi\n", texts(settings.findViewById(R.id.container)));
        // The two arrays are parallel: the row at index i must open the screen at index i, so both
        // need the same length and order.
        int[] rows = {R.id.personal_information, R.id.changelog, R.id.about_application};
        Class<?>[] screens = {UserActivity.class, ChangelogActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // Each click is checked against the next started intent at once, so every row is
            // matched to its own screen.
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static EditText field(UserActivity user, int id) {
        return (EditText) user.findViewById(id);
    }

    @Test
    public void personalInformationIsEditedAndSaved() throws Exception {
        signUp();
        UserActivity user = start(UserActivity.class);
        assertEquals("Budi", field(user, R.id.nama_depan).getText().toString());
        assertEquals("Santoso", field(user, R.id.nama_belakang).getText().toString());
        assertEquals("budi@example.com", field(user, R.id.email).getText().toString());
        // Outside edit mode the phone field is disabled; the edit menu item enables it.
        assertFalse(field(user, R.id.phone).isEnabled());

        shadowOf(user).clickMenuItem(R.id.action_edit);
        View save = user.findViewById(R.id.edit);
        assertTrue(field(user, R.id.phone).isEnabled());
        assertEquals(View.VISIBLE, save.getVisibility());
        // The save button follows the form's validity: an email without a domain or an empty phone
        // disables it, and it is enabled again once all fields are valid.
        assertTrue(save.isEnabled());
        field(user, R.id.email).setText("budi@");
        assertFalse(save.isEnabled());
        field(user, R.id.email).setText("budi.s@example.com");
        field(user, R.id.phone).setText("");
        assertFalse(save.isEnabled());
        field(user, R.id.phone).setText("0899");
        field(user, R.id.nama_depan).setText("Budi Adi");
        assertTrue(save.isEnabled());

        save.performClick();
        // Saving writes the email to the default shared preferences and the phone to the booker
        // record in Paper. It then leaves edit mode, with save hidden and fields disabled.
        assertEquals("budi.s@example.com", PreferenceManager.getDefaultSharedPreferences(app).getString("useremail", ""));
        assertEquals("0899", ((Penumpang) Paper.book().read("PEMESAN")).telepon);
        assertEquals(View.GONE, save.getVisibility());
        assertFalse(field(user, R.id.email).isEnabled());
        // A second activity reads the details back from storage, showing the new first name and
        // the unchanged last name.
        UserActivity again = start(UserActivity.class);
        assertEquals("Budi Adi", field(again, R.id.nama_depan).getText().toString());
        assertEquals("Santoso", field(again, R.id.nama_belakang).getText().toString());
    }

    @Test
    public void aboutShowsTheLinksThatAreOn() throws Exception {
        AboutActivity about = start(AboutActivity.class);
        assertEquals("Zena versi 1.0", ((TextView) about.findViewById(R.id.tiketux)).getText().toString());
        // The link rows are visible only after a wait; each row then shows or hides on its own,
        // and the twitter row stays hidden.
        waitFor(() -> about.findViewById(R.id.layout_website).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, about.findViewById(R.id.layout_fb).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.layout_twit).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.layout_insta).getVisibility());
        // Clicking a link starts an intent whose data string is that link.
        about.findViewById(R.id.website).performClick();
        assertEquals("https://www.travel-app.example", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.instagram).performClick();
        assertEquals("https://www.instagram.com/zena.shuttle", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void changelogListsBothReleases() throws Exception {
        ChangelogActivity changelog = start(ChangelogActivity.class);
        RecyclerView list = (RecyclerView) changelog.findViewById(R.id.recycler_view);
        // Ten rows in all for the two releases: row 0 is a release heading and row 2 a change
        // line.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Versi 1.1 Januari 19, 2017", ((TextView) row(list, 0).findViewById(R.id.text)).getText().toString());
        assertEquals("Bug: Fix timeout", ((TextView) row(list, 2).findViewById(R.id.text)).getText().toString());
        // Row 3 has row 0's view type and row 4 has another, so the list mixes at least two row
        // types.
        assertEquals(list.getAdapter().getItemViewType(0), list.getAdapter().getItemViewType(3));
        assertFalse(list.getAdapter().getItemViewType(3) == list.getAdapter().getItemViewType(4));
    }

    @Test
    public void helpAndFeedbackOpenTheFaqAndAMail() throws Exception {
        signUp();
        ZenaActivity main = start(ZenaActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_help);
        assertEquals("https://www.ticketing.example/faq", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.action_send_feedback);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Feedback goes through a chooser, and the mail intent it offers is carried in the
        // chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@ticketing.example", mail.getDataString());
    }
}
