/*
 * Loads the cloud and lightning shader programs on first request and caches both in one static
 * instance, so later calls return the same pair. Callers must handle a null result, and destroy
 * must run before the programs can be reloaded.
 */
package ignis.obscur.render;

import ignis.obscur.VotiveObscurMod;

/**
 * Owns the two shader programs.
 */
public final class ObscurShaders {
    private static ObscurShaders INSTANCE;

    public final ShaderProgram cloud;
    public final ShaderProgram lightning;

    private ObscurShaders(ShaderProgram cloud, ShaderProgram lightning) {
        this.cloud = cloud;
        this.lightning = lightning;
    }

    public static ObscurShaders getOrCreate() {
        if (INSTANCE != null) return INSTANCE;
        ShaderProgram cloud = ShaderProgram.load("assets/votiveobscur/shaders/cloud.vsh",
                "assets/votiveobscur/shaders/cloud.fsh", "aPlayer", "aSphere", "aSeed");
        ShaderProgram lit = ShaderProgram.load("assets/votiveobscur/shaders/lightning.vsh",
                "assets/votiveobscur/shaders/lightning.fsh", "in_pos", "aSide", "aCore");
        // On a partial failure the program that did load is freed and nothing is cached, so each
        // later call retries both loads.
        if (cloud == null || lit == null) {
            VotiveObscurMod.LOGGER.error("[shaders] init failed (cloud={} lightning={})", cloud != null, lit != null);
            if (cloud != null) cloud.destroy();
            if (lit != null) lit.destroy();
            return null;
        }
        INSTANCE = new ObscurShaders(cloud, lit);
        VotiveObscurMod.LOGGER.info("[shaders] loaded");
        return INSTANCE;
    }

    /**
     * Clearing INSTANCE lets a later getOrCreate load fresh programs. Calling this when nothing is
     * loaded does nothing.
     */
    public static void destroy() {
        if (INSTANCE == null) return;
        INSTANCE.cloud.destroy();
        INSTANCE.lightning.destroy();
        INSTANCE = null;
    }
}
