/*
 * Numeric widget holding a value, a unit kept by UnitWidget and a min/max range. It is built from
 * the parts of a device line and sent back as a setdata command.
 */
package info.prilevan.network.appstate;

public class SliderWidget extends UnitWidget {
    private double value;
    private double max;
    private double min;

    public SliderWidget(int id, String name) {
        super(id, name);
    }

    @Override
    public WidgetTypes getType() {
        return WidgetTypes.TYPE_SLIDER;
    }

    @Override
    public String getValueSetterString() {
        // Id 4 with value 21.5 gives "setdata(4;21.5)\n"; a double is formatted with a decimal
        // point, so 20 is sent as "20.0".
        return "setdata(" + this.getId() + ";" + value + ")\n";
    }
    
    public static Widget fromStrings(int id, String name, String[] widgetStrings) {
        SliderWidget widget = null;
        // Needs value, unit, min and max in that order; fewer parts return null and extra parts
        // are ignored. A non-numeric part throws NumberFormatException to the caller, and the
        // value is not checked against the range.
        if (widgetStrings.length >= 4) {
            widget = new SliderWidget(id, name);
            widget.value = Double.valueOf(widgetStrings[0]);
            widget.setUnit(widgetStrings[1]);
            widget.min = Double.valueOf(widgetStrings[2]);
            widget.max = Double.valueOf(widgetStrings[3]);
        }
        return widget;
    }
    
    public double getValue() {
        return value;
    }
    
    public double getMax() {
        return max;
    }
    
    public double getMin() {
        return min;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
