/*
 * Holds the table of overlay parameter names with their min, max and default, and checks and
 * clamps values against it. ObscurDebugCommand uses the table to suggest, validate and clamp keys.
 * ObscurClientState.effective falls back to its defaults for keys outside the preset fields.
 */
package ignis.obscur.data;

import java.util.LinkedHashMap;
import java.util.Map;

/** Допустимые параметры наложения: диапазоны и дефолты. */
public final class ObscurParamKeys {
    private ObscurParamKeys() {}

    /** ключ → [min, max, дефолт]. */
    public record Range(float min, float max, float def) {}

    /**
     * Filled once in the static block. LinkedHashMap keeps iteration in the listed order, from
     * size through lightning.
     */
    public static final Map<String, Range> KEYS = new LinkedHashMap<>();

    static {
        // --- сущность / обзор ---
        KEYS.put("size", new Range(0.3f, 3.0f, 1.0f));
        KEYS.put("grain", new Range(0.2f, 3.0f, 1.0f));
        KEYS.put("speed", new Range(0.0f, 3.0f, 1.0f));
        KEYS.put("spread", new Range(0.3f, 2.0f, 1.0f));
        KEYS.put("smear", new Range(0.0f, 4.0f, 1.0f));
        // --- движение ---
        KEYS.put("trail", new Range(0.05f, 0.45f, 0.18f));
        KEYS.put("turbscale", new Range(0.3f, 3.0f, 1.6f));
        KEYS.put("turbamp", new Range(0.0f, 1.5f, 0.5f));
        KEYS.put("vortex", new Range(0.0f, 1.0f, 0.3f));
        KEYS.put("vortextilt", new Range(0.0f, 1.5f, 0.5f));
        KEYS.put("breathing", new Range(0.0f, 1.0f, 0.18f));
        // --- интро / поведение ---
        KEYS.put("eruption", new Range(0.0f, 1.5f, 0.4f));
        KEYS.put("rise", new Range(-0.3f, 0.5f, 0.1f));
        KEYS.put("windx", new Range(-0.5f, 0.5f, 0.0f));
        KEYS.put("windz", new Range(-0.5f, 0.5f, 0.0f));
        KEYS.put("jitter", new Range(0.0f, 0.6f, 0.1f));
        // --- пыль ---
        KEYS.put("density", new Range(0.2f, 1.5f, 0.9f));
        KEYS.put("sizen", new Range(4.0f, 30.0f, 12.0f));
        KEYS.put("cracks", new Range(0.0f, 1.5f, 0.4f));
        // --- внешность / молния ---
        KEYS.put("chroma", new Range(0.0f, 1.0f, 0.16f));
        KEYS.put("lightning", new Range(0.0f, 1.0f, 1.0f));
    }

    /** Валиден ли ключ. */
    public static boolean isValid(String key) {
        // Case-insensitive, unlike the plain KEYS.get in clamp's callers and in effective(), which
        // need the lowercase key itself.
        return key != null && KEYS.containsKey(key.toLowerCase());
    }

    public static float clamp(String key, float value) {
        // A null key or any key missing from KEYS returns the value unchanged. For example,
        // clamp("rise", -1) returns -0.3 and clamp("sizen", 40) returns 30.
        Range r = KEYS.get(key == null ? "" : key.toLowerCase());
        if (r == null) return value;
        if (value < r.min()) return r.min();
        if (value > r.max()) return r.max();
        return value;
    }
}
