#version 300 es
// The sea floor seen through moving water: the base texture refracted by the water surface, with
// caustics and the light sprite. v_UV and the ripples' xy grow upward; images are read top down.
precision highp float;

in vec2 v_UV;
out vec4 fragColor;

uniform sampler2D u_Base;
uniform sampler2D u_Bump;
uniform sampler2D u_LightTex;
uniform float u_Time;
uniform vec2 u_Texel;
uniform vec2 u_Resolution;

uniform float u_ScanAmp, u_ScanFreq, u_ScanSpeed, u_ScanGain;
uniform float u_WaveSpeed, u_WaveAmp;
uniform vec2 u_WaveDir;

uniform vec4 u_Ripples[20]; // xy = UV, z = birth in u_Time's seconds, w = gain
uniform int u_RippleCount;
uniform float u_RippleSpeed, u_RippleRadius, u_RippleFalloff, u_RippleTimeDamp;

uniform float u_RefractStrength, u_NormalScaleSim;
uniform float u_CausIntensity, u_CausScale, u_CausSpeed, u_CausSharp, u_CausWarp;
uniform vec3 u_LightDir;
uniform vec2 u_LightPos;
uniform float u_LightScale, u_LightIntensity;

const float TAU = 6.2831853;

// Height of the simulated surface: a directional wave and the ripple rings. x is scaled by the
// aspect ratio so that rings stay round.
float height(vec2 uv) {
    vec2 aspect = vec2(u_Resolution.x / u_Resolution.y, 1.0);
    vec2 p = uv * aspect;
    float h = 0.1 * u_WaveAmp * sin(40.0 * dot(p, normalize(u_WaveDir)) - TAU * u_WaveSpeed * u_Time);
    for (int i = 0; i < u_RippleCount; i++) {
        vec4 r = u_Ripples[i];
        float age = u_Time - r.z;
        float d = length(p - r.xy * aspect);
        float x = (d - u_RippleSpeed * age) / u_RippleRadius; // distance from the ring, in radii
        h += r.w * exp(-u_RippleTimeDamp * age - u_RippleFalloff * d) * sin(3.14159 * x) * exp(-x * x);
    }
    return h;
}

void main() {
    // Surface normal: the height's slope over one texel, plus the bump map's detail, which
    // scrolls and sways with the scan values.
    float h = height(v_UV);
    vec2 slope = vec2(height(v_UV + vec2(u_Texel.x, 0.0)), height(v_UV + vec2(0.0, u_Texel.y))) - h;
    vec2 scan = v_UV * u_ScanFreq;
    vec2 sway = 0.1 * u_ScanAmp * sin(TAU * (scan.yx + u_ScanSpeed * u_Time));
    vec2 bump = texture(u_Bump, scan + sway + u_ScanSpeed * u_Time).xy
              + texture(u_Bump, 1.7 * scan - sway - u_ScanSpeed * u_Time).xy - 1.0;
    vec3 n = normalize(vec3(-u_NormalScaleSim * slope + u_ScanGain * bump, 1.0));

    vec2 uv = v_UV + u_RefractStrength * n.xy;
    vec2 img = vec2(uv.x, 1.0 - uv.y);
    vec3 color = texture(u_Base, img).rgb * (0.55 + 0.6 * max(dot(n, normalize(u_LightDir)), 0.0));

    // Caustics: bright lines where two swaying sine fields cross zero, bent by the surface.
    vec2 p = u_CausScale * uv + 0.05 * u_CausWarp * n.xy;
    float t = TAU * u_CausSpeed * u_Time;
    float c = 0.5 * abs(sin(TAU * p.x + sin(4.0 * p.y + t)) + sin(TAU * p.y + sin(4.0 * p.x - t)));
    color += u_CausIntensity * pow(1.0 - c, 8.0 * u_CausSharp) * vec3(1.0, 0.97, 0.85);

    // The light sprite, centred on u_LightPos and u_LightScale wide.
    vec2 s = (img - u_LightPos) * vec2(u_Resolution.x / u_Resolution.y, 1.0) / u_LightScale + 0.5;
    vec4 light = texture(u_LightTex, s) * step(abs(s.x - 0.5), 0.5) * step(abs(s.y - 0.5), 0.5);
    color += 0.25 * u_LightIntensity * light.a * light.rgb;

    fragColor = vec4(color, 1.0);
}
