package talvevio.partyhud.config;

/**
 * NONE draws no health text, VALUE draws "hp/max", PERCENT draws "hp%".
 */
public enum HealthTextMode {
    NONE,
    VALUE,
    PERCENT
}
