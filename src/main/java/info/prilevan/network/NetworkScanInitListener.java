package info.prilevan.network;

/**
 * Interface for entities that require that the scan init be triggered
 */
public interface NetworkScanInitListener {
    /**
     * callback function for entities to be warned that
     * the scan has to be reinitiated
     */
    void initScan();
}
