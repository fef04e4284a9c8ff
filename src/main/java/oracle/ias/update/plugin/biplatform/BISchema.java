package oracle.ias.update.plugin.biplatform;

/**
 * Enum for BI schema registry components handled by the upgrade plugin
 */
public enum BISchema {
    /**
     * Declaration order sets processing order, so BIPLATFORM runs second.
     */
    BISCHEDULER, BIPLATFORM, BIPUBLISHER
}
