/*
 * Base type for device widgets, holding an id and name. parseString turns one semicolon-separated
 * device line into the matching subclass, and each subclass reports its type and builds the
 * command that sends its value back.
 */
package info.prilevan.network.appstate;

import java.util.Arrays;

public abstract class Widget {
	private int id;
	private String name;

	public Widget(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public static Widget parseString(String string) {
		Widget widget = null;
		// "3;1;Temp;21.5;C;0;40" splits into id 3, type 1 (slider), name "Temp" and the rest
		// ["21.5","C","0","40"]. split drops trailing empty parts, so "5;3;Door;open;" has four
		// parts and gets an empty unit.
		String[] result = string.split(";");
		try {
			// Needs id, type, name and at least one more part; shorter lines give null.
			if (result.length > 3) {
				int id = Integer.valueOf(result[0]);
				int typeId = Integer.valueOf(result[1]);
				WidgetTypes type = WidgetTypes.getTypeById(typeId);
				String name = result[2];
				switch (type) {
				case TYPE_STATUS:
					// id, type, name, text, units
					widget = StatusWidget.fromStrings(id, name, Arrays.copyOfRange(result, 3, result.length));
					break;
				case TYPE_SWITCH:
					// id, type, name, on/off, switchStateText{on},
					// switchStateText{off}
					widget = SwitchWidget.fromStrings(id, name, Arrays.copyOfRange(result, 3, result.length));
					break;
				case TYPE_SLIDER:
					// id, type, name, value, unit, min, max
					widget = SliderWidget.fromStrings(id, name, Arrays.copyOfRange(result, 3, result.length));
					break;
				// TYPE_UNKNOWN yields null.
				default:
					break;
				}
			}
		} catch (Exception e) {
		}

		return widget;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public abstract WidgetTypes getType();

	public abstract String getValueSetterString();
}
