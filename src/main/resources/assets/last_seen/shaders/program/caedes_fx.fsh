#version 150

uniform sampler2D DiffuseSampler;
uniform float Vignette;
uniform float Desat;
uniform float Grain;
uniform float Aberration;

in vec2 texCoord;

out vec4 fragColor;

// Pass-through: the uniforms are declared for the mod to set; this plain pass leaves the image as is.
void main() {
    fragColor = texture(DiffuseSampler, texCoord);
}
