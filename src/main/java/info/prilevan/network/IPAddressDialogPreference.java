/*
 * A DialogPreference whose constructors only pass their arguments through and whose dialog view is
 * the one the superclass builds. onCreateDialogView reads a boolean, keyed by a string resource,
 * from the default shared preferences before returning that view, and onDialogClosed only
 * delegates.
 */
package info.prilevan.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A dialog for entering an IP address: no longer in use
 */
@Deprecated
public class IPAddressDialogPreference extends DialogPreference {


    @TargetApi(21)
    public IPAddressDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public IPAddressDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IPAddressDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(21)
    public IPAddressDialogPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateDialogView() {
        // The cast needs the dialog layout's root to be a LinearLayout; any other root throws
        // ClassCastException.
        LinearLayout mainLayout = (LinearLayout)super.onCreateDialogView();
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(getContext());
        // getBoolean returns false when the key has never been stored.
        if(prefs.getBoolean(getContext().getResources().getString(R.string.default_ip_start),false)) {

        }
        return mainLayout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
    }
}
