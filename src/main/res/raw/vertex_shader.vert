#version 300 es
// Full-screen quad: passes the texture coordinate through.
in vec2 a_Position;
in vec2 a_TexCoord;
out vec2 v_UV;

void main() {
    v_UV = a_TexCoord;
    gl_Position = vec4(a_Position, 0.0, 1.0);
}
