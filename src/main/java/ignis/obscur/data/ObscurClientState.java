package ignis.obscur.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Клиентское состояние наложения одной сущности: пресет + overrides, reveal,
 * инерция облака и молния. Пока reveal низкий (интро/аутро), модель видна.
 */
public final class ObscurClientState {

    /**
     * Reveal at or below this counts as fully faded, for both isRendering and isDone.
     */
    public static final float EPS = 0.02f;
    // shouldHideModel: порог reveal, выше которого модель скрывается.
    public static final float HIDE_MODEL = 0.15f;

    public boolean active;
    public ObscurPreset preset;
    public float reveal = 0f;
    public final float phase;
    public float accumTime = 0f;
    public boolean visible = false;

    /** Переопределения параметров (size/grain/turb/...). */
    public final Map<String, Float> overrides = new ConcurrentHashMap<>();

    // ===== предварительно вычисленное состояние драга (per-frame в updateMotion) =====
    /** Смещение игрока относительно центра масс облака (после клампа). */
    public float dragX, dragY, dragZ;
    /** Сглаженная угловая скорость поворота головы (для закручивания). */
    public float headYawRate;

    // ===== инерция облака =====
    // Центр масс следует за игроком через демпфированную пружину со скоростью —
    // отсюда отставание при разгоне и перелёт при остановке.
    private double cmx, cmy, cmz, cvx, cvy, cvz; // центр масс (мир) и его скорость
    private double pmx, pmy, pmz;
    private boolean motionInit = false;

    /** Клэмп длины драга. */
    private static final float DRAG_MAX = 2.5f;
    /** Телепорт: скачок позиции больше этого сразу сбрасывает состояние. */
    private static final float TELEPORT_RESET = 3.0f;
    public float boltAlpha = 0f;
    public float boltTimer;
    /** Активные сегменты молнии: {x0,y0,z0, x1,y1,z1, w0,w1, main(1|0)}. */
    public final List<float[]> boltSegs = new ArrayList<>();
    private final Random rng;

    public ObscurClientState(UUID uuid, boolean active, ObscurPreset preset) {
        this.active = active;
        this.preset = preset != null ? preset : ObscurPreset.DEFAULT;
        // The seed depends only on the UUID, so an entity gets the same phase and bolt sequence
        // each time it is created. A null UUID uses seed 0.
        long seed = uuid != null ? uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits() : 0L;
        this.rng = new Random(seed);
        // The low 16 bits of the seed map to [0, 2π]. For example, 0x8000 gives about 0.5 × 6.283
        // ≈ 3.14.
        this.phase = ((seed & 0xffffL) / 65535f) * 6.2831855f;
        // The first bolt comes 1.4 to 3.4 s after creation.
        this.boltTimer = 1.4f + rng.nextFloat() * 2.0f;
    }

    /** Параметр по ключу: override, иначе def. */
    public float param(String key, float def) {
        Float v = overrides.get(key);
        return v != null ? v : def;
    }

    /** Эффективное (с учётом overrides) значение параметра. */
    public float effective(String key) {
        // Unlike param(), the fallback is the preset field or the KEYS default, not a value from
        // the caller.
        Float ov = overrides.get(key);
        if (ov != null) return ov;
        switch (key) {
            case "turbscale": return preset.turbScale;
            case "turbamp": return preset.turbAmp;
            case "vortex": return preset.vortex;
            case "vortextilt": return preset.vortexTilt;
            case "breathing": return preset.breathing;
            case "eruption": return preset.eruption;
            case "rise": return preset.rise;
            case "windx": return preset.windX;
            case "windz": return preset.windZ;
            case "jitter": return preset.jitter;
            case "density": return preset.density;
            case "sizen": return preset.sizeN;
            case "cracks": return preset.cracks;
            case "chroma": return preset.chroma;
            case "lightning": return preset.lightning;
            default:
                // параметры не из пресета → дефолт из KEYS
                ObscurParamKeys.Range r = ObscurParamKeys.KEYS.get(key);
                // A key in neither the preset nor KEYS yields 1.
                return r != null ? r.def() : 1f;
        }
    }

    /** Заменить overrides целиком. */
    public void setOverrides(Map<String, Float> ov) {
        // Replaces the overrides instead of merging them. Null leaves the map empty. Callers must
        // not pass this same map, because clear() would empty it first.
        overrides.clear();
        if (ov != null) overrides.putAll(ov);
    }

    /** Сглаженное следование центра масс за позицией и драг облака.
     *  rawHeadRate — несглаженная скорость поворота головы. */
    public void updateMotion(double px, double py, double pz, float rawHeadRate, float dt) {
        // The first call puts the center of mass on the player, so no trail appears at spawn.
        if (!motionInit) {
            cmx = px; cmy = py; cmz = pz; cvx = cvy = cvz = 0;
            pmx = px; pmy = py; pmz = pz;
            motionInit = true;
        }
        // телепорт: резкий скачок — сброс без сглаживания, не тянем шлейф сквозь стены
        double hx = px - pmx, hy = py - pmy, hz = pz - pmz;
        // The previous position updates on every call, so the jump test compares consecutive
        // frames only.
        pmx = px; pmy = py; pmz = pz;
        // Compared squared: a jump longer than 3 blocks, squared 9, resets the center of mass and
        // the drag.
        if (hx * hx + hy * hy + hz * hz > TELEPORT_RESET * TELEPORT_RESET) {
            cmx = px; cmy = py; cmz = pz; cvx = cvy = cvz = 0;
            dragX = dragY = dragZ = 0;
        } else {
            // The floor of 0.05 caps omega at 40. The default 0.18 gives omega ≈ 11.1.
            double trail = Math.max(0.05, param("trail", 0.18f));
            double omega = 2.0 / trail;
            double ex = omega * dt;
            // A cubic approximation of exp(-ex) that stays in (0, 1] for ex ≥ 0. For dt 0.05 and
            // omega 11.1, ex ≈ 0.556 and ee ≈ 0.573, which matches exp(-0.556).
            double ee = 1.0 / (1.0 + ex + 0.48 * ex * ex + 0.235 * ex * ex * ex);
            double cx, t;
            // сглаживание центра масс по каждой оси
            cx = cmx - px; t = (cvx + omega * cx) * dt; cvx = (cvx - omega * t) * ee; cmx = px + (cx + t) * ee;
            cx = cmy - py; t = (cvy + omega * cx) * dt; cvy = (cvy - omega * t) * ee; cmy = py + (cx + t) * ee;
            cx = cmz - pz; t = (cvz + omega * cx) * dt; cvz = (cvz - omega * t) * ee; cmz = pz + (cx + t) * ee;
            // драг = позиция − центр масс, длина ограничена DRAG_MAX
            double rx = px - cmx, ry = py - cmy, rz = pz - cmz;
            double rm = Math.sqrt(rx * rx + ry * ry + rz * rz);
            // The center of mass moves so it sits exactly DRAG_MAX behind the player, and its
            // velocity scales by the same factor, so the cap holds on the next frame.
            if (rm > DRAG_MAX) { double sc = DRAG_MAX / rm; rx *= sc; ry *= sc; rz *= sc;
                cmx = px - rx; cmy = py - ry; cmz = pz - rz; cvx *= sc; cvy *= sc; cvz *= sc; }
            dragX = (float) rx; dragY = (float) ry; dragZ = (float) rz;
        }
        // сглаженная угловая скорость головы: lerp(prior, rate, 1-exp(-dt/0.18))
        float ka = 1f - (float) Math.exp(-dt / 0.18f);
        headYawRate = headYawRate + (rawHeadRate - headYawRate) * ka;
    }

    /** Нужно ли рисовать наложение (reveal > 0 либо ещё активен). */
    public boolean isRendering() { return active || reveal > EPS; }

    /** Скрыть модель, когда reveal выше порога и наложение видно в кадре. */
    public boolean shouldHideModel() { return reveal > HIDE_MODEL && visible; }

    /** Всё проиграно и не активно → можно выкинуть из стора. */
    public boolean isDone() { return !active && reveal <= EPS; }

    public float lightningAmount() {
        return param("lightning", preset.lightning);
    }

    /** Альфа вспышки: текущая вспышка × амплитуда молнии. */
    public float flash() {
        // A lightning amount above 1 does not brighten the flash beyond boltAlpha.
        return boltAlpha * Math.min(1f, lightningAmount());
    }

    /** Тик на state владельца. dt — секунды. */
    public void tick(float dt) {
        float target = active ? 1f : 0f;
        // Moves toward the target at 2 per second. At dt 0.05, the step closes 10% of the gap.
        // When dt is 0.5 or more, it snaps to the target.
        reveal += (target - reveal) * Math.min(1f, dt * 2f);
        if (reveal < 0f) reveal = 0f;
        if (reveal > 1f) reveal = 1f;

        // A negative speed is clamped to 0, so the accumulated time never runs backwards.
        accumTime += dt * Math.max(0f, param("speed", 1f));

        // Bolts advance only if the render pass marked the state visible since the last tick.
        if (lightningAmount() > 0.01f && visible) {
            boltTimer -= dt;
            // After a strike, the next bolt comes 3.0 to 6.5 s later.
            if (boltTimer <= 0f) { genBolt(); boltTimer = 3.0f + rng.nextFloat() * 3.5f; }
            // Fades at 3.4 per second: a full flash is gone in about 0.29 s.
            boltAlpha = Math.max(0f, boltAlpha - dt * 3.4f);
        } else boltAlpha = 0f;

        // The render pass must set this again every frame. Otherwise both bolts and
        // shouldHideModel see false on the next tick.
        visible = false; // сброс до рендер-прохода
    }

    public boolean boltVisible() { return boltAlpha > 0.001f && !boltSegs.isEmpty(); }

    private float rnd(float a, float b) { return a + rng.nextFloat() * (b - a); }

    /** Процедурная ломаная молния от верха фигуры вниз с короткими ответвлениями.
     *  Координаты — в локальном пространстве облака. */
    private void genBolt() {
        boltSegs.clear();
        // The main bolt starts at y 2.05 and descends 2.1 over 13 steps, ending near y -0.05, give
        // or take 0.06.
        float px = rnd(-0.5f, 0.5f), py = 2.05f, pz = rnd(-0.5f, 0.5f);
        int steps = 13;
        for (int i = 0; i < steps; i++) {
            float fr = (i + 1f) / steps;
            float nx = px + rnd(-0.4f, 0.4f);
            float ny = 2.05f - fr * 2.1f + rnd(-0.06f, 0.06f);
            float nz = pz + rnd(-0.4f, 0.4f);
            float w0 = 0.050f * (1f - fr * 0.55f) * (0.8f + rng.nextFloat() * 0.4f);
            float w1 = Math.max(0.012f, 0.050f * (1f - (fr + 0.08f) * 0.55f) * (0.8f + rng.nextFloat() * 0.4f));
            boltSegs.add(new float[]{px, py, pz, nx, ny, nz, w0, w1, 1f});

            // Each main step branches with 50% chance, into 2 to 5 segments. This gives at most 13
            // + 13 × 5 = 78 segments, within the 250/258 caps.
            if (rng.nextFloat() < 0.5f && boltSegs.size() < 250) {
                float bx = nx, by = ny, bz = nz, bw = w1 * 0.7f;
                int bs = 2 + rng.nextInt(4);
                float ddx = rnd(-0.6f, 0.6f), ddz = rnd(-0.6f, 0.6f);
                for (int k = 0; k < bs && boltSegs.size() < 258; k++) {
                    float nbx = bx + ddx * 0.3f + rnd(-0.14f, 0.14f);
                    float nby = by - rnd(0.06f, 0.26f);
                    float nbz = bz + ddz * 0.3f + rnd(-0.14f, 0.14f);
                    float nw = Math.max(0.006f, bw * 0.6f);
                    boltSegs.add(new float[]{bx, by, bz, nbx, nby, nbz, bw, nw, 0f});
                    bx = nbx; by = nby; bz = nbz; bw = nw;
                }
            }
            px = nx; py = ny; pz = nz;
        }
        boltAlpha = 1f;
    }
}
