// Stand-in for the SVGA player's SVGAVideoEntity: an animation with no frames.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    public SVGAVideoEntity() {
    }
}
