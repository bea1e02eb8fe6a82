// Stand-in for ijkplayer's IRenderView: the render surface an IjkVideoView draws into.
package tv.danmaku.ijk.media.widget;

public interface IRenderView {
}
