package oracle.ias.update.plugin.biplatform;

/**
 * Enum for sub-component upgrades of BIPlatform
 */
public enum BISupplier {
    /**
     * Names are used as-is in script paths, such as bip/upgradebip.sql.
     */
    epm, bi, bip, rtd
}
