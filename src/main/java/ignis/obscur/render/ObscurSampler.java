package ignis.obscur.render;

import java.util.Random;

/** Random point sampling for the particle volumes (a human shape and a sphere). */
public final class ObscurSampler {
    private ObscurSampler() {}

    public static final float[] SPHERE_CENTER = {0f, 1.05f, 0f};
    public static final float SPHERE_RADIUS = 1.15f;

    /**
     * Signed distance from point p to a capsule whose axis runs from a to b with radius r. It is
     * negative inside the capsule. a and b must differ, because equal ends make the divisor on the
     * next line zero.
     */
    private static float sdCap(float px, float py, float pz, float ax, float ay, float az,
                               float bx, float by, float bz, float r) {
        float pax = px - ax, pay = py - ay, paz = pz - az;
        float bax = bx - ax, bay = by - ay, baz = bz - az;
        // h is p's position along a→b as a fraction of the segment. For example, a=(0,.7,0),
        // b=(0,1.45,0) and p=(0,1.075,0) give h=0.5. Clamping keeps the nearest point on the
        // segment.
        float h = (pax * bax + pay * bay + paz * baz) / (bax * bax + bay * bay + baz * baz);
        if (h < 0f) h = 0f; else if (h > 1f) h = 1f;
        float dx = pax - bax * h, dy = pay - bay * h, dz = paz - baz * h;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz) - r;
    }

    private static boolean inHuman(float x, float y, float z) {
        // The body is the union of capsules, so its distance is the smallest one. The large start
        // value lets the first capsule always win.
        float d = 1e9f;
        d = Math.min(d, sdCap(x, y, z, 0, .70f, 0, 0, 1.45f, 0, .20f));   // torso
        d = Math.min(d, sdCap(x, y, z, 0, 1.55f, 0, 0, 1.85f, 0, .20f)); // head
        d = Math.min(d, sdCap(x, y, z, 0, 1.40f, 0, -.42f, .72f, 0, .10f)); // L arm
        d = Math.min(d, sdCap(x, y, z, 0, 1.40f, 0,  .42f, .72f, 0, .10f)); // R arm
        d = Math.min(d, sdCap(x, y, z, -.13f, .75f, 0, -.13f, .02f, 0, .11f)); // L leg
        d = Math.min(d, sdCap(x, y, z,  .13f, .75f, 0,  .13f, .02f, 0, .11f)); // R leg
        // A point is inside when it is inside at least one capsule.
        return d < 0f;
    }

    private static float rnd(Random r, float a, float b) { return a + r.nextFloat() * (b - a); }

    /** A volume of (sx,sy,sz) triples inside the human body shape. */
    public static float[] sampleHuman(int n, Random r) {
        // Points are interleaved as x,y,z. n=0 yields an empty array, and a negative n throws.
        float[] a = new float[n * 3];
        int i = 0, g = 0;
        // Attempts are capped at 80 per requested point, so a run of rejections cannot loop
        // forever.
        while (i < n && g < n * 80) {
            g++;
            // The candidate box is 1.2 × 2.0 × 0.64.
            float x = rnd(r, -.60f, .60f), y = rnd(r, 0f, 2.0f), z = rnd(r, -.32f, .32f);
            if (inHuman(x, y, z)) { a[i*3]=x; a[i*3+1]=y; a[i*3+2]=z; i++; }
        }
        // Rejection sampling ran out of attempts: fill the rest along the body's core.
        for (; i < n; i++) { a[i*3]=rnd(r,-.15f,.15f); a[i*3+1]=rnd(r,.4f,1.6f); a[i*3+2]=rnd(r,-.1f,.1f); }
        return a;
    }

    /** A volume of (sx,sy,sz) triples inside the weather sphere. */
    public static float[] sampleSphere(int n, Random r) {
        float[] a = new float[n * 3];
        // These are seven random unit "strand" directions. y is scaled by 0.8 before normalizing,
        // which tilts the strands toward the horizontal.
        final int NS = 7;
        float[][] S = new float[NS][3];
        for (int s = 0; s < NS; s++) {
            float dx, dy, dz, l;
            do {
                dx = rnd(r, -1, 1); dy = rnd(r, -1, 1) * .8f; dz = rnd(r, -1, 1);
                l = dx * dx + dy * dy + dz * dz;
            } while (l < 1e-3f);
            float inv = 1f / (float) Math.sqrt(l);
            S[s][0] = dx * inv; S[s][1] = dy * inv; S[s][2] = dz * inv;
        }
        float ay = 0.92f, axz = 1.02f, bias = 0.55f;
        for (int i = 0; i < n; i++) {
            float x, y, z, l;
            do { x = rnd(r, -1, 1); y = rnd(r, -1, 1); z = rnd(r, -1, 1); l = x*x+y*y+z*z; }
            while (l > 1f || l < 1e-4f);
            float invd = 1f / (float) Math.sqrt(l);
            float ux = x * invd, uy = y * invd, uz = z * invd;
            // About 55% of points are bent toward the strand with the largest dot product.
            if (r.nextFloat() < bias) {
                // Pull the direction towards the nearest strand.
                int best = 0; float bd = -2f;
                // bd starts at -2, below any dot product of unit vectors, so best is always
                // assigned.
                for (int s = 0; s < NS; s++) {
                    float d = ux * S[s][0] + uy * S[s][1] + uz * S[s][2];
                    if (d > bd) { bd = d; best = s; }
                }
                // The blend weight lies in [0.45, 0.90).
                float pp = 0.45f + r.nextFloat() * 0.45f;
                ux = ux * (1 - pp) + S[best][0] * pp;
                uy = uy * (1 - pp) + S[best][1] * pp;
                uz = uz * (1 - pp) + S[best][2] * pp;
                float rl = (float) Math.sqrt(ux * ux + uy * uy + uz * uz);
                // A zero-length blend would otherwise divide 0 by 0 and produce NaN.
                if (rl == 0f) rl = 1f;
                ux /= rl; uy /= rl; uz /= rl;
            }
            float rr = r.nextFloat();
            // rr^1.6 favours small radii. The range is SPHERE_RADIUS·0.35 to SPHERE_RADIUS·1.10,
            // about 0.40 to 1.27.
            float rad = SPHERE_RADIUS * (0.35f + 0.75f * (float) Math.pow(rr, 1.6));
            // Roughly 10% of points are moved to an outer shell of SPHERE_RADIUS to
            // 1.45·SPHERE_RADIUS, about 1.15 to 1.67.
            if (r.nextFloat() < .10f) rad = SPHERE_RADIUS * (1.0f + rnd(r, 0f, .45f));
            // The sphere is stretched by 1.02 in x and z and squashed by 0.92 in y around
            // SPHERE_CENTER.
            a[i*3  ] = SPHERE_CENTER[0] + ux * rad * axz;
            a[i*3+1] = SPHERE_CENTER[1] + uy * rad * ay;
            a[i*3+2] = SPHERE_CENTER[2] + uz * rad * axz;
        }
        return a;
    }

    /** A per-particle random seed buffer (one float per particle, 0..1). */
    public static float[] seeds(int n, Random r) {
        float[] s = new float[n];
        for (int i = 0; i < n; i++) s[i] = r.nextFloat();
        return s;
    }
}
