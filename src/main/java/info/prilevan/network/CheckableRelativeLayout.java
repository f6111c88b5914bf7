/*
 * A RelativeLayout that implements Checkable by swapping its background between two color
 * resources, which each constructor reads once. setChecked applies the matching color and records
 * the state, isChecked reports it, and toggle goes through setChecked so that color and state stay
 * in step.
 */
package info.prilevan.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    private int bgColorChecked;
    private int bgColorUnchecked;
    /**
     * Starts false, but no background color is applied until setChecked is first called, so the
     * layout's own background shows until then.
     */
    private boolean isChecked;

    public CheckableRelativeLayout(Context context) {
        super(context);
        bgColorChecked = context.getResources().getColor(R.color.backgroundColorSelected);
        bgColorUnchecked = context.getResources().getColor(R.color.backgroundColor);
        isChecked = false;
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgColorChecked = context.getResources().getColor(R.color.backgroundColorSelected);
        bgColorUnchecked = context.getResources().getColor(R.color.backgroundColor);
        isChecked = false;
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgColorChecked = context.getResources().getColor(R.color.backgroundColorSelected);
        bgColorUnchecked = context.getResources().getColor(R.color.backgroundColor);
        isChecked = false;
    }

    @TargetApi(21)
    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        bgColorChecked = context.getResources().getColor(R.color.backgroundColorSelected);
        bgColorUnchecked = context.getResources().getColor(R.color.backgroundColor);
        isChecked = false;
    }

    @Override
    public void setChecked(boolean checked) {
        // Both branches reapply the color even when the state does not change, so calling
        // setChecked with the current value does nothing beyond repainting.
        if(checked)
        {
            setBackgroundColor(bgColorChecked);
            isChecked = true;
        } else {
            setBackgroundColor(bgColorUnchecked);
            isChecked = false;
        }
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked rather than flipping the field directly, so the background
        // follows the new state.
        setChecked(!isChecked);
    }
}
