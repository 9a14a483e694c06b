package demo.capture_video.spc.myapplication.domain;

import java.util.List;

/**
 * Contract for any source that can supply the app's list of videos.
 */
public interface AbstructProvider {

    //Get list of videos
    List<Video> getList ();
}
