package net.solmelio.feverlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 14: the about screen shows version, edition and texts, and links to the store. */
@RunWith(RobolectricTestRunner.class)
public class aboutActivityTest extends AppTestSupport {

    @Test
    public void showsVersionEditionTextsAndRatesInTheStore() throws Exception {
        MainActivity main = launchMain();
        ListView drawer = main.findViewById(R.id.drawer);
        // Position and id 5, the sixth drawer entry, is the one the next assertion expects to
        // start aboutActivity.
        drawer.performItemClick(null, 5, 5);
        Intent intent = nextStarted(main);
        assertEquals(aboutActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started activities without creating them, so the intent MainActivity
        // sent is used here to start aboutActivity.
        aboutActivity about = start(aboutActivity.class, intent);

        // The manifest's versionName, the same as BuildConfig's.
        assertEquals(context.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME + " "
                + context.getString(R.string.app_free),
                text(about, R.id.app_name));
        // In the free edition each of these text views must hold text that is not blank and must
        // be visible.
        for (int id : new int[] {R.id.text, R.id.paidtext, R.id.privacytext, R.id.bottomtext}) {
            assertFalse(text(about, id).trim().isEmpty());
            assertEquals(View.VISIBLE, about.findViewById(id).getVisibility());
        }

        about.findViewById(R.id.rateme).performClick();
        Intent store = nextStarted(about);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=net.solmelio.feverlog"), store.getData());
    }

    @Test
    public void paidEditionShowsItsTitleWithoutPaidTextOrAd() throws Exception {
        context.getSharedPreferences(DEFINES.APP_PREFERENCES, 0).edit().putInt(DEFINES.IABFAILED, 1).commit();
        MainActivity main = launchMain();
        ((ListView) main.findViewById(R.id.drawer)).performItemClick(null, 5, 5);
        aboutActivity about = start(aboutActivity.class, nextStarted(main));

        // The title must end with the version written out as " 1.50 " followed by the paid string;
        // this version is fixed text here, not taken from BuildConfig.
        assertTrue(text(about, R.id.app_name).endsWith(" 1.50 " + context.getString(R.string.app_paid)));
        assertEquals(View.GONE, about.findViewById(R.id.paidtext).getVisibility());
        // In the paid edition no ad view is added to the container.
        assertEquals(0, ((ViewGroup) about.findViewById(R.id.adView)).getChildCount());
    }

    @Test
    public void feverlogLinkOpensAboutFromMain() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("feverlog://about"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolution uses the manifest's intent filters, so the link reaches MainActivity only if
        // a browsable filter for it is declared there.
        ResolveInfo target = context.getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);

        // The link is aimed at the resolved class while keeping its data, because Robolectric
        // builds an activity from its class.
        link.setClassName(context, target.activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        idle();

        Intent next = nextStarted(main);
        assertEquals(aboutActivity.class.getName(), next.getComponent().getClassName());
    }
}
