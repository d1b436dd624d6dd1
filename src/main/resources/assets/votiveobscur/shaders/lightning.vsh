#version 150

in vec3 in_pos;
in float aSide;   // -1 and 1 at the strip's edges
in float aCore;   // 1 on the main bolt, 0 on a branch

uniform mat4 u_mvp;

out float vSide;
out float vCore;

void main() {
    vSide = aSide;
    vCore = aCore;
    gl_Position = u_mvp * vec4(in_pos, 1.0);
}
