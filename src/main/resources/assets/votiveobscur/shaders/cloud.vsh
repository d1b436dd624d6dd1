#version 150

// One point of a cloud body: it starts on the player's shape and moves out to the sphere as the
// cloud is revealed; the motion terms below all act about the cloud's centre.
in vec3 aPlayer;
in vec3 aSphere;
in float aSeed;

uniform mat4 u_mv;
uniform mat4 u_proj;
uniform vec3 uCenter;
uniform vec3 uCameraPos;
uniform vec3 uDrag;
uniform float uBodyYaw;
uniform float uReveal;
uniform float uMorphPeak;
uniform float uEruption;
uniform float uCloudScale;
uniform float uSpreadMul;
uniform float uTime;
uniform float uTurbScale;
uniform float uTurbAmp;
uniform float uVortex;
uniform float uVortexTilt;
uniform float uHeadYawRate;
uniform float uBreathing;
uniform float uRise;
uniform float uWindX;
uniform float uWindZ;
uniform float uJitter;
uniform float uMotionSmear;
uniform float uDensity;
uniform float uSizeN;
uniform float uSizeMul;
uniform float uPixel;
uniform float uMode;        // 0 smoke, 1 accents
uniform float uCount;
uniform float uLift;
uniform float uTwinkle;
uniform float uBlink;
uniform float uAccentSize;

out float vSeed;
out float vHeat;    // 1 at the cloud's centre, 0 at its rim
out float vAlpha;   // 0 for a point that is not shown
out float vBright;

vec3 rotateY(vec3 p, float a) {
    float c = cos(a), s = sin(a);
    return vec3(c * p.x + s * p.z, p.y, -s * p.x + c * p.z);
}

// p turned by angle a about the unit axis k
vec3 rotateAxis(vec3 p, vec3 k, float a) {
    return p * cos(a) + cross(k, p) * sin(a) + k * dot(k, p) * (1.0 - cos(a));
}

void main() {
    vSeed = aSeed;
    vec3 body = rotateY(aPlayer, -uBodyYaw);
    vec3 sphere = uCenter + (aSphere - uCenter) * uSpreadMul;
    vec3 q = mix(body, sphere, uReveal) - uCenter;

    q += normalize(q + vec3(1e-4)) * uMorphPeak * uEruption;
    vec3 axis = normalize(vec3(0.0, 1.0, uVortexTilt * 0.5));
    q = rotateAxis(q, axis, uVortex * uTime * (0.5 + aSeed) + uHeadYawRate * q.y);
    q *= 1.0 + uBreathing * 0.15 * sin(uTime * 1.6 + aSeed * 2.0);
    vec3 w = q * uTurbScale + vec3(0.7, 0.5, 0.6) * uTime + aSeed * 6.2831;
    q += uTurbAmp * 0.25 * vec3(sin(w.y), sin(w.z), sin(w.x));
    q.y += uRise * fract(aSeed * 7.0 + uTime * 0.15);
    q.xz += vec2(uWindX, uWindZ) * (q.y + 1.2);
    float step6 = floor(uTime * 6.0);
    q += (fract(vec3(aSeed * 91.7, aSeed * 47.3, aSeed * 19.1) + step6 * vec3(0.37, 0.61, 0.13)) - 0.5) * uJitter * 0.2;
    q.y += uMode * uLift * fract(aSeed * 13.0 + uTime * 0.3) * 1.5;

    vec3 p = uCenter + q * uCloudScale - uDrag * aSeed * min(1.0, 0.5 * uMotionSmear);
    vHeat = 1.0 - clamp(length(q) / 1.4, 0.0, 1.0);

    float shown = uMode < 0.5 ? step(aSeed, uDensity) : step(aSeed, uCount);
    float twinkle = 1.0 - uTwinkle * 0.5 * (1.0 + sin(uTime * 5.0 + aSeed * 40.0));
    float blink = 1.0 - uBlink * step(0.5, fract(uTime * 0.8 + aSeed * 3.0));
    vBright = mix(1.0, twinkle * blink, uMode);
    vAlpha = shown * smoothstep(0.3, 1.2, distance(p, uCameraPos));

    vec4 view = u_mv * vec4(p, 1.0);
    gl_Position = shown > 0.5 ? u_proj * view : vec4(0.0, 0.0, 2.0, 1.0);
    gl_PointSize = mix(uSizeN, uAccentSize, uMode) * uSizeMul * uPixel * 24.0 / max(0.1, -view.z);
}
