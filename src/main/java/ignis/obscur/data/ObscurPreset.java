/*
 * Defines four fixed visual presets for the Obscur effect and looks them up by name. Each
 * constructor turns hex colour strings into RGB float triples in 0..1 through hex, so consumers
 * read ready-made colour arrays, and Accent does the same for its single colour. The static block
 * fills BY_ID with every preset under its id plus a few aliases. get lowercases the request and
 * falls back to DEFAULT for null or unknown names, so callers always receive a preset.
 */
package ignis.obscur.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Пресеты Obscur: цвета дыма и ядра, параметры движения (турбулентность, вихрь,
 * дыхание, извержение, подъём, ветер), трещины, хрома, молнии и два акцента.
 * Поиск по id и алиасам, по умолчанию — umbral.
 */
public final class ObscurPreset {

    public final String id;
    public final String name;
    /**
     * smoke and core are three-element RGB arrays built by hex; a null, empty or unparsable string
     * yields white {1, 1, 1}.
     */
    public final float[] smoke;
    public final float[] core;
    public final int smokeSprite;
    public final float turbScale;
    public final float turbAmp;
    public final float vortex;
    public final float vortexTilt;

    public final float breathing;
    public final float eruption;
    public final float rise;
    public final float windX;
    public final float windZ;
    public final float jitter;
    public final float density;
    public final float sizeN;
    public final float cracks;
    public final float chroma;
    /**
     * chromaColor and lightningColor are parsed even when the matching strength is zero, as in
     * APOCRYPHA, whose lightning is 0.00f but still carries a colour.
     */
    public final float[] chromaColor;
    public final float lightning;
    public final float[] lightningColor;

    public final Accent accentA;
    public final Accent accentB;

    /**
     * Two accent layers per preset; the constructor parses its colour with the outer class's
     * private hex, which a nested class is allowed to call.
     */
    public static final class Accent {
        public final int spriteIdx;
        public final float[] color;
        public final float lift;
        public final float twinkle;
        public final float blink;
        public final float count;
        public final float size;    // базовый размер спрайта акцента

        public Accent(int spriteIdx, String colorHex,
                      float lift, float twinkle, float blink, float count, float size) {
            this.spriteIdx = spriteIdx;
            this.color = ObscurPreset.hex(colorHex);
            this.lift = lift;
            this.twinkle = twinkle;
            this.blink = blink;
            this.count = count;
            this.size = size;
        }
    }

    /**
     * Presets exist only as the static constants below, and every float is positional, so argument
     * order must match the field order exactly; in DEFAULT the row 0.0F, 0.0F, 0.10f, 0.92f, 12f,
     * 0.4f fills windX, windZ, jitter, density, sizeN and cracks.
     */
    private ObscurPreset(String id, String name, String smoke, String core, int smokeSprite,
                         float turbScale, float turbAmp, float vortex, float vortexTilt,
                         float breathing, float eruption, float rise,
                         float windX, float windZ, float jitter, float density, float sizeN,
                         float cracks, float chroma, String chromaColor,
                         float lightning, String lightningColor,
                         Accent accentA, Accent accentB) {
        this.id = id;
        this.name = name;
        this.smoke = hex(smoke);
        this.core = hex(core);
        this.smokeSprite = smokeSprite;
        this.turbScale = turbScale;
        this.turbAmp = turbAmp;
        this.vortex = vortex;
        this.vortexTilt = vortexTilt;
        this.breathing = breathing;
        this.eruption = eruption;
        this.rise = rise;
        this.windX = windX;
        this.windZ = windZ;
        this.jitter = jitter;
        this.density = density;
        this.sizeN = sizeN;
        this.cracks = cracks;
        this.chroma = chroma;
        this.chromaColor = hex(chromaColor);
        this.lightning = lightning;
        this.lightningColor = hex(lightningColor);
        this.accentA = accentA;
        this.accentB = accentB;
    }

    /**
     * Declared above the constants so the map already exists when the static block registers them;
     * LinkedHashMap keeps insertion order, ids first and aliases after.
     */
    private static final Map<String, ObscurPreset> BY_ID = new LinkedHashMap<>();

    /**
     * The only public preset constant and the fallback returned by get; the other presets are
     * reachable only through their id or an alias.
     */
    public static final ObscurPreset DEFAULT = new ObscurPreset(
        "umbral", "Молния бездны",
        "#000000", "#0b0719",
        0,
        1.9f, 0.55f, 0.30f, 0.55f,
        0.22f, 0.42f, 0.10f,
        0.0F, 0.0F, 0.10f, 0.92f, 12f, 0.4f,
        0.16f, "#9a6bff",
        1.0f, "#b894ff",
        new Accent(1, "#9a6bff", 0.10f, 0.00f, 0.00f, 0.05f, 7.0f),
        new Accent(2, "#c8b6ff", 0.00f, 1.00f, 0.00f, 0.00f, 10.0f)
    );

    /**
     * APOCRYPHA and DRUIDEMON reuse the same constructor shape; DRUIDEMON copies every motion and
     * accent number from DEFAULT and differs only in its colours and in chroma strength (0.22
     * against 0.16).
     */
    private static final ObscurPreset APOCRYPHA = new ObscurPreset(
        "apocrypha", "Апокриф",
        "#07140d", "#1d6e2e",
        0,
        1.25f, 0.50f, 0.30f, 0.50f,
        0.16f, 0.50f, 0.04f,
        0.0F, 0.0F, 0.07f, 1.0f, 13f, 0.5f,
        0.45f, "#9aae2e",
        0.00f, "#9aae2e",
        new Accent(3, "#d8e23a", 0.00f, 0.00f, 1.00f, 0.40f, 14.0f),
        new Accent(4, "#aeb86a", 0.05f, 1.00f, 0.00f, 0.30f, 13.0f)
    );

    private static final ObscurPreset VOIDRIFT = new ObscurPreset(
        "voidrift", "Разлом",
        "#0d0a1a", "#3a1d8b",
        0,
        2.0f, 0.60f, 0.34f, 0.60f,
        0.18f, 0.40f, 0.10f,
        0.0F, 0.0F, 0.10f, 0.90f, 12f, 0.6f,
        0.85f, "#34e6ff",
        0.80f, "#46ccff",
        new Accent(2, "#cfe6ff", 0.00f, 1.00f, 0.00f, 0.45f, 11.0f),
        new Accent(1, "#8a5cff", 0.05f, 0.00f, 0.00f, 0.25f, 10.0f)
    );

    // Druidemon: чёрный дым, тёмно-красное ядро, красные молнии и зелёные акценты.
    private static final ObscurPreset DRUIDEMON = new ObscurPreset(
        "druidemon", "Друид-демон",
        "#000000", "#240705",
        0,
        1.9f, 0.55f, 0.30f, 0.55f,
        0.22f, 0.42f, 0.10f,
        0.0F, 0.0F, 0.10f, 0.92f, 12f, 0.4f,
        0.22f, "#2e9a3e",
        1.0f, "#c23018",
        new Accent(1, "#c2301a", 0.10f, 0.00f, 0.00f, 0.05f, 7.0f),
        new Accent(2, "#5ec24a", 0.00f, 1.00f, 0.00f, 0.00f, 10.0f)
    );

    static {
        // Static initialisers run in text order, so this block has to come after the constant
        // declarations; placed earlier, register would receive a null preset and fail on p.id.
        register(DEFAULT);
        register(APOCRYPHA);
        register(VOIDRIFT);
        register(DRUIDEMON);
        // алиасы
        BY_ID.put("молния", DEFAULT);
        // Aliases point at the same instances, so get("druid") returns the very object
        // get("druidemon") does; keys must be stored in lowercase because get lowercases its input
        // before the lookup.
        BY_ID.put("друид", DRUIDEMON);
        BY_ID.put("druid", DRUIDEMON);
        BY_ID.put("default", DEFAULT);
        BY_ID.put("", DEFAULT);
    }

    /**
     * A second register with an existing id would replace the earlier entry; the four ids used
     * here are distinct.
     */
    private static void register(ObscurPreset p) { BY_ID.put(p.id, p); }

    public static ObscurPreset get(String id) {
        if (id == null) return DEFAULT;
        // Lowercasing makes lookup case-insensitive, so "VoidRift" finds voidrift, while an
        // unknown name such as "fog" falls through to DEFAULT.
        ObscurPreset p = BY_ID.get(id.toLowerCase());
        return p != null ? p : DEFAULT;
    }

    /**
     * An optional leading '#' is stripped. The text is parsed as a long and cast to int, and only
     * the low 24 bits are read, so "#ff8000" gives {1.0, about 0.502, 0.0}, and an eight-digit
     * value loses its top byte.
     */
    private static float[] hex(String h) {
        if (h == null || h.isEmpty()) return new float[]{1f, 1f, 1f};
        if (h.charAt(0) == '#') h = h.substring(1);
        try {
            int v = (int) Long.parseLong(h, 16);
            return new float[]{((v >> 16) & 0xFF) / 255f, ((v >> 8) & 0xFF) / 255f, (v & 0xFF) / 255f};
        } catch (NumberFormatException e) {
            // Text that parseLong rejects, such as non-hex characters, also falls back to white
            // instead of throwing.
            return new float[]{1f, 1f, 1f};
        }
    }
}
