// Stand-in for the SVGA player's SVGAVideoEntity under its obfuscated name n (used by AvLiveActivity): an animation with no frames.
package com.opensource.svgaplayer;

public class n extends SVGAVideoEntity {

    public n() {
    }
}
