#version 150

in vec2 in_vertex;   // unit quad, 0..1

void main() {
    gl_Position = vec4(in_vertex * 2.0 - 1.0, 0.0, 1.0);
}
