package org.fenvotra.jewishtv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.fenvotra.jewishtv.TestHost.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.fenvotra.jewishtv.TestHost;
import org.fenvotra.jewishtv.api.ApiService;
import org.fenvotra.jewishtv.fragments.ListFragment;
import org.fenvotra.jewishtv.models.Article;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public final TestHost.Api api = new TestHost.Api();

    private Activity activity;
    private int changes;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListFragment.FORCE_RELOAD_MYLIST = false;
    }

    private static Article article(int id, String title) {
        Article article = new Article();
        article.setId(id);
        article.setTitle(title);
        return article;
    }

    // Waits for the toast text; the progress dialog is gone by then.
    private static void awaitToast(String text) throws InterruptedException {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addToMyListAddsThenReportsItIsAlreadyThere() throws Exception {
        Article gamma = article(21, "Gamma");
        Utils.addToMyList(gamma, activity, () -> changes++);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        awaitToast("Added to My List");
        assertTrue(ListFragment.FORCE_RELOAD_MYLIST);
        assertEquals(1, changes);

        ListFragment.FORCE_RELOAD_MYLIST = false;
        Utils.addToMyList(gamma, activity, () -> changes++);
        awaitToast("Video is already in your list");
        assertFalse(ListFragment.FORCE_RELOAD_MYLIST);
        assertEquals(1, changes);
    }

    @Test
    public void removeFromMyListAndUnreachableServer() throws Exception {
        Article gamma = article(21, "Gamma");
        Utils.removeFromMyList(gamma, activity, () -> changes++);
        awaitToast("Item Removed");
        assertTrue(ListFragment.FORCE_RELOAD_MYLIST);
        assertEquals(1, changes);

        ListFragment.FORCE_RELOAD_MYLIST = false;
        api.stub.stop();
        Utils.addToMyList(gamma, activity, () -> changes++);
        awaitToast("Could not add to My List");
        Utils.removeFromMyList(gamma, activity, () -> changes++);
        awaitToast("Could not remove from My List");
        assertFalse(ListFragment.FORCE_RELOAD_MYLIST);
        assertEquals(1, changes);
    }

    @Test
    public void commentIconDrawsANameOfSpaces() {
        CommentIcon icon = new CommentIcon(activity, null);
        icon.name = "  ";
        icon.layout(0, 0, 90, 90);
        icon.draw(new Canvas(Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void shareOpensChooserWithTitleAndLink() {
        Utils.share(article(11, "Alpha"), activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Alpha", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Watch \"Alpha\" on beacon-media.example\n\nhttps://www.beacon-media.example/11"
                + "#utm_medium=app&utm_source=android&utm_campaign=jewishtv_app", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Watch \"Alpha\" on beacon-media.example", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void errorAlertTitlesAndRetry() {
        String[] titles = {"Connection Error", "Authorization Failed", "Invalid Response"};
        for (ApiService.RequestError error : ApiService.RequestError.values()) {
            Utils.showErrorAlert(activity, error, "other text", () -> changes++);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(titles[error.ordinal()], shadowOf(alert).getTitle().toString());
            assertFalse(shadowOf(alert).getMessage().toString().contains("other text"));
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(error.ordinal() + 1, changes);
        }
    }
}
