/*
 * Builds the about screen, which shows the app name and version, a Base64-decoded text line, a
 * premium button and cards for the intro and the privacy policy; the rate, share, more-apps and
 * contact cards are hidden as soon as the view is created. Clicks go to private handlers that
 * either start activities or chain alert dialogs. The like prompt leads either to a rate prompt
 * that opens the Play Store or to a talk prompt that opens an email chooser. Premium state is read
 * from AppSettings when the view is built and again in onResume, so the button becomes inert after
 * a purchase screen returns. The host activity must implement OnAboutInteractionListener or
 * attaching fails.
 */
package app.schedule;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.miderel.nightowl.R;
import com.miderel.nightowl.ui.IntroActivity;
import com.miderel.nightowl.ui.PremiumDialogActivity;
import com.miderel.nightowl.view.NoPaddingCardView;

import java.util.Objects;

import util.AppSettings;
import util.DialogUtils;
import util.PermissionUtils;

public class AboutFragment extends Fragment {

    /**
     * Host activity, stored at attach time; the interface it must implement declares no methods.
     */
    private OnAboutInteractionListener listener;
    /**
     * Kept as a field so onResume can restyle the button after onCreateView has bound it.
     */
    private AppCompatButton premiumButton;

    public AboutFragment() {
        //Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that doesn't implement the interface throws at once, so this
        // fragment can only be used inside activities that do.
        if (context instanceof OnAboutInteractionListener) {
            listener = (OnAboutInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume because premium state may have changed while
        // PremiumDialogActivity was on top; any exception here is swallowed and the button keeps
        // its previous state.
        if (AppSettings.isPremium(getActivity())) {
            try {
                premiumButton.setText(getString(R.string.premium_version));
                // The click listener set in onCreateView for non-premium users stays attached, but
                // it no longer fires once the button is unclickable.
                premiumButton.setClickable(false);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        TextView appNameVersion = view.findViewById(R.id.appName);
        NoPaddingCardView howItWorksButton = view.findViewById(R.id.howItWorksButton);

        // The bytes are turned into a String with the platform default charset and then shown in
        // the ZOV view.
        byte[] decodedBytes = Base64.decode("0JxvZGRlZCBieSBTdHLQsG5uaWsgd2l0aCDwn5uh", Base64.DEFAULT);
        String decodedText = new String(decodedBytes);
        TextView text = view.findViewById(R.id.ZOV);
        text.setText(decodedText);
        // setTextColor takes a packed colour int, so the negative literal is the whole colour
        // value.
        text.setTextColor(-285265135);


        // These four cards are hidden right away; their click listeners are still bound below but
        // can't be reached while the cards are GONE.
        NoPaddingCardView rateButton = view.findViewById(R.id.rateButton);
        rateButton.setVisibility(View.GONE);
        NoPaddingCardView shareButton = view.findViewById(R.id.shareButton);
        shareButton.setVisibility(View.GONE);
        NoPaddingCardView moreAppsButton = view.findViewById(R.id.moreAppsButton);
        moreAppsButton.setVisibility(View.GONE);
        NoPaddingCardView contactButton = view.findViewById(R.id.contactButton);
        contactButton.setVisibility(View.GONE);
        NoPaddingCardView privacyPolicyButton = view.findViewById(R.id.privacyPolicyButton);
        premiumButton = view.findViewById(R.id.getPremiumButton);

        // Stays empty if the package lookup throws, including the NullPointerException from
        // requireNonNull when no activity is attached, so the title is still formatted, just with
        // an empty version.
        String versionName = "";
        try {
            versionName = Objects.requireNonNull(getActivity()).getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        appNameVersion.setText(String.format(getString(R.string.app_name_version), versionName));

        // Check if already a premium user
        if (AppSettings.isPremium(getActivity())) {
            premiumButton.setText(getString(R.string.premium_version));
            premiumButton.setClickable(false);
        } else {
            // Only non-premium users get a click handler; premium users see the premium label on a
            // button that does nothing.
            premiumButton.setOnClickListener(this::openPremiumActivity);
        }

        howItWorksButton.setOnClickListener(this::openIntroActivity);
        rateButton.setOnClickListener(this::onRateButtonClicked);
        shareButton.setOnClickListener(this::onShareButtonClicked);
        moreAppsButton.setOnClickListener(this::onMoreAppsButtonClicked);
        contactButton.setOnClickListener(this::onContactButtonClicked);
        // The privacy policy card gets a separate listener object that holds this fragment, rather
        // than a method reference like the other cards.
        privacyPolicyButton.setOnClickListener(new DeveloperLinkListener(this));
        return view;
    }

    private void openIntroActivity(View view) {
        PermissionUtils.openActivity(getActivity(), IntroActivity.class);
    }

    private void openPremiumActivity(View view) {
        startActivity(new Intent(getActivity(), PremiumDialogActivity.class));
    }

    private void onRateButtonClicked(View view) {
        showLikeDialog();
    }

    private void onShareButtonClicked(View view) {
        shareApp();
    }

    private void onMoreAppsButtonClicked(View view) {
        openDeveloperPage();
    }

    private void onContactButtonClicked(View view) {
        sendFeedbackEmail();
    }

    /**
     * Private and not bound in onCreateView; it is reached through the static
     * onPrivacyPolicyClicked.
     */
    private void openPrivacyPolicy(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("https://developer.example/privacy_policy/pp_no_092618.html"));
        startActivity(browserIntent);
    }

    /**
     * First step of the rating flow: Yes goes on to showRateDialog and No goes to
     * showLetsTalkDialog.
     */
    private void showLikeDialog() {

        // requireNonNull throws a NullPointerException if the fragment is detached when this runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.MyAlertDialogStyle);
        builder.setMessage(getString(R.string.do_you_like));
        builder.setPositiveButton(getString(R.string.yes), this::onLikeConfirmed);
        builder.setNegativeButton(getString(R.string.no), this::onLikeDeclined);
        builder.show();
    }

    private void onLikeConfirmed(DialogInterface dialog, int which) {
        showRateDialog();
    }

    private void onLikeDeclined(DialogInterface dialog, int which) {
        showLetsTalkDialog();
    }

    private void showLetsTalkDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.MyAlertDialogStyle);
        builder.setTitle(getString(R.string.lets_talk_title));
        builder.setMessage(getString(R.string.lets_talk_desc));
        builder.setPositiveButton(getString(R.string.ok), this::onLetsTalkConfirmed);
        // A null listener lets Cancel simply close the dialog.
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    private void onLetsTalkConfirmed(DialogInterface dialog, int which) {
        sendFeedbackEmail();
    }

    private void showRateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.MyAlertDialogStyle);
        builder.setTitle(getString(R.string.rate_title));
        builder.setMessage(getString(R.string.rate_desc));
        builder.setPositiveButton(getString(R.string.sure), this::onRateConfirmed);
        // A null listener means No just dismisses the dialog without opening the store.
        builder.setNegativeButton(getString(R.string.no), null);
        builder.show();
    }

    private void onRateConfirmed(DialogInterface dialog, int which) {
        openPlayStore();
    }

    /**
     * A missing Play Store app and an ActivityNotFoundException from startActivity both end in the
     * same error message; other exceptions are not caught.
     */
    private void openPlayStore() {
        try {
            if (PermissionUtils.isPlayStoreInstalled(Objects.requireNonNull(getActivity()))) {
                // Uses the running application's package name, so the store opens this app's own
                // listing.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getActivity().getApplication().getPackageName())));
            } else {
                DialogUtils.showMessage(getActivity(), getString(R.string.error_google_play_not_installed));
            }

        } catch (ActivityNotFoundException anfe) {
            DialogUtils.showMessage(getActivity(), getString(R.string.error_google_play_not_installed));
        }

    }

    private void shareApp() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.example.nightowl");
        // The chooser has an empty title and offers the apps that accept plain text.
        startActivity(Intent.createChooser(sharingIntent, ""));
    }

    private void openDeveloperPage() {

        try {
            // Same pattern as openPlayStore: the install check comes first, and a failed launch is
            // caught and shown as the same message.
            if (PermissionUtils.isPlayStoreInstalled(Objects.requireNonNull(getActivity()))) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDeveloper")));
            } else {
                DialogUtils.showMessage(getActivity(), getString(R.string.error_google_play_not_installed));
            }

        } catch (ActivityNotFoundException anfe) {
            DialogUtils.showMessage(getActivity(), getString(R.string.error_google_play_not_installed));
        }
    }

    private void sendFeedbackEmail() {
        // ACTION_SENDTO with a mailto URI limits the choice to email apps; the subject line is the
        // app name.
        Intent shareEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@developer.example", null));
        shareEmailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(Intent.createChooser(shareEmailIntent, ""));
    }


    /**
     * Static entry point that lets code outside this class reach the private openPrivacyPolicy.
     */
    public static void onPrivacyPolicyClicked(AboutFragment aboutFragment, View view) {
        aboutFragment.openPrivacyPolicy(view);
    }

    /**
     * Factory used alongside the empty public constructor that the framework needs to recreate
     * fragments.
     */
    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    public interface OnAboutInteractionListener {
    }
}
