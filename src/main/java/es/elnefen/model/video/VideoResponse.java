package es.elnefen.model.video;

import java.util.ArrayList;

/**
 * Gson root of the videos JSON: {"videos": [...]}.
 */
public class VideoResponse {
    /**
     * Null, not empty, when the JSON has no "videos" key.
     */
    private ArrayList<Video> videos;

    public ArrayList<Video> getVideos() {
        return videos;
    }
}
