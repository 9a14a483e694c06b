package demo.capture_video.spc.myapplication.domain;

/**
 * A video an AbstructProvider lists; no member is read yet.
 */
public class Video {
}
