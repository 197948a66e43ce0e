/*
 * Follows subject records through three screens: MainActivity's subject header opens
 * subjlistActivity, whose add button or a long press on a photo opens subjeditActivity. Each step
 * is started by hand from the intent the previous screen sent, and results are handed back with
 * back. Outcomes are checked in the SQLite subjects table through count and in the list adapter's
 * row count. The state the tests start from holds one subject, queried as _id 1. The camera test
 * drives the edit screen's lifecycle step by step with an ActivityController to imitate screen
 * rotations while the camera or a question is open.
 */
package net.solmelio.feverlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Calendar;

/** Job 2: subjects, from MainActivity's subject header through subjlistActivity to subjeditActivity. */
@RunWith(RobolectricTestRunner.class)
public class subjeditActivityTest extends AppTestSupport {

    @Test
    public void addEditPickAndDeleteSubjects() throws Exception {
        MainActivity main = launchMain();
        // The header is the view of the fragment tagged "subject" (see header below); tapping its
        // name opens the subject list.
        header(main).findViewById(R.id.name).performClick();
        Intent toList = nextStarted(main);
        subjlistActivity list = start(subjlistActivity.class, toList);
        ListView rows = list.findViewById(R.id.listview);
        // One row at the start: the subject that later queries address as _id 1.
        assertEquals(1, rows.getAdapter().getCount());

        // Add a person: name, age 8, weight 25 kg.
        list.findViewById(R.id.addnew).performClick();
        Intent toAdd = nextStarted(list);
        subjeditActivity add = start(subjeditActivity.class, toAdd);
        type(add, R.id.name, "Anna");
        type(add, R.id.age, "8");
        type(add, R.id.baros, "25");
        menu(add, R.id.action_save);
        // Age is stored as a birth year. Typing 8 in year Y must store Y − 8, which is bound as a
        // string argument in the query below.
        String born = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 8);
        assertEquals(1, count("SELECT count(*) FROM subjects WHERE name='Anna' AND age=? AND baros=25", born));
        // count returns the single value its query selects, so here it yields her _id, which the
        // edit intent must carry.
        long anna = count("SELECT _id FROM subjects WHERE name='Anna'");
        back(list, toAdd, add);
        assertEquals(2, rows.getAdapter().getCount());

        // Long press on her photo opens her for editing; the screen shows the stored values.
        row(rows, 1).findViewById(R.id.foto).performLongClick();
        Intent toEdit = nextStarted(list);
        // The subject to edit travels as the long extra "subject_id"; 0 would mean the extra is
        // missing.
        assertEquals(anna, toEdit.getLongExtra("subject_id", 0));
        subjeditActivity edit = start(subjeditActivity.class, toEdit);
        // The edit screen turns the stored birth year back into an age of 8.
        assertEquals("8", text(edit, R.id.age));
        assertEquals("25", text(edit, R.id.baros));
        type(edit, R.id.name, "Anna B");
        type(edit, R.id.baros, "27");
        menu(edit, R.id.action_save);
        // The same _id with the new values shows that saving an opened subject updates her row
        // instead of inserting a second one.
        assertEquals(1, count("SELECT count(*) FROM subjects WHERE _id=? AND name='Anna B' AND age=? AND baros=27",
                String.valueOf(anna), born));
        back(list, toEdit, edit);

        // Tapping her row makes her the current subject, and MainActivity shows her.
        shadowOf(rows).performItemClick(1);
        // A tap on a row finishes the list rather than starting another screen.
        assertTrue(list.isFinishing());
        back(main, toList, list);
        // The choice of current subject is kept as "subjid" in "appPrefs", and MainActivity's
        // header and visible fragment follow it.
        assertEquals(anna, context.getSharedPreferences("appPrefs", 0).getLong("subjid", 0));
        assertEquals("Anna B", ((TextView) header(main).findViewById(R.id.name)).getText().toString());
        assertEquals(anna, main.getFragmentManager().findFragmentByTag("visible_fragment").getArguments().getLong("subject_id"));

        // Delete the first person, confirmed in the dialog.
        header(main).findViewById(R.id.name).performClick();
        toList = nextStarted(main);
        list = start(subjlistActivity.class, toList);
        rows = list.findViewById(R.id.listview);
        // Row 0 is the subject with _id 1. It has no seasons in this test, so the delete goes
        // through, unlike in the next test.
        row(rows, 0).findViewById(R.id.foto).performLongClick();
        toEdit = nextStarted(list);
        edit = start(subjeditActivity.class, toEdit);
        menu(edit, R.id.action_delete);
        confirm(edit);
        assertEquals(0, count("SELECT count(*) FROM subjects WHERE _id=1"));
        back(list, toEdit, edit);
        // Only Anna B remains in the list.
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void deleteIsRefusedWhileSeasonsExistAndNamelessSubjectIsNotStored() throws Exception {
        MainActivity main = launchMain();
        // Opening the seasons screen from the drawer starts subject 1's first season.
        shadowOf((ListView) main.findViewById(R.id.drawer)).performItemClick(2);
        assertEquals(seasonsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(1, count("SELECT count(*) FROM seasons WHERE subject_id=1"));

        header(main).findViewById(R.id.name).performClick();
        subjlistActivity list = start(subjlistActivity.class, nextStarted(main));
        ListView rows = list.findViewById(R.id.listview);
        row(rows, 0).findViewById(R.id.foto).performLongClick();
        subjeditActivity edit = start(subjeditActivity.class, nextStarted(list));
        menu(edit, R.id.action_delete);
        confirm(edit);
        // The confirmed delete is refused: the row stays, an alert shows IDS_CANNOTSUBJDELETE, and
        // the screen closes with RESULT_CANCELED.
        assertEquals(1, count("SELECT count(*) FROM subjects WHERE _id=1"));
        assertEquals(context.getString(R.string.IDS_CANNOTSUBJDELETE),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());

        // A new person without a name is not stored; an age above 130 is refused as typed.
        list.findViewById(R.id.addnew).performClick();
        subjeditActivity add = start(subjeditActivity.class, nextStarted(list));
        type(add, R.id.age, "131");
        // setText runs the whole string through the field's filters at once. The empty result
        // shows that the value was rejected as a whole, not cut back to 13.
        assertEquals("", text(add, R.id.age));
        type(add, R.id.baros, "20");
        menu(add, R.id.action_save);
        // Only subject 1 is still stored: a weight without a name inserts nothing, and the screen
        // closes canceled.
        assertEquals(1, count("SELECT count(*) FROM subjects"));
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromTheCameraIsStoredWithTheSubject() throws Exception {
        // A device with a camera app.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, capture);

        MainActivity main = launchMain();
        header(main).findViewById(R.id.name).performClick();
        Intent toList = nextStarted(main);
        subjlistActivity list = start(subjlistActivity.class, toList);
        row((ListView) list.findViewById(R.id.listview), 0).findViewById(R.id.foto).performLongClick();
        Intent toEdit = nextStarted(list);
        // An ActivityController is used instead of start so that the lifecycle can be torn down
        // and rebuilt one step at a time.
        ActivityController<subjeditActivity> editing = Robolectric.buildActivity(subjeditActivity.class, toEdit).setup();
        editing.get().findViewById(R.id.camera).performClick();
        Intent shoot = nextStarted(editing.get());
        // The screen turns while the camera is open. As on a device, the photo comes back to the
        // new screen after onStart and before onResume.
        Bundle state = new Bundle();
        // The first instance saves its state and is destroyed. A new one is built from that Bundle
        // and the same intent, and it only resumes after the result arrives.
        editing.pause().saveInstanceState(state).stop().destroy();
        editing = Robolectric.buildActivity(subjeditActivity.class, toEdit).create(state).start().restoreInstanceState(state).postCreate(state);
        // The "data" extra carries the picture as a bitmap. Its size of 40 by 30 is checked again
        // later in MainActivity's header.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(editing.get()).receiveResult(shoot, Activity.RESULT_OK, photo);
        subjeditActivity edit = editing.resume().visible().get();
        idle();
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.content_camera)).getChildCount());

        // A long press on the photo asks to delete it. The question survives a rotation; back
        // closes it with no answer, and the photo stays.
        ViewGroup photos = edit.findViewById(R.id.tablecontainer);
        ((ViewGroup) photos.getChildAt(0)).getChildAt(0).performLongClick();
        Intent ask = nextStarted(edit);
        // setup followed by recreate imitates a rotation while the question is open. The single
        // fragment checked below shows the question was restored, not added twice.
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().recreate().get();
        idle();
        assertEquals(1, dialog.getSupportFragmentManager().getFragments().size());
        dialog.onBackPressed();
        // The dialog's result after back is passed to the edit screen by hand; with no answer, the
        // photo stays.
        shadowOf(edit).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
        assertEquals(1, photos.getChildCount());
        menu(edit, R.id.action_save);

        SQLiteDatabase db = new SQLcreate(context).getReadableDatabase();
        // The foto column holds a file path. The path is also the failure message, and the file
        // must be non-empty; the database is closed even if the check fails.
        try (Cursor c = db.rawQuery("SELECT foto FROM subjects WHERE _id=1", null)) {
            c.moveToFirst();
            assertTrue(c.getString(0), new File(c.getString(0)).length() > 0);
        } finally {
            db.close();
        }
        // Back in the main screen, the header shows the photo instead of the avatar.
        back(list, toEdit, edit);
        back(main, toList, list);
        // The header's avatar now draws the stored photo at the 40 by 30 size it was taken at.
        Bitmap shown = ((BitmapDrawable) ((ImageButton) header(main).findViewById(R.id.avatar)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());

        // A delete confirmed after the screen turned behind the question removes the photo.
        row((ListView) list.findViewById(R.id.listview), 0).findViewById(R.id.foto).performLongClick();
        editing = Robolectric.buildActivity(subjeditActivity.class, nextStarted(list)).setup();
        // idle lets queued main-thread work finish before the photo table is read.
        idle();
        photos = editing.get().findViewById(R.id.tablecontainer);
        ((ViewGroup) photos.getChildAt(0)).getChildAt(0).performLongClick();
        // The edit screen is recreated while its delete question is pending, and confirm then
        // answers it; the empty table shows the photo was removed.
        edit = editing.recreate().get();
        confirm(edit);
        assertEquals(0, ((ViewGroup) edit.findViewById(R.id.tablecontainer)).getChildCount());
    }

    private static View header(MainActivity main) {
        // The subject header is the view of the fragment tagged "subject" in MainActivity's
        // framework fragment manager.
        return main.getFragmentManager().findFragmentByTag("subject").getView();
    }

    private static View row(ListView rows, int position) {
        // Passing null as the old view makes the adapter build a fresh row. Clicks on that row
        // reach the listeners the adapter attaches, whether or not the row is on screen.
        return rows.getAdapter().getView(position, null, rows);
    }

    /**
     * setText fires the field's text watchers and filters for the whole string at once, as if it
     * had been typed.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
