/*
 * A lazily created, process-wide singleton that holds the System.nanoTime reading of the latest
 * ping, which the switch and slider listeners send on user changes.
 */
package info.prilevan.network;

public class LastWidgetManualChangeInformer {

    private static LastWidgetManualChangeInformer instance;

    /**
     * Zero until the first ping; nanoTime values can only be compared with other nanoTime readings
     * from the same VM.
     */
    private volatile long lastWidgetChangeTime;

    private LastWidgetManualChangeInformer() {
    }

    public static synchronized LastWidgetManualChangeInformer getInstance() {
        if (instance == null) {
            instance = new LastWidgetManualChangeInformer();
        }
        return instance;
    }

    public long getLastWidgetChangeTime() {
        return lastWidgetChangeTime;
    }

    public synchronized void ping() {
        lastWidgetChangeTime = System.nanoTime();
    }
}
