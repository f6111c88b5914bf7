package info.prilevan.network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import info.prilevan.network.appstate.Device;
import info.prilevan.network.appstate.SliderWidget;
import info.prilevan.network.appstate.StatusWidget;
import info.prilevan.network.appstate.SwitchWidget;
import info.prilevan.network.appstate.Widget;

import java.util.List;

/**
 * Each row is a LinearLayout rebuilt for its Device. The row's tag holds the Device and each
 * widget layout's tag holds its Widget.
 */
public class DeviceControlArrayAdapter extends ArrayAdapter<Device> {
    private LayoutInflater inflater;
    private String notRespondingString;
    private String noWidgetsString;

    /**
     * Instantiates a new device control array adapter.
     */
    public DeviceControlArrayAdapter(Context context, List<Device> objects) {
        super(context,0, objects);
        notRespondingString = context.getString(R.string.device_offline);
        noWidgetsString = context.getString(R.string.device_nowidgets);
        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    /**
     * Gets the view.
     *
     * @param position the position of the requested view
     * @param convertView the view to update
     * @param parent the parent
     * @return the updated view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Device item = getItem(position);
        synchronized(this) {
            if (convertView == null) {
                // The layout root must be a LinearLayout because initConvertView casts it.
                convertView = inflater.inflate(R.layout.device_layout, null);
            }
        }
        initConvertView((LinearLayout) convertView,item);
        return convertView;
    }

    /**
     * Fill the convertView with the right widgets according to the item data
     * @param convertView convertView to fill
     * @param item item describing how the convertView should look like
     */
    private void initConvertView(LinearLayout convertView, Device item) {
        // Recycled rows are cleared first because devices differ in widget count and type; old
        // children would otherwise remain.
        convertView.removeAllViews();
        // An invalid device gets only the offline message. A valid device with a null or empty
        // widget list leaves the row empty.
        if(item.isValid()) {
            if (item.getWidgets() != null && item.getWidgets().size() > 0) {
                for (Widget widget : item.getWidgets()) {
                    // Widget types other than these three add no view.
                    switch (widget.getType()) {
                        case TYPE_STATUS: {
                            convertView.addView(createStatusWidget(widget, item));
                            break;
                        }
                        case TYPE_SLIDER: {
                            convertView.addView(createSliderWidget(widget, item));
                            break;
                        }
                        case TYPE_SWITCH: {
                            convertView.addView(createSwitchWidget(widget, item));
                            break;
                        }
                    }
                }
            }
        } else {
            TextView messageWidget = (TextView) inflater.inflate(R.layout.empty_widget,null);
            messageWidget.setText(notRespondingString);
            convertView.addView(messageWidget);
        }
        // Listeners read the Device from this tag when the user acts, so they reach the device
        // currently bound to the row.
        convertView.setTag(item);
    }

    /**
     * Create switch widget view
     * @param widget widget data
     * @param item parent device
     * @return the created switch view
     */
    private View createSwitchWidget(Widget widget, Device item) {
        // The cast requires the widget type to be TYPE_SWITCH.
        final SwitchWidget switchWidget=(SwitchWidget)widget;
        final RelativeLayout switchLayout = (RelativeLayout)inflater.inflate(R.layout.switch_widget, null);
        final ExternallyEditableSwitchCompat mySwitch=(ExternallyEditableSwitchCompat)switchLayout.findViewById(R.id.mySwitch);
        final TextView nameTextView=(TextView)switchLayout.findViewById(R.id.nameTextView);
        mySwitch.setTextOn(switchWidget.getOnStateString());
        mySwitch.setTextOff(switchWidget.getOffStateString());
        nameTextView.setText(switchWidget.getName());

        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!mySwitch.isBeingEditedExternally()) {
                    LastWidgetManualChangeInformer.getInstance().ping();
                    // The switch sits inside the switch_widget layout, which sits in the row, so
                    // two getParent calls reach the row. Changing the layout nesting breaks this
                    // cast.
                    LinearLayout mainLayout = (LinearLayout) buttonView.getParent().getParent();
                    Device device = (Device) mainLayout.getTag();
                    switchWidget.setOn(isChecked);
                    //tells about the updated widget
                    device.onWidgetUpdated(switchWidget);
                }
            }
        });
        // The flag makes the listener ignore this programmatic setChecked. Without it, binding a
        // row would ping and report an update as if the user had flipped the switch.
        mySwitch.setBeingEditedExternally(true);
        mySwitch.setChecked(switchWidget.isOn());
        mySwitch.setBeingEditedExternally(false);

        switchLayout.setTag(widget);
        return switchLayout;
    }

    /**
     * Create slider widget view
     * @param widget widget data
     * @param item parent device
     * @return the created slider view
     */
    private View createSliderWidget(final Widget widget, final Device item) {
        final SliderWidget sliderWidget=(SliderWidget)widget;
        final RelativeLayout sliderLayout = (RelativeLayout)inflater.inflate(R.layout.slider_widget, null);
        final SeekBar seekBar=(SeekBar)sliderLayout.findViewById(R.id.seekBar);
        final TextView valueTextView=(TextView)sliderLayout.findViewById(R.id.valueTextView);
        final TextView nameTextView=(TextView)sliderLayout.findViewById(R.id.nameTextView);
        // The value is scaled linearly to 0..1000. For example, min 0, max 50 and value 20 give
        // progress 400. getMax must differ from getMin.
        seekBar.setProgress((int) (1000*(sliderWidget.getValue() - sliderWidget.getMin())/(sliderWidget.getMax() - sliderWidget.getMin())));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at the widget's value, so a touch released without moving resends it unchanged.
            private double currentValue = sliderWidget.getValue();
            private int currentProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags ping the informer. currentValue is still refreshed on every
                // change so the label stays current.
                if(fromUser) {
                    currentProgress = progress;
                    LastWidgetManualChangeInformer.getInstance().ping();
                }
                // This is the inverse mapping: progress 400 of 1000 over range 0..50 gives 20.0.
                currentValue=((double)progress/(double)seekBar.getMax())*(sliderWidget.getMax()-sliderWidget.getMin())+sliderWidget.getMin();
                valueTextView.setText(String.format("%.01f",currentValue)+sliderWidget.getUnit());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar is nested one level deeper than the switch, so three getParent
                // calls reach the row.
                LinearLayout mainLayout = ((LinearLayout) seekBar.getParent().getParent().getParent());
                Device device = (Device) mainLayout.getTag();
                // The value is committed only when the drag ends, so the device gets one update
                // per gesture, using the last value seen in onProgressChanged, if any.
                sliderWidget.setValue(currentValue);

                device.onWidgetUpdated(sliderWidget);   //tells about the updated widget
            }
        });
        // The label is set directly because the listener was attached after setProgress and did
        // not run for the initial value.
        valueTextView.setText(String.format("%.01f",sliderWidget.getValue())+sliderWidget.getUnit());
        nameTextView.setText(sliderWidget.getName());
        sliderLayout.setTag(widget);
        return sliderLayout;
    }

    /**
     * Create status widget view
     * @param widget widget data
     * @param item parent device
     * @return the created status view
     */
    private View createStatusWidget(Widget widget, Device item) {
        // Status widgets are display only and get no listener.
        StatusWidget statusWidget=(StatusWidget)widget;
        final RelativeLayout statusLayout = (RelativeLayout)inflater.inflate(R.layout.status_widget, null);
        final TextView valueTextView=(TextView)statusLayout.findViewById(R.id.valueTextView);
        final TextView unitTextView=(TextView)statusLayout.findViewById(R.id.unitTextView);
        final TextView nameTextView=(TextView)statusLayout.findViewById(R.id.nameTextView);
        valueTextView.setText(statusWidget.getValue());
        unitTextView.setText(statusWidget.getUnit());
        nameTextView.setText(statusWidget.getName());
        statusLayout.setTag(widget);
        return statusLayout;
    }

}
