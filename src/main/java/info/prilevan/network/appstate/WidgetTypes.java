/*
 * Maps the numeric type ids sent by devices to widget kinds; any id other than 1, 2 or 3 becomes
 * TYPE_UNKNOWN, for which Widget.parseString creates no widget.
 */
package info.prilevan.network.appstate;

public enum WidgetTypes {
	TYPE_SLIDER(1), TYPE_SWITCH(2), TYPE_STATUS(3), TYPE_UNKNOWN(100);
	private final int typeId;

	public static WidgetTypes getTypeById(int id) {
		WidgetTypes result = null;
		switch(id) {
		case 1:
			result = TYPE_SLIDER;
			break;
		case 2:
			result = TYPE_SWITCH;
			break;
		case 3:
			result = TYPE_STATUS;
			break;
		default:
			result = TYPE_UNKNOWN;
			break;
		}
		return result;
	}

	private WidgetTypes(int typeId) {
		this.typeId = typeId;
	}
}
