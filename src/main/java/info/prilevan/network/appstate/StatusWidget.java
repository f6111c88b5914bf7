/*
 * Text status widget holding a value and its own unit, parsed from the parts of a device line; its
 * setdata command sends back the stored text.
 */
package info.prilevan.network.appstate;

public class StatusWidget extends UnitWidget {
    private String value;
    /**
     * getUnit returns this field, not anything held by UnitWidget.
     */
    private String unit;

    public StatusWidget(int id, String name) {
        super(id, name);
    }

    @Override
    public WidgetTypes getType() {
        return WidgetTypes.TYPE_STATUS;
    }

    @Override
    public String getValueSetterString() {
        // Id 2 with value "open" gives "setdata(2;open)\n".
        return "setdata(" + this.getId() + ";" + value + ")\n";
    }

    /**
     * Parts after the name: the status text, then its unit, which may be missing (empty unit).
     */
    static Widget fromStrings(int id, String name, String[] widgetStrings) {
        StatusWidget widget = null;
        if (widgetStrings.length >= 1) {
            widget = new StatusWidget(id, name);
            widget.value = widgetStrings[0];
            widget.unit = widgetStrings.length > 1 ? widgetStrings[1] : "";
        }
        return widget;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }
}
