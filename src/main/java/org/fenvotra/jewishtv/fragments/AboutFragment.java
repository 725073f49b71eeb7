/*
 * Builds a settings-and-info screen whose parts are switched on by fragment arguments: an about
 * panel with version text, up to three link buttons, and a group of playback and theme switches.
 * onCreateView reads the arguments and binds every view. It then runs loadAbout, loadButtons and
 * loadOptions, or hides the matching frames. Switch states are read from Defaults.prefs and each
 * change is written back through Defaults.modifyPref. The dark mode switch also changes the
 * app-wide night mode and recreates the host activity.
 */
package org.fenvotra.jewishtv.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.app.Analytics;
import org.fenvotra.jewishtv.utils.Defaults;
import org.fenvotra.jewishtv.utils.Utils;

public class AboutFragment extends BaseFragment {

    FrameLayout aboutFrame;
    FrameLayout optionsFrame;
    Button donateButton;
    Button moreAppsButton;
    Button contactUsButton;
    TextView creditsTextView;
    Switch autoplayEnabled;
    Switch autoplayNext;
    Switch continuePlayingInBackground;
    Switch darkModeSwitch;
    Switch forceLowQuality;
    boolean showAbout;
    boolean showOptions;
    /**
     * A null link hides the matching button in loadButtons instead of wiring a click listener to
     * it.
     */
    String donateLink;
    String moreAppsLink;
    String contactUsLink;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        // getArguments() must return a bundle here. Each missing key falls back to its default, so
        // an empty bundle shows both sections and hides all three buttons.
        showAbout = getArguments().getBoolean("showAbout", true);
        showOptions = getArguments().getBoolean("showOptions", true);
        donateLink = getArguments().getString("donateLink", null);
        moreAppsLink = getArguments().getString("moreAppsLink", null);
        contactUsLink = getArguments().getString("contactUsLink", null);
        autoplayEnabled  = rootView.findViewById(R.id.autoplayEnabled);
        autoplayNext  = rootView.findViewById(R.id.autoplayNext);
        continuePlayingInBackground  = rootView.findViewById(R.id.continuePlayingInBackground);
        forceLowQuality = rootView.findViewById(R.id.forceLowQuality);
        aboutFrame = rootView.findViewById(R.id.aboutFrame);
        optionsFrame = rootView.findViewById(R.id.optionsFrame);
        donateButton = rootView.findViewById(R.id.donateButton);
        moreAppsButton = rootView.findViewById(R.id.moreAppsButton);
        contactUsButton = rootView.findViewById(R.id.contactUsButton);
        creditsTextView = rootView.findViewById(R.id.creditsTextView);
        darkModeSwitch = rootView.findViewById(R.id.darkModeSwitch);
        // When the about part is off, the credits text is hidden as well as the about frame.
        if(showAbout) {
            loadAbout();
        } else {
            aboutFrame.setVisibility(View.GONE);
            creditsTextView.setVisibility(View.GONE);
        }
        // Buttons are set up whatever showAbout and showOptions say; only the link values decide
        // whether each one is visible.
        loadButtons();
        if(showOptions) {
            loadOptions();
        } else {
            optionsFrame.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Overrides the base version without calling it, so selecting this tab only records the screen
     * name. The name is "options" when the options part is shown and "about" otherwise.
     */
    public void tabSelected() {
        if(getActivity() != null) {
            Analytics.setScreenName(getActivity(), showOptions?"options":"about", getActivity());
        }
    }

    void loadAbout() {
        try {
            // Inflates the about layout into the frame, then looks up the version view inside it.
            // Any exception, such as a missing view, is caught and only printed, which leaves the
            // frame empty or partly filled.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            aboutFrame.addView(inflater.inflate(R.layout.about, aboutFrame,false));
            TextView versionTextView = aboutFrame.findViewById(R.id.versionTextView);
            versionTextView.setText(String.format("Version: %s (%s)", "2.0.7", 240930002));
        } catch (Exception e) {
            System.out.println("Layout inflate failed - check if about.xml exists in your project.");
        }
    }

    void loadButtons() {
        // Each button gets a click listener only when its link is present. Donate and more-apps
        // open an external viewer, while contact-us opens the modal browser through Utils.
        if(donateLink != null) {
            donateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebPage(donateLink);
                }
            });
        } else {
            donateButton.setVisibility(View.GONE);
        }
        if(moreAppsLink != null) {
            moreAppsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebPage(moreAppsLink);
                }
            });
        } else {
            moreAppsButton.setVisibility(View.GONE);
        }
        if(contactUsLink != null) {
            contactUsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebPageInModalBrowser(contactUsLink);
                }
            });
        } else {
            contactUsButton.setVisibility(View.GONE);
        }
    }

    void loadOptions() {
        // Missing preferences default to on for the three playback switches and to off for low
        // quality.
        autoplayEnabled.setChecked(Defaults.prefs.getBoolean(Defaults.AUTOPLAY_ENABLED, true));
        autoplayNext.setChecked(Defaults.prefs.getBoolean(Defaults.AUTOPLAY_NEXT, true));
        continuePlayingInBackground.setChecked(Defaults.prefs.getBoolean(Defaults.CONTINUE_PLAYING_IN_BACKGROUND, true));
        forceLowQuality.setChecked(Defaults.prefs.getBoolean(Defaults.FORCE_LOW_QUALITY, false));
        // The dark mode switch mirrors the current AppCompat night mode, not the stored DARK_MODE
        // preference. It shows as on only when the mode is MODE_NIGHT_YES.
        darkModeSwitch.setChecked(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES);
        
        // Listeners are attached after the initial setChecked calls. This way, loading the saved
        // states does not fire them, write the same values back or recreate the activity.
        autoplayEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Defaults.modifyPref(Defaults.AUTOPLAY_ENABLED, isChecked);
            }
        });
        autoplayNext.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Defaults.modifyPref(Defaults.AUTOPLAY_NEXT, isChecked);
            }
        });
        continuePlayingInBackground.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Defaults.modifyPref(Defaults.CONTINUE_PLAYING_IN_BACKGROUND, isChecked);
            }
        });
        forceLowQuality.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Defaults.modifyPref(Defaults.FORCE_LOW_QUALITY, isChecked);
            }
        });
        darkModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Defaults.modifyPref(Defaults.DARK_MODE, isChecked);
                // Turning the switch off selects MODE_NIGHT_FOLLOW_SYSTEM rather than a forced
                // light mode, so a device set to dark stays dark.
                AppCompatDelegate.setDefaultNightMode(isChecked ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                if(getActivity() != null) {
                    // Recreating the activity reapplies the theme. The null check covers a
                    // listener firing after the fragment has detached.
                    getActivity().recreate();
                }
            }
        });
    }

    public void openWebPage(String link) {
        Uri webpage = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // Starts the viewer only when the fragment is attached and some installed activity can
        // handle the ACTION_VIEW intent. Otherwise the click does nothing, which avoids
        // ActivityNotFoundException.
        if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void openWebPageInModalBrowser(String link) {
        // getActivity() is passed as it is and is null if the fragment has detached.
        Utils.openInModalBrowserWithContext(getActivity(), link);
    }
}
