/*
 * Keeps per-entity overlay states in a concurrent map keyed by UUID and drives their lifecycle.
 * set creates or reactivates a state and replaces its overrides. clear and applySnapshot only mark
 * states inactive. tick advances each state and drops it once isDone reports the fade-out
 * finished, while clearAll removes everything with no fade.
 */
package ignis.obscur.data;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** UUID сущности → клиентский state. */
public final class ObscurClientStore {

    /** Запись снапшота: пресет и overrides. */
    public record Entry(String preset, Map<String, Float> overrides) {}

    /**
     * A ConcurrentHashMap lets tick remove entries through its iterator without a
     * ConcurrentModificationException while the map is also changed elsewhere.
     */
    private final Map<UUID, ObscurClientState> states = new ConcurrentHashMap<>();

    public ObscurClientState get(UUID id) {
        return states.get(id);
    }

    public Set<Map.Entry<UUID, ObscurClientState>> entries() {
        return states.entrySet();
    }

    /** Включить/обновить наложение сущности. */
    public void set(UUID id, String presetId, Map<String, Float> overrides) {
        ObscurClientState st = states.get(id);
        // The preset is resolved on every call, so an existing state also switches to the new
        // preset.
        ObscurPreset p = ObscurPreset.get(presetId);
        if (st == null) {
            st = new ObscurClientState(id, true, p);
            states.put(id, st);
        } else {
            st.active = true;
            st.preset = p;
        }
        st.setOverrides(overrides);
    }

    /** Снять наложение. State останется для плавного аутро. */
    public void clear(UUID id) {
        ObscurClientState st = states.get(id);
        if (st != null) st.active = false;
    }

    /** Применить полный снапшот: всё что есть — bind, всё чего нет — unbind. */
    public void applySnapshot(Map<UUID, Entry> snapshot) {
        for (Map.Entry<UUID, Entry> e : snapshot.entrySet()) {
            set(e.getKey(), e.getValue().preset(), e.getValue().overrides());
        }
        // Runs after the bind loop, so every snapshot entry is already active. An empty snapshot
        // deactivates all states, which then fade out through tick.
        for (Map.Entry<UUID, ObscurClientState> e : states.entrySet()) {
            if (!snapshot.containsKey(e.getKey())) e.getValue().active = false;
        }
    }

    public void tick(float dt) {
        Iterator<Map.Entry<UUID, ObscurClientState>> it = states.entrySet().iterator();
        while (it.hasNext()) {
            ObscurClientState st = it.next().getValue();
            st.tick(dt);
            // Removal happens after tick, so the final fade step is applied first; a state
            // reactivated by set is no longer done and survives.
            if (st.isDone()) it.remove();
        }
    }

    /** true, если модель сущности надо скрыть под оболочкой. */
    public boolean shouldHideModel(UUID id) {
        ObscurClientState st = states.get(id);
        return st != null && st.shouldHideModel();
    }

    public boolean isEmpty() { return states.isEmpty(); }

    /** Полный сброс (на дисконнект). */
    public void clearAll() { states.clear(); }
}
