#version 150

uniform sampler2D uAtlas;         // 4 x 2 tiles
uniform sampler2D u_scene_depth;
uniform vec2 u_resolution;
uniform float u_manual_depth;
uniform float uMode;
uniform float uSpriteIdx;
uniform vec3 uSmoke;
uniform vec3 uCore;
uniform vec3 uChromaColor;
uniform float uChroma;
uniform float uCracks;
uniform float uFlash;
uniform float uReveal;
uniform float uViewAlpha;
uniform vec3 uAccentColor;
uniform float uIntensity;

in float vSeed;
in float vHeat;
in float vAlpha;
in float vBright;

out vec4 fragColor;

void main() {
    if (vAlpha <= 0.0) discard;
    if (u_manual_depth > 0.5 && gl_FragCoord.z > texture(u_scene_depth, gl_FragCoord.xy / u_resolution).r) discard;
    vec2 tile = vec2(mod(uSpriteIdx, 4.0), floor(uSpriteIdx / 4.0));
    vec4 sprite = texture(uAtlas, (tile + gl_PointCoord) / vec2(4.0, 2.0));
    float a = sprite.a * vAlpha * uReveal * uViewAlpha;
    vec3 col;
    if (uMode < 0.5) {
        col = mix(mix(uSmoke, uCore, vHeat), uChromaColor, uChroma * (0.25 + 0.5 * vSeed));
        // a thin jagged line across some puffs, lit up by the flash
        float line = abs(fract(gl_PointCoord.x * 2.0 + sin(gl_PointCoord.y * 9.0 + vSeed * 30.0) * 0.3) - 0.5);
        float crack = uCracks * (1.0 - smoothstep(0.0, 0.06, line)) * step(0.6, vSeed);
        col += uChromaColor * crack * (0.2 + 2.0 * uFlash);
    } else {
        col = uAccentColor * uIntensity * vBright;
        a *= vBright;
    }
    fragColor = vec4(col, a);
}
