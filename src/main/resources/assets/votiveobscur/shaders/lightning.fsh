#version 150

uniform vec3 uCoreCol;
uniform vec3 uHalo;
uniform float uOpacity;
uniform sampler2D u_scene_depth;
uniform vec2 u_resolution;
uniform float u_manual_depth;

in float vSide;
in float vCore;

out vec4 fragColor;

void main() {
    if (u_manual_depth > 0.5 && gl_FragCoord.z > texture(u_scene_depth, gl_FragCoord.xy / u_resolution).r) discard;
    float centre = 1.0 - abs(vSide);
    float core = smoothstep(0.4, 1.0, centre) * mix(0.6, 1.0, vCore);
    fragColor = vec4(mix(uHalo, uCoreCol, core), uOpacity * centre);
}
