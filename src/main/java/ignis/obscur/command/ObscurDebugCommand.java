/*
 * Registers the /obscurdebug command tree, which edits the local player's own entry in the shared
 * store, looked up through self(). The bare command toggles an umbral overlay, reset empties the
 * overrides, param validates, clamps and stores one override, and a preset argument switches the
 * preset or turns the overlay off. Switching preset copies the current overrides before calling
 * store.set, because set replaces the state's overrides wholesale. Each handler does nothing to
 * the store when self() returns null.
 */
package ignis.obscur.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import ignis.obscur.data.ObscurClientState;
import ignis.obscur.data.ObscurClientStore;
import ignis.obscur.data.ObscurParamKeys;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * /obscurdebug — локальный (клиент) дебаг для теста обскура.
 * Сервер НЕ трогает: всё что крутим — overrides твоего локального state.
 *
 *   /obscurdebug                      — вкл/выкл тестовый обскур (umbral) себе
 *   /obscurdebug reset                — сбросить все параметры в дефолт пресета
 *   /obscurdebug param <key> <val>    — крутить один параметр живьём
 *   /obscurdebug <preset|off>         — сменить пресет (сохранив твои param)
 */
public final class ObscurDebugCommand {

    /**
     * Used only for tab suggestions. apply accepts any word and passes an unknown name to
     * ObscurPreset.get unchanged.
     */
    private static final String[] PRESETS = {"umbral", "apocrypha", "voidrift", "druidemon"};

    private ObscurDebugCommand() {}

    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher,
                                ObscurClientStore store) {
        dispatcher.register(ClientCommandManager.literal("obscurdebug")
                .executes(ctx -> { toggle(store, ctx.getSource()); return 1; })
                .then(ClientCommandManager.literal("reset")
                        .executes(ctx -> {
                            // Only the overrides are cleared; the preset and the active flag stay,
                            // so effective() falls back to preset values and KEYS defaults. The
                            // feedback is sent even when no state exists.
                            UUID id = self();
                            if (id != null) {
                                ObscurClientState st = store.get(id);
                                if (st != null) st.overrides.clear();
                                ctx.getSource().sendFeedback(
                                        class_2561.method_43470("§7[obscur] параметры сброшены (debug)"));
                            }
                            return 1;
                        }))
                .then(ClientCommandManager.literal("param")
                        .then(ClientCommandManager.argument("key", StringArgumentType.word())
                                .suggests((c, b) -> {
                                    // The typed prefix is lowercased to match the all-lowercase
                                    // KEYS names, e.g. typing TU suggests turbscale and turbamp.
                                    String pre = b.getRemaining().toLowerCase();
                                    for (String k : ObscurParamKeys.KEYS.keySet())
                                        if (k.startsWith(pre)) b.suggest(k);
                                    return b.buildFuture();
                                })
                                .then(ClientCommandManager.argument("value", FloatArgumentType.floatArg())
                                        .executes(ctx -> {
                                            param(store, ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "key"),
                                                    FloatArgumentType.getFloat(ctx, "value"));
                                            return 1;
                                        }))))
                .then(ClientCommandManager.argument("preset", StringArgumentType.word())
                        .suggests((c, b) -> {
                            // Offers off alongside the PRESETS names that match the prefix; off is
                            // handled separately in apply.
                            String pre = b.getRemaining().toLowerCase();
                            if ("off".startsWith(pre)) b.suggest("off");
                            for (String p : PRESETS) if (p.startsWith(pre)) b.suggest(p);
                            return b.buildFuture();
                        })
                        .executes(ctx -> {
                            apply(store, ctx.getSource(), StringArgumentType.getString(ctx, "preset"));
                            return 1;
                        })));
    }

    private static UUID self() {
        class_310 mc = class_310.method_1551();
        // Null when field_1724 is null; otherwise the result of its method_5667 serves as the
        // store key for every handler.
        return mc.field_1724 != null ? mc.field_1724.method_5667() : null;
    }

    private static void toggle(ObscurClientStore store, FabricClientCommandSource src) {
        UUID id = self();
        if (id == null) return;
        ObscurClientState st = store.get(id);
        // An existing but inactive state, one still fading out, counts as off, so the toggle
        // switches it back on instead of clearing it again.
        if (st != null && st.active) {
            store.clear(id);
            src.sendFeedback(class_2561.method_43470("§7[obscur] обскур снят (debug)"));
        } else {
            // The overrides are copied into a new map because store.set calls setOverrides, which
            // clears the state's own map before putAll. Passing st.overrides directly would empty
            // it. Map.of() supplies an empty set when there is no state.
            Map<String, Float> keep = st != null ? new HashMap<>(st.overrides) : Map.of();
            store.set(id, "umbral", keep);
            src.sendFeedback(class_2561.method_43470("§5[obscur] обскур §dumbral §7(debug, локально)"));
        }
    }

    private static void apply(ObscurClientStore store, FabricClientCommandSource src, String preset) {
        UUID id = self();
        if (id == null) return;
        // Only off is matched case-insensitively; every other preset name reaches the store
        // exactly as typed.
        if ("off".equalsIgnoreCase(preset)) {
            store.clear(id);
            src.sendFeedback(class_2561.method_43470("§7[obscur] обскур снят (debug)"));
            return;
        }
        ObscurClientState st = store.get(id);
        Map<String, Float> keep = st != null ? new HashMap<>(st.overrides) : Map.of();
        store.set(id, preset, keep);
        src.sendFeedback(class_2561.method_43470("§5[obscur] обскур §d" + preset + " §7(debug, локально)"));
    }

    private static void param(ObscurClientStore store, FabricClientCommandSource src,
                              String key, float value) {
        UUID id = self();
        if (id == null) return;
        // Lowercased so that Size and size are stored under the same key that effective() and
        // param() look up.
        key = key.toLowerCase();
        if (!ObscurParamKeys.isValid(key)) {
            src.sendFeedback(class_2561.method_43470("§cНеизвестный параметр: " + key));
            return;
        }
        ObscurClientState st = store.get(id);
        // With no active overlay, umbral is switched on first and earlier overrides are kept, so
        // there is an active state to hold the value. st is read again because set may have just
        // created it.
        if (st == null || !st.active) {
            Map<String, Float> keep = st != null ? new HashMap<>(st.overrides) : Map.of();
            store.set(id, "umbral", keep);
            st = store.get(id);
        }
        // Out-of-range values are clamped, not rejected: param trail 1.0 stores 0.45, and the
        // feedback shows 0.45.
        float v = ObscurParamKeys.clamp(key, value);
        st.overrides.put(key, v);
        src.sendFeedback(class_2561.method_43470("§5[obscur] §d" + key + " §7= §f" + v + " §7(debug)"));
    }
}
