/*
 * Editor screen for one target's Obscur parameters. Initialisation builds a template-name field,
 * one slider per ObscurParamKeys entry seeded from the client store, and buttons that send "obscur
 * …" commands through the connection handler. Slider moves only land in pending; every tick
 * flushes them as one batch through ObscurSender, skipping values equal to lastSent. The tick then
 * re-reads the store and resets the sliders when the target's fingerprint changes. Mouse release
 * and closing also flush, so the final position is not lost.
 */
package ignis.obscur.gui;

import ignis.obscur.VotiveObscurMod;
import ignis.obscur.data.ObscurClientState;
import ignis.obscur.data.ObscurClientStore;
import ignis.obscur.data.ObscurParamKeys;
import ignis.obscur.net.ObscurSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_634;

/**
 * Obscur Studio: ползунки параметров цели, кнопки пресетов и команд.
 * Изменения ползунков копятся и уходят батчем через
 * {@link ObscurSender#sendParams(UUID, Map)}.
 *
 * Когда состояние цели меняется извне (пресет, ВКЛ/ВЫКЛ, reset, чужие правки),
 * ползунки перечитываются из ObscurClientStore по смене fingerprint,
 * чтобы движение не отправляло устаревшие значения.
 */
public final class ObscurStudioScreen extends class_437 {

    /**
     * The panel is centred using these sizes in left() and top(), and both the layout and the
     * background fill derive from them.
     */
    private static final int PANEL_W = 415, PANEL_H = 250;

    private final UUID target;
    private final String targetName;
    private class_342 nameField;   // имя шаблона (для Save/Give/Default)
    /**
     * Real values waiting for the next flush, keyed by parameter; cleared on every flush.
     */
    private final Map<String, Float> pending = new HashMap<>(); // целевые реальные → батч
    /**
     * Per-key value of the last batch, used to drop repeats; cleared on reseed so the first move
     * afterwards is always sent.
     */
    private final Map<String, Float> lastSent = new HashMap<>(); // последнее, ушедшее
    private final Map<String, ObscurSlider> sliders = new LinkedHashMap<>();
    /**
     * Replaced with the real fingerprint during initialisation, after the sliders exist.
     */
    private long fingerprint = Long.MIN_VALUE;
    /**
     * Timestamp of the last slider change, read by maybeReseed to hold off reseeding while the
     * user is dragging.
     */
    private long lastDragMs = 0L;

    /** Короткое сообщение внизу панели (после Save/Give/Default/Reset) — исчезает само. */
    private String status = "";
    /**
     * Wall-clock deadline for showing status; set by flash to now plus 3500 ms.
     */
    private long statusUntil = 0L;

    public ObscurStudioScreen(UUID target, String targetName) {
        super(class_2561.method_43470("Обскур: " + targetName));
        this.target = target;
        this.targetName = targetName;
    }

    private int left() { return (field_22789 - PANEL_W) / 2; }
    private int top() { return (field_22790 - PANEL_H) / 2; }

    @Override
    protected void method_25426() {
        int left = left(), top = top();

        // имя шаблона — сверху (для Save/Give/Default)
        nameField = new class_342(field_22793, left + 6, top + 6, 250, 16,
                class_2561.method_43470("template"));
        nameField.method_1880(32);
        nameField.method_47404(class_2561.method_43470("§8имя шаблона (для Save / Give / Default)"));
        method_37063(nameField);

        ObscurClientStore store = VotiveObscurMod.store();
        ObscurClientState st = store != null ? store.get(target) : null;

        // Cleared before rebuilding so a repeated run of this method does not keep sliders from a
        // previous layout.
        sliders.clear();
        List<String> keys = new ArrayList<>(ObscurParamKeys.KEYS.keySet());
        int colW = 130, gapX = 6, sh = 18, gapY = 22;
        int gridTop = top + 28;            // ниже поля шаблона
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            ObscurParamKeys.Range r = ObscurParamKeys.KEYS.get(key);
            // Without store state each slider starts at its range default.
            float seed = st != null ? st.effective(key) : r.def();
            // сетка по 7 ползунков в колонке
            int col = i / 7, row = i % 7;
            // Seven sliders per column: for i = 9, col = 1 and row = 2, giving x = left + 142 and
            // y = gridTop + 44.
            int x = left + 6 + col * (colW + gapX);
            int y = gridTop + row * gapY;
            ObscurSlider slider = new ObscurSlider(x, y, colW, sh, key, r.min(), r.max(), seed,
                    this::onSlider);
            sliders.put(key, slider);
            method_37063(slider);
        }

        // исходный fingerprint ползунков (включая id пресета)
        fingerprint = fingerprintOf(st);

        // === строка 1 (после 7 строк колонки): ВКЛ/ВЫКЛ + пресеты ===
        int presetY = gridTop + 7 * gapY + 4;
        // Each row holds five 78-wide buttons with 4-pixel gaps, 406 pixels in all, which fits the
        // 415-wide panel.
        int bx = left + 6, bw = 78, bb = 4;
        addBtn(bx, presetY, bw, "ВКЛ/ВЫКЛ", b -> cmd(targetName));
        bx += bw + bb;
        // Each preset button sends the target name followed by the preset id, matching the ids
        // registered in ObscurPreset.
        for (String p : new String[]{"umbral", "apocrypha", "voidrift", "druidemon"}) {
            addBtn(bx, presetY, bw, p, b -> cmd(targetName + " " + p));
            bx += bw + bb;
        }

        // === строка 2: Save / Give / Default / Reset / Закрыть ===
        int actY = presetY + 22;
        bx = left + 6;
        // The confirmation is flashed right after the command is handed over, without waiting for
        // any reply.
        addBtn(bx, actY, bw, "Save", b -> needName(n -> {
            cmd("preset save " + n + " " + targetName);
            flash("§aСохранён шаблон §f" + n);
        }));
        bx += bw + bb;
        addBtn(bx, actY, bw, "Give", b -> needName(n -> {
            cmd("give " + targetName + " " + n);
            flash("§aВыдан шаблон §f" + n);
        }));
        bx += bw + bb;
        addBtn(bx, actY, bw, "Default", b -> needName(n -> {
            cmd("default " + n);
            flash("§adefault → §f" + n);
        }));
        bx += bw + bb;
        // Reset needs no template name, so it skips needName.
        addBtn(bx, actY, bw, "Reset", b -> { cmd("reset " + targetName); flash("§7Параметры сброшены"); });
        bx += bw + bb;
        addBtn(bx, actY, bw, "Закрыть", b -> method_25419());
    }

    /** Имя шаблона обязательно для Save/Give/Default: пустое поле не шлём на сервер. */
    private void needName(Consumer<String> withName) {
        String n = name();
        if (n.isEmpty()) flash("§cВпиши имя шаблона в поле сверху, потом Save/Give/Default");
        else withName.accept(n);
    }

    private void flash(String msg) { status = msg; statusUntil = System.currentTimeMillis() + 3500L; }

    private void addBtn(int x, int y, int w, String label, class_4185.class_4241 onPress) {
        method_37063(class_4185.method_46430(class_2561.method_43470(label), onPress)
                .method_46434(x, y, w, 20).method_46431());
    }

    private String name() {
        // The name is trimmed and lowercased, so "  My Tpl " becomes "my tpl"; a whitespace-only
        // field counts as empty for needName.
        return nameField != null ? nameField.method_1882().trim().toLowerCase() : "";
    }

    private void onSlider(String key, float realValue) {
        // Only the newest value per key is kept, so several moves within one tick collapse into a
        // single entry.
        pending.put(key, realValue);
        lastDragMs = System.currentTimeMillis();
    }

    private void cmd(String args) {
        // Without a connection handler the command is silently dropped.
        class_634 nh = field_22787 != null ? field_22787.method_1562() : null;
        if (nh != null) nh.method_45730("obscur " + args);
    }

    @Override
    public void method_25393() {
        // Flush runs first, so pending is empty by the time maybeReseed checks it; the 250 ms drag
        // guard is what keeps a fresh drag from being overwritten by store values.
        flushPending();
        maybeReseed();
    }

    /**
     * Если fingerprint состояния цели изменился — выставить ползунки в
     * effective(k) и сбросить lastSent, чтобы первое движение после смены
     * не было отфильтровано по устаревшему значению.
     *
     * Пропускается, пока есть неотправленные значения или ползунок тащили
     * меньше 250 мс назад.
     */
    private void maybeReseed() {
        if (!pending.isEmpty()) return;
        if (System.currentTimeMillis() - lastDragMs < 250L) return;

        ObscurClientStore store = VotiveObscurMod.store();
        ObscurClientState st = store != null ? store.get(target) : null;
        long fp = fingerprintOf(st);
        // When the fingerprint is unchanged, the sliders keep whatever position the user left them
        // at.
        if (fp == fingerprint) return;
        fingerprint = fp;

        // выставить ползунки без отправки на сервер
        for (Map.Entry<String, ObscurSlider> e : sliders.entrySet()) {
            float v = st != null ? st.effective(e.getKey()): ObscurParamKeys.KEYS.get(e.getKey()).def();
            e.getValue().setReal(v);
        }
        lastSent.clear();
    }

    /** Компактный fingerprint состояния для детекции изменений. */
    private long fingerprintOf(ObscurClientState st) {
        // Hashes the sliders' keys in their map order, so it must run after the sliders are
        // created; called earlier it would cover only the preset id.
        long h = 1125899906842597L;
        for (String key : sliders.keySet()) {
            float v = st != null ? st.effective(key) : ObscurParamKeys.KEYS.get(key).def();
            h = h * 31L + Float.floatToIntBits(v);
        }
        // Including the preset id makes a switch to a preset with identical effective values still
        // count as a change.
        h = h * 31L + (st != null ? st.preset.id.hashCode() : 0);
        return h;
    }

    /** Отправить изменившиеся с lastSent значения одним пакетом. */
    private void flushPending() {
        if (pending.isEmpty()) return;
        Map<String, Float> batch = new HashMap<>();
        for (Map.Entry<String, Float> e : pending.entrySet()) {
            Float last = lastSent.get(e.getKey());
            // Changes of 0.0001 or less are dropped: with 0.5 last sent, 0.50005 is not resent.
            if (last == null || Math.abs(last - e.getValue()) > 0.0001F) {
                batch.put(e.getKey(), e.getValue());
                lastSent.put(e.getKey(), e.getValue());
            }
        }
        // Entries filtered as unchanged are discarded too, not kept for a later tick.
        pending.clear();
        if (!batch.isEmpty()) ObscurSender.sendParams(target, batch);
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        // The base handling runs first so the slider's final value reaches pending before this
        // flush.
        boolean r = super.method_25406(mx, my, button);
        flushPending(); // отпустил ползунок — шлём финал
        return r;
    }

    @Override
    public void method_25420(class_332 ctx, int mx, int my, float delta) {
        super.method_25420(ctx, mx, my, delta);
        int left = left(), top = top();
        // The fill starts 16 pixels above top to leave room for the title, and the second call
        // draws a one-pixel line along its upper edge.
        ctx.method_25294(left - 4, top - 16, left + PANEL_W + 4, top + PANEL_H, 0xD00B0714);
        ctx.method_25294(left - 4, top - 16, left + PANEL_W + 4, top - 15, 0xFF6A4AAA);
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        super.method_25394(ctx, mx, my, delta);
        int top = top();
        ctx.method_27535(field_22793, field_22785,
                (field_22789 - field_22793.method_27525(field_22785)) / 2, top - 13, 0xFFCFA8FF);

        int by = top() + PANEL_H - 12;
        // A fresh status message takes the bottom line for 3.5 s; otherwise the hint appears there
        // when the target has no state or is inactive.
        if (System.currentTimeMillis() < statusUntil) {
            // активное сообщение (Saved/Given/Default) — держим 3.5 сек
            class_2561 s = class_2561.method_43470(status);
            ctx.method_27535(field_22793, s, (field_22789 - field_22793.method_27525(s)) / 2, by, 0xFFFFFFFF);
        } else {
            // иначе — подсказка, если цель не в обскуре
            ObscurClientStore store = VotiveObscurMod.store();
            ObscurClientState st = store != null ? store.get(target) : null;
            if (st == null || !st.active) {
                class_2561 hint = class_2561.method_43470("§eЦель не обскур — выбери пресет/ВКЛ, потом крути ползунки");
                ctx.method_27535(field_22793, hint, (field_22789 - field_22793.method_27525(hint)) / 2, by, 0xFFFFAA55);
            }
        }
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25419() {
        flushPending();
        // Pending changes are flushed before the screen is replaced, so a last drag is not lost on
        // close.
        if (field_22787 != null) field_22787.method_1507(null);
    }
}
