package info.prilevan.network;

/**
 * Limits shared by the network scan; timeouts are in milliseconds.
 */
public class Constants {

    /**
     * Default timeout in milliseconds (3s).
     */
    public static final int TIMEOUT = 3000;

    /**
     * maximum number of threads running at the same time during a network scan.
     */
    public static final int MAX_THREADS_TOTAL = 20;
}
