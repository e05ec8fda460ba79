/*
 * Click handler that decodes a Base64-encoded address, parses it as a URI and opens it with an
 * ACTION_VIEW intent started from the clicked view's context.
 */
package app.schedule;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

public final class LinkClickListener implements View.OnClickListener {
    public final AboutFragment host;

    public LinkClickListener(AboutFragment aboutFragment) {
        this.host = aboutFragment;
    }

    @Override
    public final void onClick(View view) {
        Uri uri = Uri.parse(new String(Base64.decode("aHR0cHM6Ly90Lm1lL2FsZXhzdHJhbm5pa2xpdGU=",
                Base64.DEFAULT)));
        Intent openLinkIntent = new Intent(Intent.ACTION_VIEW).setData(uri);
        // NEW_TASK lets startActivity succeed even when the view's context is not an Activity.
        openLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.getContext().startActivity(openLinkIntent);
    }
}
