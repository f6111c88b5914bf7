/*
 * A SwitchCompat with a flag that callers set around setChecked calls made from code, so their
 * change listener can tell those changes apart from user taps; the switch itself never reads the
 * flag.
 */
package info.prilevan.network;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class ExternallyEditableSwitchCompat extends SwitchCompat {

    /**
     * False by default, so every change counts as a user change unless a caller raises the flag.
     */
    private boolean beingEditedExternally;

    public ExternallyEditableSwitchCompat(Context context) {
        super(context);
    }

    public ExternallyEditableSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExternallyEditableSwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isBeingEditedExternally() {
        return beingEditedExternally;
    }

    public void setBeingEditedExternally(boolean beingEditedExternally) {
        this.beingEditedExternally = beingEditedExternally;
    }
}
