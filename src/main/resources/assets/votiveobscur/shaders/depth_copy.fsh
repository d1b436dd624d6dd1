#version 150

uniform sampler2D u_depth;

out vec4 fragColor;

void main() {
    fragColor = vec4(texelFetch(u_depth, ivec2(gl_FragCoord.xy), 0).r, 0.0, 0.0, 1.0);
}
