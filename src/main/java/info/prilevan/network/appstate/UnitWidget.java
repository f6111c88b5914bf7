package info.prilevan.network.appstate;

/**
 * A widget whose value is shown with a unit.
 */
public abstract class UnitWidget extends Widget {
    private String unit;

    public UnitWidget(int id, String name) {
        super(id, name);
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
