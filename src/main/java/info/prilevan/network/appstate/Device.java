/*
 * Describes one device: its IP address, optional display name, a reachability flag set by
 * CheckerThread and its latest widget list. onWidgetUpdated builds the changed widget's setdata
 * command and hands it to every registered listener in the order they were added.
 */
package info.prilevan.network.appstate;

import java.util.ArrayList;
import java.util.List;

public class Device {
	private ArrayList<WidgetValueChangedListener> listeners = new ArrayList<WidgetValueChangedListener>();
	private String ipAddressString;
	private String name;
	private boolean valid;
	/**
	 * Null until setWidgets is first called, for example by a successful poll.
	 */
	private List<Widget> widgets;
	
	public void appendWidgetValueChangedListener(WidgetValueChangedListener valueChangedListener) {
		listeners.add(valueChangedListener);
	}

	public List<Widget> getWidgets() {
		return widgets;
	}

	public void setWidgets(List<Widget> widgets) {
		this.widgets = widgets;
	}

	public String getIpAddressString() {
		return ipAddressString;
	}
	
	public void setIpAddressString(String ipAddressString) {
		this.ipAddressString = ipAddressString;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void onWidgetUpdated(Widget widget) {
		String newWidgetValueString = widget.getValueSetterString();
		updateListeners(newWidgetValueString);
	}

	private void updateListeners(String newWidgetValueString) {
		for (WidgetValueChangedListener listener : listeners) {
			listener.updateWidgetValue(newWidgetValueString);
		}
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	@Override
	public String toString() {
		return name != null && name.length() > 0 ? name : ipAddressString;
	}
}
