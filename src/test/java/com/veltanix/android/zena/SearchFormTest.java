/*
 * Drives the travel search screen end to end under Robolectric: each test signs up, starts the
 * search activity and works its cards. Each card opens a picker fragment in one shared container.
 * The pick helpers click a card, wait for the picker's list or calendar to reach an expected
 * state, click a row or day cell, then wait for the picker to be gone. So picks run one at a time,
 * in the order branch, route, then date or schedule, where a later card depends on an earlier one.
 * The activity field is set by openSearch and read by the card and picker helpers.
 */
package com.veltanix.android.zena;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.timessquare.CalendarCellView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.veltanix.android.zena.activities.KursiActivity;
import com.veltanix.android.zena.activities.PenumpangTambahActivity;
import com.veltanix.android.zena.activities.ZenaActivity;
import com.veltanix.android.zena.models.CariTravel;
import com.veltanix.android.zena.models.Jadwal;
import com.veltanix.android.zena.models.Penumpang;
import com.veltanix.android.zena.utils.DateUtils;

import io.paperdb.Paper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchFormTest extends AppTest {

    /**
     * Null until openSearch sets it, so any helper that reads a card or the picker needs
     * openSearch called first.
     */
    private ZenaActivity activity;

    private void openSearch() throws Exception {
        signUp();
        activity = start(ZenaActivity.class);
        // The wait's condition is that the departure card exists and is enabled, so the first
        // click on it comes only after that.
        waitFor(() -> activity.findViewById(R.id.keberangkatan) != null && activity.findViewById(R.id.keberangkatan).isEnabled());
    }

    private TextView card(int id) {
        return (TextView) activity.findViewById(id);
    }

    private Fragment picker() {
        // Every picker uses this one container, so this returns whichever picker is open, or null
        // when none is; the pick helpers wait for null to know a choice has closed it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.edit_mode_fragment_container);
    }

    /**
     * The picker's list once it holds the given number of rows.
     */
    private RecyclerView list(int id, int rows) throws Exception {
        // The exact row count is part of the condition, so the wait does not end on a list that is
        // still filling or that holds another picker's rows; a wrong expected count keeps the
        // condition false.
        waitFor(() -> picker() != null && picker().getView() != null && picker().getView().findViewById(id) != null
                && ((RecyclerView) picker().getView().findViewById(id)).getAdapter() != null
                && ((RecyclerView) picker().getView().findViewById(id)).getAdapter().getItemCount() == rows);
        return (RecyclerView) picker().getView().findViewById(id);
    }

    private String text(View row) {
        return ((TextView) row.findViewById(R.id.text)).getText().toString();
    }

    private void pickBranch(int position, String name) throws Exception {
        card(R.id.keberangkatan).performClick();
        RecyclerView branches = list(R.id.recycler_view, 4);
        View row = row(branches, position);
        // Checking the row's name before the click makes a change in branch order fail here, not
        // in later card assertions.
        assertEquals(name, text(row));
        row.performClick();
        waitFor(() -> picker() == null);
    }

    private void pickRoute(int position, int rows) throws Exception {
        card(R.id.tujuan).performClick();
        row(list(R.id.recycler_view, rows), position).performClick();
        waitFor(() -> picker() == null);
    }

    /**
     * Days ahead of today that fall on a Sunday (or not), within the agent's 30 days.
     */
    private static Date day(boolean sunday) {
        Calendar day = Calendar.getInstance();
        day.setTime(DateUtils.today());
        // Steps one day at a time until the day's Sunday-ness matches the flag, so the result is
        // always at least one day past today. With today a Saturday and sunday false, Sunday fails
        // the match and the following Monday, two days ahead, is returned.
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while ((day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) != sunday);
        return day.getTime();
    }

    private void pickDate(Date date) throws Exception {
        card(R.id.tgl_berangkat).performClick();
        // Each poll re-measures and lays out the picker's view through cell, so month rows that
        // appear only on layout are built before the lookup.
        waitFor(() -> cell(picker().getView(), date) != null);
        cell(picker().getView(), date).performClick();
        waitFor(() -> picker() == null);
    }

    /**
     * The day's cell of the calendar (null for no such cell); a null date counts the days that
     * can be picked instead, in the returned cell's tag.
     */
    private static View cell(View view, Date date) throws Exception {
        // The view is measured and laid out at a fixed size on every call so the calendar's month
        // views have children to walk.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 8000);
        List<CalendarCellView> cells = new ArrayList<>();
        collect(view, cells);
        for (CalendarCellView cell : cells) {
            // The date comes from the tag, so untagged cells cannot match and are skipped.
            if (cell.getTag() == null) {
                continue;
            }
            // The date is read by reflection through a getDate method declared on the tag's own
            // class; a tag class without it makes this throw to the caller.
            Method getDate = cell.getTag().getClass().getDeclaredMethod("getDate");
            getDate.setAccessible(true);
            // Only current-month cells match, so a day repeated as padding in a neighbouring
            // month's grid is not returned. Date.equals compares milliseconds, so the date given
            // must carry the calendar's time of day, as dates built from DateUtils.today() do. A
            // null date never matches.
            if (cell.isCurrentMonth() && getDate.invoke(cell.getTag()).equals(date)) {
                return cell;
            }
        }
        return null;
    }

    private static int selectableDays(View view) throws Exception {
        // Called with null for its layout step alone: no cell equals null, so it returns null and
        // leaves the calendar laid out for the walk below.
        cell(view, null);
        List<CalendarCellView> cells = new ArrayList<>();
        collect(view, cells);
        int days = 0;
        for (CalendarCellView cell : cells) {
            // Only cells of their own month that are selectable count, so padding days from
            // adjacent months are not counted twice.
            days += cell.isCurrentMonth() && cell.isSelectable() ? 1 : 0;
        }
        return days;
    }

    /**
     * Depth-first walk that collects a calendar cell without looking inside it and recurses into
     * every other view group.
     */
    private static void collect(View view, List<CalendarCellView> cells) {
        if (view instanceof CalendarCellView) {
            cells.add((CalendarCellView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    private void pickSchedule(int position) throws Exception {
        card(R.id.jadwal_berangkat).performClick();
        // The schedule picker's list has another id than the other pickers, and the expected count
        // is fixed at two, so this helper fits only routes with two schedules.
        RecyclerView schedules = list(R.id.recycler, 2);
        row(schedules, position).performClick();
        waitFor(() -> picker() == null);
    }

    private RecyclerView openPassengers(int rows) throws Exception {
        card(R.id.penumpang).performClick();
        return list(R.id.recycler_view, rows);
    }

    private void closePicker() throws Exception {
        // Both a down and an up back key event are dispatched to make a full key press; the wait
        // then holds until no picker is in the container.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> picker() == null);
    }

    @Test
    public void branchesLoadUnderCityHeadersAndRefreshWithoutDoubling() throws Exception {
        openSearch();
        card(R.id.keberangkatan).performClick();
        RecyclerView branches = list(R.id.recycler_view, 4);
        StickyRecyclerHeadersAdapter<?> headers = (StickyRecyclerHeadersAdapter<?>) branches.getAdapter();
        // Rows 0 and 1 share a header id and row 2 starts a new one, so the first two branches are
        // grouped under one city.
        assertEquals(headers.getHeaderId(0), headers.getHeaderId(1));
        assertNotEquals(headers.getHeaderId(1), headers.getHeaderId(2));
        // Each header is rebuilt and bound per position, so the text has a header line then a
        // branch line for every row, repeating the city where rows share a header.
        assertEquals("Bandung\nDipatiukur\nBandung\nPasteur\nBogor\nTajur\nJakarta\nBlok M\n", headerTexts(branches, headers));

        ((SwipeRefreshLayout.OnRefreshListener) picker()).onRefresh();
        waitFor(() -> !((SwipeRefreshLayout) picker().getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        // Still four rows after the reload, so a refresh replaces the branch list instead of
        // appending to it.
        assertEquals(4, branches.getAdapter().getItemCount());
    }

    @SuppressWarnings("unchecked")
    private String headerTexts(RecyclerView list, StickyRecyclerHeadersAdapter headers) throws Exception {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < headers.getItemCount(); i++) {
            RecyclerView.ViewHolder header = headers.onCreateHeaderViewHolder(list);
            headers.onBindHeaderViewHolder(header, i);
            out.append(text(header.itemView)).append('\n').append(text(row(list, i))).append('\n');
        }
        return out.toString();
    }

    @Test
    public void branchThenRouteSetTheCardsAndANewBranchClearsTheRoute() throws Exception {
        openSearch();
        pickBranch(0, "Dipatiukur");
        assertEquals("Dipatiukur", card(R.id.keberangkatan).getText().toString());
        card(R.id.tujuan).performClick();
        // The first branch lists exactly two routes, in the order the two assertions below fix.
        RecyclerView routes = list(R.id.recycler_view, 2);
        assertEquals("Tajur", text(row(routes, 0)));
        assertEquals("Blok M", text(row(routes, 1)));
        row(routes, 1).performClick();
        waitFor(() -> picker() == null);
        assertEquals("Blok M", card(R.id.tujuan).getText().toString());

        pickBranch(1, "Pasteur");
        // Choosing another branch puts the route card back to its title prompt, discarding the
        // route picked for the earlier branch.
        assertEquals(app.getString(R.string.title_pilih_tujuan), card(R.id.tujuan).getText().toString());
        card(R.id.tujuan).performClick();
        // For the second branch the route picker shows its message view, so the wait checks that
        // view rather than a row count.
        waitFor(() -> picker() != null && picker().getView() != null
                && picker().getView().findViewById(R.id.message).getVisibility() == View.VISIBLE);
    }

    @Test
    public void calendarKeepsToTheTicketingLimitsAndADateClearsTheSchedule() throws Exception {
        openSearch();
        pickBranch(0, "Dipatiukur");
        pickRoute(1, 2);
        // A schedule is picked before any date, so this list belongs to the date the card starts
        // with.
        pickSchedule(0);
        assertEquals("Pukul 06:00", card(R.id.jadwal_berangkat).getText().toString());

        // day(false) gives the first non-Sunday after today, which is not always tomorrow.
        Date tomorrow = day(false);
        card(R.id.tgl_berangkat).performClick();
        waitFor(() -> cell(picker().getView(), tomorrow) != null);
        // Today's own cell is selectable, so the pickable range begins at today.
        assertTrue(((CalendarCellView) cell(picker().getView(), DateUtils.today())).isSelectable());
        // Exactly 30 selectable current-month cells across all months the calendar shows.
        assertEquals(30, selectableDays(picker().getView()));
        cell(picker().getView(), tomorrow).performClick();
        waitFor(() -> picker() == null);
        assertEquals(DateUtils.getDateFormatCard(tomorrow), card(R.id.tgl_berangkat).getText().toString());
        // Picking a date resets the schedule card to its prompt, dropping the schedule chosen for
        // the earlier date.
        assertEquals(app.getString(R.string.title_pilih_jadwal_berangkat), card(R.id.jadwal_berangkat).getText().toString());
    }

    @Test
    public void schedulesShowFreeSeatsAndPromoPricesOrTheNotExistMessage() throws Exception {
        openSearch();
        pickBranch(0, "Dipatiukur");
        pickRoute(1, 2);
        card(R.id.jadwal_berangkat).performClick();
        RecyclerView schedules = list(R.id.recycler, 2);
        // The activity is paused and resumed with the picker open, and the row is read only
        // afterwards, so the list must still be usable after that round trip.
        controller(activity).pause().resume();
        View promo = row(schedules, 1);
        // Row 1 carries the free-seat count in its primary text and a price range in its secondary
        // text.
        assertEquals("Pukul 10:00 Tersedia 8 Kursi", ((TextView) promo.findViewById(R.id.primary)).getText().toString());
        assertEquals("Rp 100.000 - Rp 120.000", ((TextView) promo.findViewById(R.id.secondary)).getText().toString());
        promo.performClick();
        waitFor(() -> picker() == null);
        assertEquals("Pukul 10:00", card(R.id.jadwal_berangkat).getText().toString());

        // Route 0 with a non-Sunday date is a combination with no schedules, which the schedule
        // card reports through a snackbar.
        pickRoute(0, 2);
        pickDate(day(false));
        card(R.id.jadwal_berangkat).performClick();
        waitFor(() -> app.getString(R.string.message_departure_schedule_not_exist).equals(snackbar(activity)));
    }

    @Test
    public void passengersAreTickedAddedAndDeleted() throws Exception {
        openSearch();
        RecyclerView passengers = openPassengers(1);
        // Row 0 is the booker, whose delete control is hidden, so it cannot be removed.
        CheckBox booker = (CheckBox) row(passengers, 0).findViewById(R.id.nama);
        assertEquals("Budi Santoso", booker.getText().toString());
        assertEquals(View.GONE, row(passengers, 0).findViewById(R.id.hapus).getVisibility());
        booker.performClick();
        // The card lists ticked passengers by first name.
        assertEquals("Budi", card(R.id.penumpang).getText().toString());

        picker().getView().findViewById(R.id.button_tambah).performClick();
        // The add button's intent is taken from the activity and the add screen is started by hand
        // with it, since Robolectric only records started activities.
        Intent request = shadowOf(activity).getNextStartedActivity();
        PenumpangTambahActivity tambah = start(PenumpangTambahActivity.class, request);
        tambah.findViewById(R.id.tambah).performClick();
        // An empty form is refused with a snackbar.
        assertEquals(app.getString(R.string.message_form_not_complete), snackbar(tambah));
        ((EditText) tambah.findViewById(R.id.nama_depan)).setText("Ani");
        ((EditText) tambah.findViewById(R.id.nama_belakang)).setText("Wijaya");
        tambah.findViewById(R.id.tambah).performClick();
        assertTrue(tambah.isFinishing());
        // The added passenger is stored in Paper under an indexed key, the first one at index 1.
        assertEquals("Ani", ((Penumpang) Paper.book().read("PENUMPANG_1")).namaDepan);
        // The add screen's result is handed back to the search activity by hand, and that is what
        // grows the open list to two rows.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(tambah).getResultIntent());
        assertEquals(2, passengers.getAdapter().getItemCount());

        ((CheckBox) row(passengers, 1).findViewById(R.id.nama)).performClick();
        assertEquals("Budi, Ani", card(R.id.penumpang).getText().toString());

        // Deleting goes through a confirmation dialog. The main looper is idled so the dialog is
        // showing before its positive button is clicked, then idled again so the deletion's
        // follow-up work runs.
        row(passengers, 1).findViewById(R.id.hapus).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(Paper.book().read("PENUMPANG_1"));
        assertEquals(1, passengers.getAdapter().getItemCount());
        // Deleting logged no error entry under the Event tag.
        assertTrue(ShadowLog.getLogsForTag("Event").stream().noneMatch(log -> log.type == Log.ERROR));
        // The deleted passenger had been ticked, so the card drops that name and keeps only the
        // booker.
        assertEquals("Budi", card(R.id.penumpang).getText().toString());

        closePicker();
        // Reopening shows one row again, so the deleted passenger is gone from what the picker
        // loads, not only from the adapter held before.
        passengers = openPassengers(1);
        picker().getView().findViewById(R.id.button_tambah).performClick();
        request = shadowOf(activity).getNextStartedActivity();
        tambah = start(PenumpangTambahActivity.class, request);
        ((EditText) tambah.findViewById(R.id.nama_depan)).setText("Citra");
        ((EditText) tambah.findViewById(R.id.nama_belakang)).setText("Lestari");
        tambah.findViewById(R.id.tambah).performClick();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(tambah).getResultIntent());
        // The next passenger lands at index 2, so the freed index 1 is not reused here.
        assertEquals("Citra", ((Penumpang) Paper.book().read("PENUMPANG_2")).namaDepan);
        assertEquals("Citra Lestari", ((CheckBox) row(passengers, 1).findViewById(R.id.nama)).getText().toString());

        // The booking-check dialog is opened from the menu, filled and dismissed with its negative
        // button, and a delete is done after it closes.
        shadowOf(activity).clickMenuItem(R.id.action_cek_booking);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog cek = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) cek.findViewById(R.id.kode_booking)).setText("ZEN00001");
        ((EditText) cek.findViewById(R.id.email)).setText("budi@example.com");
        cek.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        row(passengers, 1).findViewById(R.id.hapus).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(Paper.book().read("PENUMPANG_2"));
        // No screen was started, neither by dismissing the booking-check dialog nor by the delete.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("Event").stream().noneMatch(log -> log.type == Log.ERROR));
    }

    @Test
    public void searchMarksTheMissingCardOrOpensTheSeats() throws Exception {
        openSearch();
        card(R.id.button_search).performClick();
        // With nothing picked, search gives the departure card the error background colour and
        // starts no screen.
        assertEquals(app.getResources().getColor(R.color.colorCardErrorBackground),
                ((ColorDrawable) card(R.id.keberangkatan).getBackground()).getColor());
        assertNull(shadowOf(activity).getNextStartedActivity());

        pickBranch(0, "Dipatiukur");
        pickRoute(1, 2);
        // Schedule 1 is picked and then schedule 0, so what search sends shows the later choice
        // replacing the earlier one.
        pickSchedule(1);
        pickSchedule(0);
        ((CheckBox) row(openPassengers(1), 0).findViewById(R.id.nama)).performClick();
        closePicker();
        card(R.id.button_search).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KursiActivity.class.getName(), intent.getComponent().getClassName());
        CariTravel cariTravel = (CariTravel) intent.getSerializableExtra("com.veltanix.android.zenaCARI_TRAVEL");
        assertEquals("ZEN", cariTravel.kode_agen);
        // The schedule code and null promo belong to the 06:00 schedule, not the promo schedule
        // picked first.
        assertEquals("DU-BL-0600", cariTravel.kode_jadwal);
        assertNull(cariTravel.promo);
        assertEquals(11, cariTravel.id_jurusan);
        // No date was picked, so the departure date sent is today's, compared as milliseconds.
        assertEquals(DateUtils.today().getTime(), cariTravel.tgl_berangkat);
        assertEquals(1, cariTravel.jml_penumpang);
        assertEquals("Budi", cariTravel.nama_penumpang);
        assertEquals("06:00", ((Jadwal) intent.getSerializableExtra("com.veltanix.android.zenaJADWAL")).jam_berangkat);
        // Starting the seat screen leaves the search activity open.
        assertFalse(activity.isFinishing());
    }
}
