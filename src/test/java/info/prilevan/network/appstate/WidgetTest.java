package info.prilevan.network.appstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WidgetTest {

    @Test
    public void parsesEachWidgetType() {
        StatusWidget status = (StatusWidget) Widget.parseString("1;3;Temperature;21.5;C");
        assertEquals(1, status.getId());
        assertEquals("Temperature", status.getName());
        assertEquals("21.5", status.getValue());
        assertEquals("C", status.getUnit());
        // The unit may be left out.
        assertEquals("open", ((StatusWidget) Widget.parseString("4;3;Door;open")).getValue());

        SwitchWidget lamp = (SwitchWidget) Widget.parseString("2;2;Lamp;1;On;Off");
        assertEquals(WidgetTypes.TYPE_SWITCH, lamp.getType());
        assertTrue(lamp.isOn());
        assertEquals("On", lamp.getOnStateString());
        assertEquals("Off", lamp.getOffStateString());

        SliderWidget dimmer = (SliderWidget) Widget.parseString("3;1;Dimmer;20;%;0;50");
        assertEquals(20.0, dimmer.getValue(), 0.0);
        assertEquals("%", dimmer.getUnit());
        assertEquals(0.0, dimmer.getMin(), 0.0);
        assertEquals(50.0, dimmer.getMax(), 0.0);
    }

    @Test
    public void rejectsUnknownTypesShortLinesAndBadNumbers() {
        assertNull(Widget.parseString("4;9;Other;1;x"));
        assertNull(Widget.parseString("3;1;Dimmer;20;%"));
        assertNull(Widget.parseString("2;2;Lamp"));
        assertNull(Widget.parseString("3;1;Dimmer;twenty;%;0;50"));
        assertNull(Widget.parseString("x;3;Temperature;21.5;C"));
    }

    @Test
    public void valueSetterStringsCarryIdAndValue() {
        SwitchWidget lamp = (SwitchWidget) Widget.parseString("2;2;Lamp;0;On;Off");
        lamp.setOn(true);
        assertEquals("setdata(2;1)\n", lamp.getValueSetterString());
        lamp.setOn(false);
        assertEquals("setdata(2;0)\n", lamp.getValueSetterString());

        SliderWidget dimmer = (SliderWidget) Widget.parseString("3;1;Dimmer;20;%;0;50");
        dimmer.setValue(25);
        assertEquals("setdata(3;25.0)\n", dimmer.getValueSetterString());
    }
}
