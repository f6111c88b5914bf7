/*
 * On/off widget holding its state and a label for each state. It is parsed from the parts of a
 * device line and sends 1 or 0 in its setdata command.
 */
package info.prilevan.network.appstate;

public class SwitchWidget extends Widget {
    private static final String ON = "1";

    private boolean on;
    private String onStateString;
    private String offStateString;

    public SwitchWidget(int id, String name) {
        super(id, name);
    }

    @Override
    public WidgetTypes getType() {
        return WidgetTypes.TYPE_SWITCH;
    }

    @Override
    public String getValueSetterString() {
        // Id 7 switched on gives "setdata(7;1)\n".
        return "setdata(" + this.getId() + ";" + (on ? '1' : '0') + ")\n";
    }

    static Widget fromStrings(int id, String name, String[] widgetStrings) {
        SwitchWidget widget = null;
        // Needs the state, the on label and the off label; with fewer parts it returns null.
        if (widgetStrings.length >= 3) {
            widget = new SwitchWidget(id, name);
            // Only the exact text "1" means on; "0", "true" or " 1" all give off.
            widget.on = widgetStrings[0].compareTo(ON) == 0;
            widget.onStateString = widgetStrings[1];
            widget.offStateString = widgetStrings[2];
        }
        return widget;
    }

    public boolean isOn() {
        return on;
    }

    public String getOnStateString() {
        return onStateString;
    }

    public String getOffStateString() {
        return offStateString;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
