package info.prilevan.network.appstate;

/**
 * Device calls this with a ready, newline-terminated command such as "setdata(3;25.0)\n".
 */
public interface WidgetValueChangedListener {
	/**
	 * 
	 * @param newWidgetValueString - Message with new value of updated
	 *            {@link Widget} as key-values for a concrete {@link Device}
	 */
	void updateWidgetValue(String newWidgetValueString);
}
