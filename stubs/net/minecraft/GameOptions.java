// Stand-in for the host (Minecraft), written from the mod's calls; not shipped in the jar.
package net.minecraft;

public class GameOptions {
    public Perspective perspective = Perspective.THIRD_PERSON_BACK;

    public Perspective method_31044() { return perspective; }

    public enum Perspective {
        FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

        public boolean method_31034() { return this == FIRST_PERSON; }
    }
}
