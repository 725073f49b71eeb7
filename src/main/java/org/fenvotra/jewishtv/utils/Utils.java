/*
 * Static helpers that the app's screens call for actions on an article and for shared UI. Adding
 * to or removing from My List goes through ApiService behind a non-cancellable progress dialog,
 * then shows a toast, sends analytics and, on success, raises ListFragment.FORCE_RELOAD_MYLIST and
 * notifies an optional OnListChanged callback. Other helpers open a URL in a themed Custom Tab or
 * an external browser, share an article through the system chooser, and show an error alert whose
 * Retry button calls back through OnAlertClicked. A dp-to-pixel converter completes the set.
 */
package org.fenvotra.jewishtv.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import java.util.HashMap;

import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.api.ApiService;
import org.fenvotra.jewishtv.app.Analytics;
import org.fenvotra.jewishtv.fragments.ListFragment;
import org.fenvotra.jewishtv.models.Article;

public class Utils {

    public static void addToMyList(final Article item, final Context context) { addToMyList(item, context, null); }
    /**
     * Checks membership first so an item already in the list is reported rather than added twice.
     * The dialog cannot be cancelled and is dismissed on every path: query error, already present,
     * or after the add completes.
     */
    public static void addToMyList(final Article item, final Context context, final OnListChanged callback) {
        // The same category string identifies the list in both the contains query and the add
        // request.
        final String formattedCategory = context.getResources().getString(R.string.myListCategory);
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setTitle("Adding to My List");
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        progress.show();
        // The add request is issued only inside this callback, so the two network calls run one
        // after the other, never in parallel.
        ApiService.sharedInstance.listContains(item.getId(), formattedCategory, new ApiService.onListContainsResponseReceived() {
            @Override
            public void onResponse(Boolean result, ApiService.RequestError error, String description) {
                if (error != null) {
                    Toast.makeText(context, "Could not add to My List", Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                } else {
                    if (result) {
                        // Already in list
                        Toast.makeText(context, "Video is already in your list", Toast.LENGTH_SHORT).show();
                        progress.dismiss();
                    } else {
                        // No error recieved, not in list, add to list.
                        ApiService.sharedInstance.listAdd(item.getId(), formattedCategory, new ApiService.onListAddResponseReceived() {
                            @Override
                            public void onResponse(final ApiService.RequestError addError, String description) {
                                if (addError != null) {
                                    Toast.makeText(context, "Could not add to My List", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The reload flag is raised only on a successful add; a failed
                                    // add leaves it unchanged.
                                    ListFragment.FORCE_RELOAD_MYLIST = true;
                                    Toast.makeText(context, "Added to My List", Toast.LENGTH_SHORT).show();
                                    if (callback != null) {
                                        callback.onListChanged();
                                    }
                                }
                                progress.dismiss();
                                // ADD_REMOVE records the direction of the change: 1 for a successful
                                // add here, -1 for a successful remove, 0 on failure.
                                Analytics.sendEventForItem(context, "my_list_action", item, null, null, new HashMap<Integer, Long>() {{
                                    put(Analytics.ADD_REMOVE, addError == null ? 1L : 0L);
                                    put(Analytics.SUCCESS, addError == null ? 1L : 0L);
                                }});
                            }
                        });
                    }
                }
                // This query event is sent as soon as the contains answer arrives, so for a new
                // item it goes out before the add request has finished. RESULT is 1 only when the
                // query succeeded and the item was already present; a query error gives RESULT 0
                // and SUCCESS 0.
                Analytics.sendEventForItem(context, "my_list_query", item, null, null, new HashMap<Integer, Long>() {{
                    put(Analytics.RESULT, (error == null && result) ? 1L : 0L);
                    put(Analytics.SUCCESS, (error == null) ? 1L : 0L);
                }});
            }
        });
    }

    public static void removeFromMyList(final Article item, final Context context) { removeFromMyList(item, context, null); }
    /**
     * Unlike add, no membership query is made first, so the toast and analytics depend only on the
     * remove response.
     */
    public static void removeFromMyList(final Article item, final Context context, final OnListChanged callback) {
        final String formattedCategory = context.getResources().getString(R.string.myListCategory);
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setTitle("Removing from My List");
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        progress.show();
        ApiService.sharedInstance.listRemove(item.getId(), formattedCategory, new ApiService.onListRemoveResponseReceived() {
            @Override
            public void onResponse(final ApiService.RequestError error, String description) {
                if (error != null) {
                    Toast.makeText(context, "Could not remove from My List", Toast.LENGTH_SHORT).show();
                } else {
                    // As with add, the reload flag is raised only on success.
                    ListFragment.FORCE_RELOAD_MYLIST = true;
                    Toast.makeText(context, "Item Removed", Toast.LENGTH_SHORT).show();
                    if (callback != null) {
                        callback.onListChanged();
                    }
                }
                Analytics.sendEventForItem(context, "my_list_action", item, null, null, new HashMap<Integer, Long>() {{
                    // A successful remove records -1, which analytics can tell apart from an add's
                    // 1 and from 0 for failure.
                    put(Analytics.ADD_REMOVE, (error == null) ? -1L : 0L);
                    put(Analytics.SUCCESS, (error == null) ? 1L : 0L);
                }});
                // The dialog is dismissed last, after analytics, on both the error and the success
                // path.
                progress.dismiss();
            }
        });
    }

    public static void openInModalBrowserWithContext(Context context, String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The theme is queried with no AttributeSet and no default style, so only the theme's own
        // colorPrimaryDark value can apply.
        TypedArray array = context.getTheme().obtainStyledAttributes(null, R.styleable.GlobalAttrDeclare, 0, 0);
        int primaryDarkAttrId = R.styleable.GlobalAttrDeclare_colorPrimaryDark;
        if (array.hasValue(primaryDarkAttrId)) {
            int color = array.getColor(primaryDarkAttrId, 0);
            // A resolved color of 0 is treated as unset, and the toolbar keeps the Custom Tab
            // default.
            if (color != 0) {
                builder.setToolbarColor(color);
            }
        }
        // The TypedArray is recycled once the color has been read and must not be touched
        // afterwards.
        array.recycle();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }

    public static void share(Article item, Context context) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareText = "Watch \"%s\" on beacon-media.example\n\nhttps://www.beacon-media.example/%s%s";
        // The placeholders are filled in order: title, item id, then the tracking fragment, which
        // is appended directly after the id.
        shareText = String.format(shareText, item.getBestTitle(), item.getId(), "#utm_medium=app&utm_source=android&utm_campaign=jewishtv_app");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        String shareSubject = "Watch \"%s\" on beacon-media.example";
        shareSubject = String.format(shareSubject, item.getBestTitle());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        // The event is sent before the chooser opens, so it counts share attempts even when the
        // user then cancels the chooser.
        Analytics.sendEventForItem(context, "share", item);
        // The item title is used as the chooser's heading.
        context.startActivity(Intent.createChooser(shareIntent, item.getBestTitle()));
    }

    /**
     * The URL goes to whichever app handles ACTION_VIEW, without the toolbar tinting that
     * openInModalBrowserWithContext applies.
     */
    public static void openInBrowser(Context context, String url) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browse);
    }

    /**
     * Passing no alternative message means an error outside the three named cases shows the
     * generic unknown-error text.
     */
    public static synchronized void showErrorAlert(Activity callingContext, ApiService.RequestError error, final OnAlertClicked callback) {
        Utils.showErrorAlert(callingContext, error, null, callback);
    }

    /**
     * The lock is on the Utils class, so two threads cannot build alerts at the same time. show()
     * returns without waiting for the user, so the lock does not cover the dialog's lifetime.
     */
    public static synchronized void showErrorAlert(Activity callingContext, ApiService.RequestError error, String alternativeErrorMessage, final OnAlertClicked callback) {
        String defaultTitle = "Unknown Error";
        String defaultMessage = "An unknown error has occurred. Please try again.\n\nIf the problem persists, check if there is a newer version of this App.";
        String title = defaultTitle;
        String message = defaultMessage;
        // alternativeErrorMessage is read only in the default branch; for ConnectionFailure,
        // AuthFailed and InvalidResponse it is ignored.
        switch (error) {
            case ConnectionFailure:
                title = "Connection Error";
                message = "A connection Error has occured. Please try again.\n\nIf the error persists, check your Internet connection.";
                break;
            case AuthFailed:
                title = "Authorization Failed";
                message = "Auth failed when connecting to the Beacon Media server. Please try again later.\n\nIf the problem persists, check if there is a newer version of this App.";
                break;
            case InvalidResponse:
                title = "Invalid Response";
                message = "An invalid response was received from the server. Please try again later.\n\nIf the problem persists, check if there is a newer version of this App.";
                break;
            default:
                if (alternativeErrorMessage != null) {
                    title = "Error";
                    message = "An error has occurred:\n\n" + alternativeErrorMessage;
                } else {
                    // This reassigns the defaults the variables already hold, so the result
                    // matches falling through with no change.
                    title = defaultTitle;
                    message = defaultMessage;
                }
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(callingContext);
        // Retry is the only button, and the callback runs only when it is pressed. Closing the
        // dialog any other way does not call it.
        builder.setTitle(title).setMessage(message).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onAlertClicked();
            }
        }).show();
    }

    /**
     * The dp value is scaled by the display density, and the cast truncates rather than rounds. At
     * density 1.5, 10dp gives 15.0 and so 15, while 3dp gives 4.5 and so 4.
     */
    public static int convertDpToPixelsInt(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public interface OnAlertClicked {
        void onAlertClicked();
    }

    /**
     * Called only after a successful add or remove, never on failure or when the item was already
     * in the list.
     */
    public interface OnListChanged {
        void onListChanged();
    }
}
